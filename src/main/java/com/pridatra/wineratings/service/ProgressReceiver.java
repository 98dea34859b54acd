/*
 * Callback contract for a task reporting percentage progress, then error or finish.
 */
package com.pridatra.wineratings.service;

public interface ProgressReceiver<T> {
    void onProgressUpdate(int percentageComplete);
    void onError();
    void onFinish();
}
