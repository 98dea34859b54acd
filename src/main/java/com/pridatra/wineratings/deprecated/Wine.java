package com.pridatra.wineratings.deprecated;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wine data model class. This class represents the the source JSON data
 * provided from a search request.
 */
public class Wine {

    /**
     * *** Wine Data ***
     */
    private WineProfile wineProfile;
    private List<TastingNote> tastingNotes;

    /**
     * *** Data Tags ***
     */
    private static final String PROFILE = "wine_profile";
    private static final String NOTES = "tasting_notes";

    /**
     * Constructor taking in a json object representation of a wine object
     *
     * @param wine JSON representation of the wine
     */
    public Wine(JSONObject wine) {
        // Without a wine_profile both fields stay null; with a profile but no tasting_notes only
        // the notes stay null. Parse errors are only logged, leaving the wine partly filled.
        try {
            if (wine.has(PROFILE)) {
                // Save wine profile
                wineProfile = new WineProfile(wine.getJSONObject(PROFILE));

                // Save tasting notes
                if (wine.has(NOTES)) {
                    tastingNotes = new ArrayList<TastingNote>();
                    JSONArray notes = wine.getJSONArray(NOTES);
                    int notesCount = notes.length();
                    for (int i = 0; i < notesCount; i++) {
                        // A failing note is still added, holding the fields read before the
                        // failure, since TastingNote catches its own errors.
                        tastingNotes.add(new TastingNote(notes.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructor taking a wine profile and its tasting notes.
     */
    public Wine(WineProfile wineProfile, List<TastingNote> tastingNotes) {
        // Keeps the given list itself, so later changes to it show up in this wine.
        this.wineProfile = wineProfile;
        this.tastingNotes = tastingNotes;
    }

    /**
     * Get the wine profile data model associated with this wine data object
     *
     * @return a WineProfile data object
     */
    public WineProfile getWineProfile() {
        return wineProfile;
    }

    /**
     * Set the wine profile data model associated with this wine data object
     *
     * @param wineProfile wine profile to be set to this wine
     */
    public void setWineProfile(WineProfile wineProfile) {
        this.wineProfile = wineProfile;
    }

    /**
     * Get tasting notes for this wine
     *
     * @return a list of tasting notes
     */
    public List<TastingNote> getTastingNotes() {
        return tastingNotes;
    }

    /**
     * Set tasting notes for this wine
     *
     * @param tastingNotes tasting notes to be set to this wine
     */
    public void setTastingNotes(List<TastingNote> tastingNotes) {
        this.tastingNotes = tastingNotes;
    }

    /**
     * Returns this wine object as a JSON object.
     *
     * @return JsonObject
     */
    public JSONObject getJSONObject() {
        // Expects both profile and notes to be set; a wine built from JSON without them cannot be
        // written here. The output matches what the JSON constructor reads.
        JSONObject object = new JSONObject();
        try {
            object.put(PROFILE, wineProfile.getJSONObject());

            JSONArray notesJSON = new JSONArray();
            int notesCount = tastingNotes.size();
            for (int i = 0; i < notesCount; i++) {
                notesJSON.put(i, tastingNotes.get(i).getJSONObject());
            }
            object.put(NOTES, notesJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
