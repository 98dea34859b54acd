package com.pridatra.wineratings.feed;

import com.squareup.moshi.Json;

/**
 * Moshi model of one feed section in the section dictionary.
 */
public class FeedCategories {

    @Json(name = "ID")
    private int id;
    @Json(name = "NAME")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
