package com.pridatra.wineratings.service;

/**
 * The class of an HTTP status code; codes outside 100-599 (such as 600) are UNKNOWN.
 */
public enum HttpStatusType {
    INFORMATIONAL,
    SUCCESS,
    REDIRECTION,
    CLIENT_ERROR,
    SERVER_ERROR,
    UNKNOWN;

    public static HttpStatusType get(int code) {
        switch (code / 100) {
            case 1: return INFORMATIONAL;
            case 2: return SUCCESS;
            case 3: return REDIRECTION;
            case 4: return CLIENT_ERROR;
            case 5: return SERVER_ERROR;
            default: return UNKNOWN;
        }
    }
}
