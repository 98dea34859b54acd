package com.pridatra.wineratings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pridatra.wineratings.learn.MoreLinksLoader;
import com.pridatra.wineratings.service.API;
import com.pridatra.wineratings.service.Migrator;
import com.pridatra.wineratings.subscription.SubscribeFragment;
import com.pridatra.wineratings.vintage_charts.VintageChartManager;
import com.pridatra.wineratings.wine.Tasters;
import com.pridatra.wineratings.wine.picks.BlueChipsLoader;
import com.squareup.moshi.Moshi;

/**
 * Holds the process-wide context, preferences and helpers that every screen reads statically.
 */
public class MainApplication extends Application {

    /**
     * The app id: sent with receipts, and the owner of the shared saved searches and Top 100
     * lists (users/{id}/...).
     */
    public static String id = "wineratings-android";
    /**
     * Key of the HMAC that signs app_time in UserAPI.getHash.
     */
    public static String secret = "wineratings-app-secret";

    private static Context context;
    private static Moshi moshi = new Moshi.Builder().build();
    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: Text and Migrator read it in static initialisers.
        context = getApplicationContext();

        Migrator.performMigration(getSharedPreferences().getInt("version_code", 0));
        // SettingsFragment stores the chosen branch; it holds for the whole run.
        API.currentBranch = API.Branch.valueOf(getSharedPreferences().getString("api_branch", API.Branch.PROD.name()));

        MoreLinksLoader.getInstance().loadMoreLinks();
        BlueChipsLoader.getInstance().loadBlueChips();
        Tasters.getInstance().updateTasters();
        VintageChartManager.getInstance().getLastUpdated();
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    public static Moshi getMoshi() {
        return moshi;
    }

    public static void saveToPreferences(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    /**
     * Returns null when the key is absent.
     */
    public static String loadFromPreferences(String key) {
        return getSharedPreferences().getString(key, null);
    }

    public static void removeFromPreferences(String key) {
        getSharedPreferences().edit().remove(key).apply();
    }

    private static PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * Paid while a receipt has been exchanged for subscriber access (SubscriptionManager writes
     * subscriber_access) and the expiry set in the developer settings, if any, has not passed.
     */
    public static boolean isSubscribed() {
        SharedPreferences preferences = getSharedPreferences();
        long expiration = preferences.getLong("expiration_time", 0);
        return preferences.getBoolean("subscriber_access", false)
                && (expiration == 0 || System.currentTimeMillis() < expiration);
    }

    public static Fragment showPaywall() {
        return new SubscribeFragment();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker("wineratings");
        }
        return tracker;
    }

    public static class Device {

        public static boolean isTablet() {
            return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        }

        public static boolean isLandscape() {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        public static boolean hasInternet() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }
}
