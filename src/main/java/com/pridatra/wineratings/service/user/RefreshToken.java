/*
 * JSON models for exchanging a store purchase for a refresh token; the response keeps only
 * refresh_token.
 */
package com.pridatra.wineratings.service.user;

import com.android.billingclient.api.Purchase;
import com.squareup.moshi.Json;

public class RefreshToken {

    @Json(name = "refresh_token")
    String token;

    public String getToken() {
        return token;
    }

    public static class Request {

        @Json(name = "package_name")
        String packageName = "com.pridatra.wineratings";

        @Json(name = "token")
        String token;

        @Json(name = "subscription_id")
        String subscriptionId;

        @Json(name = "app_id")
        String appId;

        @Json(name = "app_secret")
        String appSecret;

        @Json(name = "app_time")
        String appTime;

        /**
         * Takes the SKU as subscription_id and the purchase token as token, while package_name
         * keeps its fixed default. UserAPI passes a signature of appTime as appSecret, not the raw
         * secret.
         */
        public Request(Purchase purchase, String appId, String appSecret, String appTime) {
            this.subscriptionId = purchase.getSku();
            this.token = purchase.getPurchaseToken();
            this.appId = appId;
            this.appSecret = appSecret;
            this.appTime = appTime;
        }

    }
}
