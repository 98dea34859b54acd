package com.pridatra.wineratings.vintage_charts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One vintage of a leaf region's chart, read from an entry of the feed's chart array.
 */
public class VintageChart {

    private String vintage;
    private String rating;
    private String drinkability;
    private String note;

    public VintageChart(JSONObject json) throws JSONException {
        vintage = json.getString("VINTAGE");
        rating = json.getString("RATING");
        drinkability = json.getString("DRINKABILITY");
        note = json.optString("NOTE", "");
    }

    public String getVintage() {
        return vintage;
    }

    public String getRating() {
        return rating;
    }

    /**
     * One of "Drink", "Hold", "Past peak", "Drink or hold" or "NYR".
     */
    public String getDrinkability() {
        return drinkability;
    }

    public String getNote() {
        return note;
    }
}
