package com.pridatra.wineratings.vintage_charts;

import android.util.Log;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.service.DataArchiver;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.List;

/**
 * Names of the regions the user has opened, saved under VIEWED_REGIONS after each change. A region
 * not in the set shows the blue "new" dot.
 */
public class ViewedRegionsManager {

    private final static String VIEWED_REGIONS = "viewed_regions";

    private HashSet<String> viewed = new HashSet<>();

    private static class Holder {
        private final static ViewedRegionsManager viewedRegionsManager = new ViewedRegionsManager();
    }

    /**
     * The saved set is read at once: the first use may be updateList, whose removals and store must
     * act on it.
     */
    private ViewedRegionsManager() {
        try {
            ObjectInputStream in = new ObjectInputStream(MainApplication.getContext().openFileInput(VIEWED_REGIONS));
            for (Object name : (HashSet<?>) in.readObject()) viewed.add((String) name);
            in.close();
        } catch (IOException | ClassNotFoundException e) {
            Log.e("error", e.toString());
        }
    }

    public static ViewedRegionsManager getInstance() {
        return Holder.viewedRegionsManager;
    }

    public Boolean viewed(String name) {
        return viewed.contains(name);
    }

    public void add(Region region) {
        viewed.add(region.getName());
        store();
    }

    /**
     * A parent counts as viewed once its child list has been shown; each child keeps its own mark.
     */
    public void add(Region parent, List<Region> children) {
        add(parent);
    }

    /**
     * Each entry's NAME, such as "France:Bordeaux", marks every region it names as not viewed.
     */
    public void updateList(JSONArray lastUpdated) {
        for (int i = 0; i < lastUpdated.length(); i++) {
            try {
                for (String name : lastUpdated.getJSONObject(i).getString("NAME").split(":")) {
                    viewed.remove(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        store();
    }

    private void store() {
        DataArchiver.getInstance().storeData(new HashSet<>(viewed), VIEWED_REGIONS);
    }
}
