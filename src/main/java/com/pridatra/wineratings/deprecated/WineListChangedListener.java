/*
 * Callback that WineListManager runs after each add, remove or list reset.
 */
package com.pridatra.wineratings.deprecated;

public interface WineListChangedListener {
    void onListChanged();
}
