/*
 * Maps each backend environment to the base URLs for the API and auth services, with a static
 * field holding the environment in use.
 */
package com.pridatra.wineratings.service;

import com.pridatra.wineratings.MainApplication;

public class API {

    /**
     * Starts at PROD. Nothing caches a URL, so code that reads apiUrl or authUrl gets the URLs of
     * whichever branch is stored here at call time.
     */
    public static Branch currentBranch = Branch.PROD;

    public enum Branch {
        PROD,
        DELTA,
        CUSTOM;

        public String apiUrl() {
            switch (this) {
                case PROD:
                    return "https://wine.vendor.example";
                case DELTA:
                    return "https://delta-wine.vendor.example";
                case CUSTOM:
                    // CUSTOM reads shared preferences on every call and falls back to a built-in
                    // default when custom_api_url is unset. authUrl does the same with
                    // custom_auth_url.
                    return MainApplication
                            .getSharedPreferences()
                            .getString("custom_api_url", "http://203.0.113.10:3000");
                default:
                    return "https://wine.vendor.example";
            }
        }

        public String authUrl() {
            switch (this) {
                case PROD:
                    return "https://auth.vendor.example";
                case DELTA:
                    return "https://new-auth.vendor.example";
                case CUSTOM:
                    return MainApplication
                            .getSharedPreferences()
                            .getString("custom_auth_url", "http://203.0.113.10:3001");
                default:
                    return "https://auth.vendor.example";
            }
        }
    }
}
