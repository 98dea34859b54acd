package com.pridatra.wineratings.profile;

import com.squareup.moshi.Json;

/**
 * The user's profile image on the auth host.
 */
public class ProfileImage {

    /**
     * Response bodies used for Moshi deserialization
     */
    public static class Response {

        public static class Update{
            @Json(name = "status")
            private String status;

            public String getStatus() {
                return status;
            }
        }

    }
}
