/*
 * Retrofit endpoint declarations for the authentication service; each method returns an unstarted
 * Call that UserAPI enqueues.
 */
package com.pridatra.wineratings.service.user;

import com.pridatra.wineratings.profile.ProfileImage;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserApiEndpointInterface {

    /**
     * Paths start with a slash, so Retrofit resolves them from the host root and drops any path in
     * the base URL.
     */
    @POST("/oauth/token")
    Call<OAuthToken> getOAuthToken(@Body OAuthToken.Request requestBody);

    @POST("/google_receipt.json")
    Call<RefreshToken> getRefreshToken(@Body RefreshToken.Request requestBody);

    /**
     * Sends no body: the credential travels in the Authorization header and the app id in the
     * query string.
     */
    @POST("/pridatra_auth")
    Call<SessionToken> getSessionFromOAuthToken(@Header("Authorization") String token, @Query("app_id") String appId);

    @POST("/session_token.json")
    Call<SessionToken> getSessionFromRefreshToken(@Body SessionToken.Request requestBody);

    /**
     * A POST with an empty body: the session goes in the session-token header and the user id in
     * the path.
     */
    @HTTP(method = "POST", path = "/images/{id}.json", hasBody = true)
    Call<ProfileImage.Response.Update> getUserImage(@Header("session-token") String authHeader, @Path("id") int id);
}
