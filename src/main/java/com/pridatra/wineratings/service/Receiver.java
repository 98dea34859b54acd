/*
 * Outcome of one asynchronous request: the decoded result, or a failure status code.
 */
package com.pridatra.wineratings.service;

public interface Receiver<T> {
    void onRequestSucceeded(T returnObject);
    void onRequestFailed(int responseCode);
}
