package com.pridatra.wineratings.wine;

import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * One entry of tasters.json; Serializable so the list can be archived.
 */
public class Taster implements Serializable {
    @Json(name = "initials")
    private String initials;

    @Json(name = "name")
    private String name;

    public String getInitials() {
        return initials;
    }

    public String getName() {
        return name;
    }
}
