package com.pridatra.wineratings.service;

/**
 * Whether an HTTP status code is a success (2xx); every other code, 600 included, is a FAILURE.
 */
public enum HttpStatusType {
    SUCCESS,
    FAILURE;

    public static HttpStatusType get(int code) {
        return code >= 200 && code < 300 ? SUCCESS : FAILURE;
    }
}
