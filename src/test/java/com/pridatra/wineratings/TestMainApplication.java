package com.pridatra.wineratings;

import android.preference.PreferenceManager;

/**
 * Robolectric starts this in place of MainApplication (its naming rule): the developer settings
 * point the custom branch at the stub servers of stubs/run.sh before the app's own start runs.
 */
public class TestMainApplication extends MainApplication {

    static {
        // Retrofit hands callbacks to the main thread only on Android's VM, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    public void onCreate() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("version_code", Integer.getInteger("wineratings.stored_version", 4))
                .putString("api_branch", "CUSTOM")
                .putString("custom_api_url", "http://127.0.0.1:3000")
                .putString("custom_auth_url", "http://127.0.0.1:3001")
                .commit();
        // A phone starts the manifest's content providers (Picasso's) before the application.
        getContentResolver().acquireContentProviderClient(getPackageName() + ".com.squareup.picasso").close();
        super.onCreate();
    }
}
