/*
 * JSON models for the password-grant OAuth exchange. The request body carries a fixed grant_type
 * of password with the user's credentials, and the response keeps only access_token.
 */
package com.pridatra.wineratings.service.user;

import com.squareup.moshi.Json;

public class OAuthToken {

    @Json(name = "access_token")
    String token;

    public String getToken() {
        return token;
    }

    public static class Request {
        @Json(name = "grant_type")
        String grantType = "password";

        @Json(name = "username")
        String username;

        @Json(name = "password")
        String password;

        public Request(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }
}
