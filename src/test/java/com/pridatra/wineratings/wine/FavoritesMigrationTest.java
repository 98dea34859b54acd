/*
 * Checks that favorites stored in the old app's FAVORITES file reach the user's favorites list, in
 * two steps. A restore attempts the migration and records a retry count in shared preferences.
 * Showing Explore then creates the list, and Migrate Favorites in developer settings performs the
 * upload and resets the count. A wine search over the favorites list finally proves both legacy
 * wines are in it.
 */
package com.pridatra.wineratings.wine;

import android.content.SharedPreferences;
import android.preference.PreferenceFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.results.WineResults;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FavoritesMigrationTest {

    @After
    public void clearPurchases() {
        BillingClient.testPurchases.clear();
    }

    @Test
    public void legacyFavoritesAreUploadedToUserFavorites() throws Exception {
        JSONArray legacy = new JSONArray().put(legacyFavorite("Bodegas Alcor", "Rioja Gran Reserva", 2015))
                .put(legacyFavorite("Redgum Hill", "Shiraz Barossa Valley", 2019));
        // Written before launch, so the app already has the legacy file in its files directory at
        // the first start.
        FileWriter writer = new FileWriter(new File(MainApplication.getContext().getFilesDir(), "FAVORITES"));
        writer.write(legacy.toString());
        writer.close();
        SharedPreferences prefs = MainApplication.getSharedPreferences();
        MainActivity activity = AppDriver.launch();

        // A restore tries the migration; a new user has no favorites list yet, so it counts a retry.
        BillingClient.testPurchases.add(new Purchase("com.pridatra.wineratings.monthly", "favorites-" + System.nanoTime(), 1L, false));
        AppDriver.showTab(activity, MainActivity.PROFILE_TAB);
        AppDriver.overlay(activity).getView().findViewById(R.id.restore_device).performClick();
        AppDriver.settle();
        // The default of -1 means the key was never written, so reading 1 shows the restore stored
        // one retry.
        assertEquals(1, prefs.getInt("migrate_favorites", -1));

        // The Explore tab makes the list; developer settings' Migrate Favorites then uploads.
        AppDriver.showTab(activity, 2);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.developer_settings));
        // Developer settings is a framework PreferenceFragment on getFragmentManager, not the
        // support manager. Its pending transaction is run so findFragmentById can find it.
        activity.getFragmentManager().executePendingTransactions();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.overlay);
        // Runs the preference's click handling as a tap on it would.
        settings.findPreference("migrate_favorites").performClick(settings.getPreferenceScreen());
        AppDriver.settle();
        // The count drops from 1 to 0 once Migrate Favorites has run.
        assertEquals(0, prefs.getInt("migrate_favorites", -1));

        // Final so the anonymous receiver can fill it. onRequestFailed does nothing, so a failed
        // search leaves it empty and the assertion fails.
        final Set<String> listed = new HashSet<>();
        WineAPI.getInstance().wineSearch(new Receiver<WineResults>() {
            @Override
            public void onRequestSucceeded(WineResults results) {
                for (Wine wine : results.getResults()) {
                    // Joined the same way as the expected strings: winery, name and vintage
                    // separated by spaces.
                    listed.add(wine.getWineryName() + " " + wine.getWineName() + " " + wine.getVintage());
                }
            }

            @Override
            public void onRequestFailed(int responseCode) {
            }
        }, WineListService.getInstance().getFavorites(), null, null, 1);
        AppDriver.settle();
        assertEquals(new HashSet<>(Arrays.asList("Bodegas Alcor Rioja Gran Reserva 2015",
                "Redgum Hill Shiraz Barossa Valley 2019")), listed);
    }

    /**
     * A favorite as the old app stored it; its wine_id is the wine's name-based UUID.
     */
    private static JSONObject legacyFavorite(String winery, String name, int vintage) throws Exception {
        // The vintage is stored as a string, with appellations and accolades as empty arrays. The
        // UUID comes from the UTF-8 bytes of winery and name joined by a space, so the same wine
        // always gets the same id.
        return new JSONObject().put("wine_profile", new JSONObject().put("item", new JSONObject()
                .put("wine_id", UUID.nameUUIDFromBytes((winery + " " + name).getBytes("UTF-8")).toString())
                .put("vintage", String.valueOf(vintage)).put("winery", winery).put("wine_name", name)
                .put("appellations", new JSONArray()).put("accolades", new JSONArray())));
    }
}
