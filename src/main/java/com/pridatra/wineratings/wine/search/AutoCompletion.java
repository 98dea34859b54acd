package com.pridatra.wineratings.wine.search;

import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * One autocomplete suggestion as decoded from JSON. Serializable so recent searches can be stored.
 */
public class AutoCompletion implements Serializable {

    /**
     * The suggestion's kind, such as winery, wine, region or grape.
     */
    @Json(name = "type") private String type;
    @Json(name = "text") private String text;
    /**
     * The search criterion that selects this suggestion, such as "winery:Abc".
     */
    @Json(name = "criterion") private String criterion;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getCriterion() {
        return criterion;
    }
}
