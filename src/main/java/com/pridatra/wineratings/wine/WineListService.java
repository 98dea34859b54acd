/*
 * Holds the app-wide favorites and recently viewed wine lists in one lazily created instance, and
 * keeps them in step with the server and local storage. Creating the instance loads the archived
 * recently viewed list. checkFavorites fetches the server's "User Favorites" list, creating it on
 * a 404, and swaps it in while keeping the results already held. migrateFavorites uploads
 * favorites from a local JSON file on a background task and records progress in shared
 * preferences, so each later call either retries or stops. The upload targets whatever
 * getFavorites returns when the task runs, which is the server list only after checkFavorites has
 * succeeded.
 */
package com.pridatra.wineratings.wine;

import android.os.AsyncTask;
import android.util.Log;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.deprecated.WineProfile;
import com.pridatra.wineratings.service.DataArchiver;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.picks.favorites.FavoritesWineList;
import com.pridatra.wineratings.wine.picks.recently_viewed.RecentlyViewedWineList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the user's Wine Lists (Favorites and Recently Viewed)
 */

public class WineListService {

    /**
     * Sole instance, created on the first getInstance call.
     */
    private static WineListService wineListService;

    public static String FAVORITES = "user_favorites";
    public static String RECENTLY_VIEWED = "recently_viewed";

    /**
     * Prefix for archive keys; the recently viewed list is stored under WINE_LIST +
     * RECENTLY_VIEWED, that is "winelist_recently_viewed".
     */
    public static String WINE_LIST = "winelist_";

    /**
     * Both lists start as fresh local instances, so the getters return a list before any server
     * fetch or archive load completes.
     */
    private WineList favorites = new FavoritesWineList();
    private WineList recentlyViewed = new RecentlyViewedWineList();

    private WineListService() {
        loadRecentlyViewed();
    }

    public static WineListService getInstance() {
        if (wineListService == null) {
            wineListService = new WineListService();
        }
        return wineListService;
    }

    public WineList getFavorites() {
        return favorites;
    }

    public WineList getRecentlyViewed() {
        return recentlyViewed;
    }

    public void checkFavorites() {
        this.checkFavorites(null);
    }

    /**
     * A fetched list replaces the held one, but the results already held are first copied into it,
     * so wines added locally before the fetch stay visible; the favorites sort is then reapplied.
     * Only a 404 leads to creating the list; any other error is logged and the receiver is not
     * called.
     */
    public void checkFavorites(final Receiver<WineList> receiver) {

        WineAPI.getInstance().getWineList(new Receiver<WineList>() {

            @Override
            public void onRequestSucceeded(WineList list) {
                Log.d("Favorites", "found");
                if (favorites == null) {
                    favorites = list;
                    favorites.setSort(FavoritesWineList.sort);
                } else {
                    list.setResults(favorites.getResults());
                    favorites = list;
                    favorites.setSort(FavoritesWineList.sort);
                }
                if (receiver != null) {
                    receiver.onRequestSucceeded(favorites);
                }
            }

            @Override
            public void onRequestFailed(int errorCode) {
                Log.d("Favorites", "not found");

                // On 404 Not Found, a list with the same name is created and merged in the same
                // way as a fetched one.
                if (errorCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    WineAPI.getInstance().createWineList(new Receiver<WineList>() {
                        @Override
                        public void onRequestSucceeded(WineList list) {
                            if (favorites == null) {
                                favorites = list;
                                favorites.setSort(FavoritesWineList.sort);
                            } else {
                                list.setResults(favorites.getResults());
                                favorites = list;
                                favorites.setSort(FavoritesWineList.sort);
                            }
                            if (receiver != null) {
                                receiver.onRequestSucceeded(favorites);
                            }
                        }

                        @Override
                        public void onRequestFailed(int errorCode) {
                            if (receiver != null) {
                                receiver.onRequestFailed(errorCode);
                            }
                        }
                    }, "User Favorites");
                }

            }
        }, "User Favorites");

    }

    /**
     * Anything the archiver returns other than a RecentlyViewedWineList, including null, leaves
     * the current list in place, and failures are ignored.
     */
    public void loadRecentlyViewed() {
        DataArchiver.getInstance().retrieveData(new Receiver<Object>() {
            @Override
            public void onRequestSucceeded(Object data) {
                if (data instanceof RecentlyViewedWineList) {
                    recentlyViewed = (RecentlyViewedWineList) data;
                }

            }

            @Override
            public void onRequestFailed(int errorCode) {

            }
        }, WINE_LIST + RECENTLY_VIEWED);
    }

    /**
     * Migrates users' favorites from the local list to the server
     */

