/*
 * Loads link categories from the more_links.json asset on a background thread and publishes them
 * through one shared instance for the Learn screen to read. Each load also appends every link name
 * to a list. getImage maps a name to a drawable by where that name sits in that list.
 */
package com.pridatra.wineratings.learn;

import android.os.AsyncTask;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class for loading the Links from JSON.
 */
public class MoreLinksLoader {

    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String URL = "url";

    /**
     * volatile so that a map assigned on the worker thread is seen by later reads on the UI
     * thread.
     */
    private volatile HashMap<String, List<Link>> moreLinks = new HashMap<>();

    /**
     * Link names across all categories in the order they were parsed; getImage reads the first
     * twelve.
     */
    private ArrayList<String> names = new ArrayList<>();

    private MoreLinksLoader() {}

    private static class Holder {
        /**
         * Created on the first call to getInstance, since the holder class is initialized only
         * then; class initialization makes this happen once even across threads.
         */
        private static final MoreLinksLoader moreLinksLoader = new MoreLinksLoader();
    }

    public static MoreLinksLoader getInstance() {
        return Holder.moreLinksLoader;
    }

    /**
     * Returns the map of the last finished load, which a background thread fills before it is
     * published here. It is empty until then.
     */
    public HashMap<String, List<Link>> getMoreLinks() {
        return moreLinks;
    }

    public void loadMoreLinks() {
        // Each call starts a new load on the shared thread pool rather than the default serial
        // executor.
        new LoadMoreLinksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class LoadMoreLinksTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            try {
                InputStream is = MainApplication.getContext().getAssets().open("more_links.json");

                // The JSON text is read into one buffer sized by available(). Its top-level keys
                // are category names, and their values are arrays of link objects.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                JSONObject json = new JSONObject(new String(buffer));
                // Built in a local map and assigned at the end, so readers of moreLinks never see
                // a half-built map.
                HashMap<String, List<Link>> loaded = new HashMap<>();

                int count = json.length();
                for (int i = 0; i < count; i++) {

                    String category = json.names().getString(i);
                    List<Link> links = new ArrayList<>();

                    JSONArray jsonLinks = json.getJSONArray(category);
                    for (int j = 0; j < jsonLinks.length(); j++) {
                        // Each element needs string name, type and url fields; a missing one
                        // throws JSONException, which ends the load without replacing moreLinks.
                        JSONObject jsonLink = (JSONObject) jsonLinks.get(j);
                        Link link = new Link(jsonLink.getString(NAME), jsonLink.getString(TYPE), jsonLink.getString(URL));
                        links.add(link);
                        names.add(jsonLink.getString(NAME));
                    }

                    loaded.put(category, links);
                }
                moreLinks = loaded;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

        }
    }
    /**
     * Compares text with the parsed names in order; for example, a text equal to the second parsed
     * name returns wsreviews. Returns 0 when none of the first twelve names match.
     */
    public int getImage(String text){
        if(text.equals(names.get(0))){return R.drawable.aboutwineratings;}
        if(text.equals(names.get(1))){return R.drawable.wsreviews;}
        if(text.equals(names.get(2))){return R.drawable.insidebrand;}
        if(text.equals(names.get(3))){return R.drawable.storewine;}
        if(text.equals(names.get(4))){return R.drawable.matchfood;}
        if(text.equals(names.get(5))){return R.drawable.servewine;}
        if(text.equals(names.get(6))){return R.drawable.tastingredwine;}
        if(text.equals(names.get(7))){return R.drawable.pullingacork;}
        if(text.equals(names.get(8))){return R.drawable.smellthecork;}
        if(text.equals(names.get(9))){return R.drawable.orderatrest;}
        if(text.equals(names.get(10))){return R.drawable.whatsyourbudget;}
        if(text.equals(names.get(11))){return R.drawable.thinkpink;}

        return 0;
    }

}
