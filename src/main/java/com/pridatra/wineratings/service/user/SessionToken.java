/*
 * Session token as decoded from JSON, with its expiry checked against the device clock. Request is
 * the body sent to renew a session with a refresh token.
 */
package com.pridatra.wineratings.service.user;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SessionToken implements Serializable {

    @Json(name = "expires_at")
    private String expiration;

    @Json(name = "session_token")
    private String  sessionToken;

    @Json(name = "user_id")
    private String  userId;


    public String getString() {
        return sessionToken;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpiration() {
        // Expects UTC with exactly three millisecond digits and a literal Z. A value lacking the
        // milliseconds fails to parse, and the method then returns null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", new Locale("en-US"));
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return sdf.parse(expiration);
        } catch(ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isValid() {
        final Date expirationDate = getExpiration();
        final Date currentDate = new Date();

        // An unparseable expiry (null) counts as invalid, and so does one equal to or before now,
        // since after is strict.
        return expirationDate != null && expirationDate.after(currentDate);
    }

    /**
     * sessionToken may be null when no valid session exists, and appSecret carries the HMAC
     * signature of appTime.
     */
    public static class Request {
        @Json(name = "session_token")
        String sessionToken;

        @Json(name = "refresh_token")
        String refreshToken;

        @Json(name = "app_id")
        String appId;

        @Json(name = "app_secret")
        String appSecret;

        @Json(name = "app_time")
        String appTime;

        public Request(String sessionToken, String refreshToken, String appId, String appSecret, String appTime) {
            this.sessionToken = sessionToken;
            this.refreshToken = refreshToken;
            this.appId = appId;
            this.appSecret = appSecret;
            this.appTime = appTime;
        }
    }
}