    public void migrateFavorites() {
        // SUCCESSFUL and FAILED are final states; UNATTEMPTED, FIRST_RETRY and SECOND_RETRY start
        // another attempt, and the task is given that status so a failed upload can advance it.
        FavoritesMigration status = FavoritesMigration.getStatus();
        if (status != FavoritesMigration.FAILED && status != FavoritesMigration.SUCCESSFUL) {
            FavoritesMigrationTask task = new FavoritesMigrationTask(status);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * True once any status has been saved, including a retry state, because only an absent or
     * unknown preference value reads as UNATTEMPTED.
     */
    public boolean didAttemptFavoritesMigration() {
        return FavoritesMigration.getStatus() != FavoritesMigration.UNATTEMPTED;
    }

    /**
     * Reads the stored FAVORITES file off the main thread and uploads its profiles. A first failed
     * upload moves UNATTEMPTED to FIRST_RETRY, a failure on the next call moves it to
     * SECOND_RETRY, and a third moves it to FAILED, after which migrateFavorites does nothing.
     */
    private class FavoritesMigrationTask extends AsyncTask<Void, Void, Void> {
        FavoritesMigration status;

        FavoritesMigrationTask(FavoritesMigration status) {
            this.status = status;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // get stored favorites, set up WineProfile List
            List<WineProfile> wineProfiles = new ArrayList<>();
            File file = new File(MainApplication.getContext().getFilesDir(), "FAVORITES");

            try {
                // open and read through stored data file
                FileInputStream fis = new FileInputStream(file);
                // The whole file is read into a buffer sized by available() and decoded with the
                // platform default charset.
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer, 0, fis.available());
                fis.close();
                String data = new String(buffer);

                // add stored wine to wineProfiles list
                JSONArray jsonArray = new JSONArray(data);
                // Expects a JSON array whose objects each carry a "wine_profile" object; a missing
                // key throws JSONException and ends the loop.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Log.d("Favorites", obj.toString());
                    wineProfiles.add(new WineProfile(obj.getJSONObject("wine_profile")));
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Read or parse errors, including a missing file, mark the migration FAILED.
                // Profiles parsed before the error stay in the list and are still uploaded below,
                // and a successful upload then overwrites the status with SUCCESSFUL.
                FavoritesMigration.setStatus(FavoritesMigration.FAILED);
            }

            // upload found wine from stored data to server
            if (wineProfiles.size() > 0) {

                // Runs only with at least one profile. An empty array uploads nothing and leaves
                // the status unchanged, so the next migrateFavorites call reads the file again.
                WineAPI.getInstance().addWineProfilesToWineList(new Receiver<Boolean>() {
                    @Override
                    public void onRequestSucceeded(Boolean data) {
                        Log.d("Favorites", "Success: " + data);
                        FavoritesMigration.setStatus(FavoritesMigration.SUCCESSFUL);
                    }

                    @Override
                    public void onRequestFailed(int errorCode) {
                        Log.d("Favorites", "Failure: " + errorCode);
                        // Switches on the status read when the task was created, not on the
                        // current preference value.
                        switch (status) {
                            case UNATTEMPTED:
                                FavoritesMigration.setStatus(FavoritesMigration.FIRST_RETRY);
                                break;
                            case FIRST_RETRY:
                                FavoritesMigration.setStatus(FavoritesMigration.SECOND_RETRY);
                                break;
                            default:
                                FavoritesMigration.setStatus(FavoritesMigration.FAILED);
                                break;
                        }
                    }
                }, wineProfiles, WineListService.getInstance().getFavorites());
            }

            return null;
        }
    }

    /**
     * Migration state persisted as an int under "migrate_favorites"; each constant's value is what
     * gets stored, and fromValue maps it back.
     */
    private enum FavoritesMigration {
        UNATTEMPTED(-1), SUCCESSFUL(0), FIRST_RETRY(1), SECOND_RETRY(2), FAILED(3);

        private int value;

        FavoritesMigration(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Unknown stored ints fall back to UNATTEMPTED, so an unrecognised value restarts the
         * migration.
         */
        static FavoritesMigration fromValue(int value) {
            switch (value) {
                case -1:
                    return UNATTEMPTED;
                case 0:
                    return SUCCESSFUL;
                case 1:
                    return FIRST_RETRY;
                case 2:
                    return SECOND_RETRY;
                case 3:
                    return FAILED;
                default:
                    return UNATTEMPTED;
            }
        }

        public static FavoritesMigration getStatus() {
            // When the key is absent, UNATTEMPTED's -1 is the default.
            FavoritesMigration f = fromValue(MainApplication.getSharedPreferences().getInt("migrate_favorites", UNATTEMPTED.getValue()));
            Log.d("Favorites Migration", f.name());
            return f;
        }

        public static void setStatus(FavoritesMigration f) {
            // apply() writes to disk asynchronously but updates the in-memory preferences at once,
            // so getStatus sees the new state right away in this process.
            MainApplication.getSharedPreferences().edit().putInt("migrate_favorites", f.getValue()).apply();
            Log.d("Favorites Migration", f.name());
        }

    }
}
