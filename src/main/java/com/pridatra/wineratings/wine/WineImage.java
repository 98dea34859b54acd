package com.pridatra.wineratings.wine;

import com.squareup.moshi.Json;

/**
 * One element of wine_vintages/{id}/images.json; name is the kind of image, such as "label" or
 * "thumbnail".
 */
public class WineImage {
    @Json(name = "name")
    private String name = "";

    @Json(name = "thumbnail")
    private String thumbnail;

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
