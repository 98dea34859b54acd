/*
 * Singleton client for the authentication service. It trades credentials for an OAuth token, a
 * store purchase for a refresh token, and either token for a session token, and it updates a
 * user's profile image. Each call is enqueued asynchronously and reports to a Receiver, with the
 * HTTP status on a rejected response and 0 on a transport failure. Signed requests send
 * MainApplication.id, the current UTC time and a Base64 HMAC of that time keyed by
 * MainApplication.secret. The base URL comes from API.currentBranch when the interface is built,
 * in the constructor and in restart.
 */
package com.pridatra.wineratings.service.user;

import android.util.Log;

import com.amazonaws.util.Base64;
import com.android.billingclient.api.Purchase;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.profile.ProfileImage;
import com.pridatra.wineratings.service.API;
import com.pridatra.wineratings.service.CustomTypeCallback;
import com.pridatra.wineratings.service.Receiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class UserAPI {

    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    /**
     * Replaced by restart, so it is read at each call rather than cached.
     */
    private UserApiEndpointInterface apiService;

    private UserAPI() {
        apiService = this.createInterface();
    }

    public static UserAPI getInstance() {
        // Holder defers construction to first use, and class initialisation makes that happen once
        // even across threads.
        return Holder.userAPI;
    }

    private OkHttpClient getClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Only the request line is logged so credentials and tokens stay out of the log
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return new OkHttpClient.Builder()
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .addInterceptor(loggingInterceptor)
                .build();
    }

    private UserApiEndpointInterface createInterface() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API.currentBranch.authUrl())
                .client(getClient())
                .addConverterFactory(MoshiConverterFactory.create())
                .build();

        return retrofit.create(UserApiEndpointInterface.class);
    }

    /**
     * Call this after API.currentBranch changes. The base URL is read only when the interface is
     * built, so requests keep the old host until then.
     */
    public void restart() {
        this.apiService = this.createInterface();
    }

    public void getOAuthToken(Receiver<OAuthToken> tokenReceiver, String username, String password) {
        Log.d("Auth", "Starting OAuth token request");
        OAuthToken.Request request = new OAuthToken.Request(username, password);
        Call<OAuthToken> call = apiService.getOAuthToken(request);
        call.enqueue(new Callback<OAuthToken>() {
            @Override
            public void onResponse(Call<OAuthToken> call, Response<OAuthToken> response) {
                // Any 2xx with a body succeeds here, unlike the refresh and session calls below,
                // which accept only 200.
                if(response.isSuccessful() && response.body() != null) {
                    OAuthToken token = response.body();
                    tokenReceiver.onRequestSucceeded(token);
                } else {
                    tokenReceiver.onRequestFailed(response.code());
                }
            }

            @Override
            public void onFailure(Call<OAuthToken> call, Throwable t) {
                tokenReceiver.onRequestFailed(0);
            }
        });
    }

    public void getRefreshToken(Receiver<RefreshToken> tokenReceiver, Purchase purchase) {
        Log.d("Auth", "Starting refresh token request");
        // The time is taken once and used both as the signed input and as the sent app_time, so
        // the two always match; a second getDate call could cross a second boundary.
        String appTime = getDate();
        RefreshToken.Request request = new RefreshToken.Request(
                purchase,
                MainApplication.id,
                getHash(appTime, MainApplication.secret),
                appTime
        );
        Call<RefreshToken> call = apiService.getRefreshToken(request);
        call.enqueue(new Callback<RefreshToken>() {
            @Override
            public void onResponse(Call<RefreshToken> call, Response<RefreshToken> response) {
                // Exactly 200 is required, so a 201 with a body is reported as
                // onRequestFailed(201).
                if(response.code() == 200 && response.body() != null) {
                    RefreshToken token = response.body();
                    tokenReceiver.onRequestSucceeded(token);
                } else {
                    tokenReceiver.onRequestFailed(response.code());
                }
            }

            @Override
            public void onFailure(Call<RefreshToken> call, Throwable t) {
                tokenReceiver.onRequestFailed(0);
            }
        });
    }

    /**
     * Shared completion for both session-token requests; the caller has already built the call,
     * which fixes the endpoint and body.
     */
    private void getSessionToken(Receiver<SessionToken> tokenReceiver, Call<SessionToken> tokenCall) {
        tokenCall.enqueue(new Callback<SessionToken>() {
            @Override
            public void onResponse(Call<SessionToken> call, Response<SessionToken> response) {
                if(response.code() == 200 && response.body() != null) {
                    tokenReceiver.onRequestSucceeded(response.body());
                } else {
                    tokenReceiver.onRequestFailed(response.code());
                }
            }

            @Override
            public void onFailure(Call<SessionToken> call, Throwable t) {
                tokenReceiver.onRequestFailed(0);
            }
        });
    }

    public void getSessionTokenFromOAuth(Receiver<SessionToken> tokenReceiver, String oAuthToken) {
        Log.d("Auth", "Starting session token request");
        // The OAuth token goes in a Bearer Authorization header, so token abc becomes Bearer abc,
        // and the app id goes in as a query parameter instead of a signed body.
        Call<SessionToken> tokenCall = apiService.getSessionFromOAuthToken("Bearer " + oAuthToken, MainApplication.id);

        getSessionToken(tokenReceiver, tokenCall);
    }

    public void getSessionToken(Receiver<SessionToken> tokenReceiver, String refreshToken) {
        Log.d("Auth", "Starting session token request");
        String appTime = getDate();
        // An existing session token is included only while SessionService still holds an unexpired
        // one; otherwise null is passed.
        String sessionToken = SessionService.getInstance().isValid() ? SessionService.getInstance().getToken().getString() : null;
        SessionToken.Request request = new SessionToken.Request(
                sessionToken,
                refreshToken,
                MainApplication.id,
                getHash(appTime, MainApplication.secret),
                appTime
        );

        Call<SessionToken> tokenCall = apiService.getSessionFromRefreshToken(request);

        getSessionToken(tokenReceiver, tokenCall);
    }

    // Signs the request time with the app secret (HMAC-SHA1, Base64 encoded)
    private String getHash(String appTime, String appSecret) {
        String result = null;
        try {
            // Both strings become bytes through the platform default charset. Any failure, such as
            // an unavailable algorithm, is printed and null is returned, so the request then
            // carries a null signature.
            SecretKeySpec signingKey = new SecretKeySpec(appSecret.getBytes(), HMAC_SHA1_ALGORITHM);
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(signingKey);

            byte[] hash = mac.doFinal(appTime.getBytes());
            result = Base64.encodeAsString(hash);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getDate() {
        // Whole seconds in UTC with a literal Z, matching the app_time field; this differs from
        // the millisecond pattern SessionToken parses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("en-US"));
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String isoDate = sdf.format(new Date());
        return isoDate;
    }

    public void setUserImage(Receiver<Boolean> receiver, int userId) {
        // With no valid session, null is passed as the header value.
        Call<ProfileImage.Response.Update> updateCall = apiService.getUserImage(getSessionToken(), userId);
        updateCall.enqueue(new CustomTypeCallback<ProfileImage.Response.Update, Boolean>(receiver) {
            @Override
            public Boolean onSuccess(ProfileImage.Response.Update images) {
                // Maps the reply to true only when its status is exactly ok; any other status
                // gives false.
                return images.getStatus().equals("ok");
            }
        });
    }

    /**
     * Unlike the overload that takes a receiver, this returns the raw session string for a header,
     * or null when the session is missing or expired.
     */
    private String getSessionToken() {
        return SessionService.getInstance().isValid() ? SessionService.getInstance().getToken().getString() : null;
    }

    private static class Holder {
        private static final UserAPI userAPI = new UserAPI();
    }

}
