package com.pridatra.wineratings.deprecated;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * WineList based on ArrayList<Wine> which is used for storing lists of wines
 * locally on the device. This class handles the conversion of wine objects to
 * and from JSON objects.
 */
public class WineList extends ArrayList<Wine> {
    /**
     * Returns a new list on each call; changing it does not change this one.
     */
    public ArrayList<WineProfile> getWineProfiles() {
        ArrayList<WineProfile> profiles = new ArrayList<WineProfile>();
        int size = size();
        for (int i = 0; i < size; i++) {
            profiles.add(get(i).getWineProfile());
        }
        return profiles;
    }

    public WineProfile getWineProfile(int index) {
        return get(index).getWineProfile();
    }

    public List<TastingNote> getTastingNotes(int index) {
        return get(index).getTastingNotes();
    }

    public void add(WineProfile profile) {
        // Add wine to the end of the current list
        add(new Wine(profile, new ArrayList<TastingNote>()));
    }

    public void add(WineProfile profile, ArrayList<TastingNote> notes) {
        // Add wine to the end of the current list
        add(new Wine(profile, notes));
    }

    public void add(int index, WineProfile profile) {
        add(index, new Wine(profile, new ArrayList<TastingNote>()));
    }

    public void add(int index, WineProfile profile, ArrayList<TastingNote> notes) {
        add(index, new Wine(profile, notes));
    }

    /**
     * The wine must already be in the list, matched by identity since Wine does not override
     * equals. The index counts after removal: moving A to 2 in [A, B, C] gives [B, C, A].
     */
    public void move(int index, Wine wine) {
        // Remove this wine from the current index
        remove(indexOf(wine));
        // Add it at the specified index
        add(index, wine);
    }

    public void remove(WineProfile winedata) {
        // find the wine associated with this object and delete
        int index = indexOf(winedata);
        if (index > -1) {
            remove(index);
        }
    }

    public Wine get(WineProfile wineData) {

        // find the wine associated with this object and return it
        int index = indexOf(wineData);
        if (index > -1) {
            return get(index);
        }
        return null;
    }

    /**
     * Matches by wine id and vintage, not identity, and returns the first such entry or -1. Calls
     * equals on the listed profile's values, so those must not be null.
     */
    public int indexOf(WineProfile wineData) {

        // find the wine with the same id and vintage as this object
        int index = -1;
        int size = size();
        for (int i = 0; i < size; i++) {
            WineProfile profile = get(i).getWineProfile();
            // Check if the wine is already on the list
            if (profile.getWineId().equals(wineData.getWineId())
                    && profile.getVintage().equals(wineData.getVintage())) {
                // Save the index of the found wine
                index = i;
                // Exit the search since we found it
                break;
            }
        }
        return index;
    }

    public boolean contains(WineProfile wineData) {
        return indexOf(wineData) > -1;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.AbstractCollection#toString()
     */
    @Override
    public String toString() {
        // This JSON text is the saved file format and what parseString reads back, so changing
        // toString changes stored data.
        JSONArray json = new JSONArray();
        try {
            for (int i = 0, size = size(); i < size; i++) {
                json.put(i, get(i).getJSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Factory constructor based on string data representing a JSONArray of wine
     * profiles
     *
     * @param string JSON array text
     * @return the parsed list of wines
     */
    public static WineList parseString(String string) {
        // Invalid text yields an empty list; an error part way keeps the wines parsed so far.
        WineList wines = new WineList();
        try {
            JSONArray data = new JSONArray(string);
            int count = data.length();
            for (int i = 0; i < count; i++) {
                wines.add(new Wine(data.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wines;
    }
}
