/*
 * Single shared holder of vintage chart data, kept in a VintageChartDatabase and filled from a
 * remote JSON feed. getLastUpdated fetches the server's publish list in the background, and
 * setLastUpdated then compares its first PUBLISHED_AT with the date stored in preferences.
 * LoadVintageMenus downloads and stores the feed only when told the data is newer, then marks the
 * manager initialized, calls the one registered listener and reads the criteria asset. The stored
 * date moves forward only after a feed has been written.
 */
package com.pridatra.wineratings.vintage_charts;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.pridatra.wineratings.MainApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VintageChartManager {

    private static final String VC_FEED_URL = "https://charts.example/vintagecharts/json2";
    private static final String VC_LAST_UPDATED_URL = "https://charts.example/vintagecharts/lastUpdated";

    /**
     * Preferences key for the publish date of the last feed written to the database.
     */
    private static final String LAST_DATE = "last_date";

    /**
     * Parent of every top-level region, read from the database or created as "Earth" with a random
     * id; null until LoadVintageMenus first runs.
     */
    private Region root;
    private boolean initialized = false;
    /**
     * Only one listener is held; setListener or getLastUpdated(l) replaces it.
     */
    private VintageChartListener listener = null;

    private VintageChartDatabase db;

    private JSONObject vcCriteria;
    /**
     * The server's last-updated array, null until LoadLastUpdated succeeds. Its first element
     * gives the publish date, and its NAME entries feed the fragment's dialog.
     */
    public JSONArray lastUpdatedArray;

    public JSONArray getLastUpdatedArray() {
        return lastUpdatedArray;
    }

    public void setLastUpdatedArray(JSONArray lastUpdatedArray) {
        this.lastUpdatedArray = lastUpdatedArray;
    }

    /**
     * Holder class initialization creates the single instance lazily on the first getInstance,
     * with the JVM's class-initialization guarantee.
     */
    private static class Holder {
        private static final VintageChartManager vintageChartManager = new VintageChartManager ();
    }

    private VintageChartManager() {
        db = new VintageChartDatabase(MainApplication.getContext());
    }

    public static VintageChartManager getInstance() {
        return VintageChartManager.Holder.vintageChartManager;
    }

    /**
     * true downloads and stores the feed; false only makes sure the root exists and then reports
     * loaded.
     */
    public void loadVintages(Boolean newer) {
        new LoadVintageMenus(newer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public JSONObject getCriteria() {
        return vcCriteria;
    }

    public Region getRoot() {
        return root;
    }

    public List<Region> getChildRegions(String parentId) {
        return db.getChildRegions(parentId);
    }

    public Region getRegion(String name) {
        return db.getRegion(name);
    }


    JSONArray getCharts(String id) {
        return db.getCharts(id);
    }

    public void getLastUpdated() {
        new LoadLastUpdated().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Besides fetching, this replaces the listener that is told when loading ends.
     */
    public void getLastUpdated(VintageChartListener l ) {
        listener = l;
        new LoadLastUpdated().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Compares the server's publish date with the stored one and reloads the feed when it is newer.
    private void setLastUpdated() {
        try {
            // Only the first element is read; a null array or a missing field falls to the outer
            // catch and loads without downloading.
            JSONObject lastUpdate = lastUpdatedArray.getJSONObject(0);
            String serverDate = lastUpdate.getString("PUBLISHED_AT");
            SharedPreferences prefs = MainApplication.getSharedPreferences();
            String saved_date = prefs.getString(LAST_DATE, "");


            // No stored date means first run: the feed is fetched, and the date stored once it has
            // loaded.
            if ( saved_date.equals("") ) {
                loadVintages(true);
                Log.d("date updated", serverDate);
            } else {
                try {
                    // A later day counts as newer, and the same day does not.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                    Date local = sdf.parse(saved_date);
                    Date server = sdf.parse(serverDate);

                    // A newer date sets the "updated" flag that the fragment reads in onStart, and is
                    // stored once the feed has loaded.
                    if ( server.compareTo(local) > 0 ) {
                        prefs.edit().putBoolean("updated", true ).apply();
                        loadVintages(true);
                        ViewedRegionsManager.getInstance().updateList(lastUpdatedArray);
                    } else {
                        Log.d("not updated", saved_date);
                        loadVintages(false);
                    }
                } catch (ParseException e) {
                    // An unparseable date loads without downloading.
                    e.printStackTrace();
                    loadVintages(false);
                }

            }
        } catch ( Exception e ) {
            e.printStackTrace();
            loadVintages(false);
        }
    }


    public boolean isInitialized() {
        return initialized;
    }

    public void setListener(VintageChartListener listener) {
        this.listener = listener;
    }

    private class LoadVintageMenus extends AsyncTask<Void, Void, Void> {

        Boolean updateLocal = false;
        // The server's answer that this load's feed goes with, as it stood when the load began.
        JSONArray published = lastUpdatedArray;

        LoadVintageMenus(Boolean newer) {
            this.updateLocal = newer;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // The first root region in the database is reused, so the root id stays stable across
            // loads.
            List<Region> list = db.getRootRegions();

            if ( list != null && list.size() != 0 )  {
                root = list.get(0);
            } else {
                root = new Region( UUID.randomUUID().toString(), "Earth");
                db.addRootRegion( root.getId(), root.getName() );
            }

            // The feed is downloaded only when online and the caller asked for newer data.
            if ( MainApplication.Device.hasInternet() && updateLocal ) try {
                URL url = new URL(VC_FEED_URL);

                BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()));

                StringBuilder response = new StringBuilder();
                String inputLine;

                while ((inputLine = in.readLine()) != null)
                    response.append(inputLine);
                in.close();

                JSONObject j = new JSONObject(response.toString());
                JSONArray names = j.names();

                // Each top-level key of the feed is one region: its stored tree is deleted and
                // rebuilt under root from the key's value, passed both as object and as array,
                // with opt giving null for whichever form it isn't.
                for (int i = 0; i < names.length(); i++ ) {
                    String region = names.getString(i);
                    db.deleteRegionTree(region);
                    db.addRegion(root.getId(), region, j.optJSONObject(region), j.optJSONArray(region));
                }
                // The publish date is stored once its feed has loaded.
                MainApplication.getSharedPreferences().edit()
                        .putString(LAST_DATE, published.getJSONObject(0).getString("PUBLISHED_AT")).apply();

            } catch (java.io.IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Set even when the download failed or was skipped, so whatever the database holds is
            // reported as loaded.
            initialized = true;

            // onPostExecute runs on the main thread, so the listener can touch views.
            if ( listener != null ) listener.onVintageChartsLoaded();

            // Criteria are reread after every load; getCriteria returns null until the first read
            // succeeds.
            new loadCriteria().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class loadCriteria extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                InputStream is = MainApplication.getContext().getAssets().open("vc_criteria.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                // On a read or parse failure, vcCriteria keeps its previous value.
                vcCriteria = new JSONObject(new String(buffer));
            } catch ( IOException | JSONException e ) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private class LoadLastUpdated extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Offline or on failure, lastUpdatedArray keeps its previous value (null at first),
            // and setLastUpdated still runs.
            if (MainApplication.Device.hasInternet()) try {
                URL url = new URL(VC_LAST_UPDATED_URL);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));

                StringBuilder response = new StringBuilder();
                String inputLine;

                while ((inputLine = in.readLine()) != null)
                    response.append(inputLine);
                in.close();

                lastUpdatedArray = new JSONArray(response.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the fetch and decides whether the feed is reloaded.
            setLastUpdated();
        }
    }
}
