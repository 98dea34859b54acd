/*
 * Moshi model of a feed response: the CONTENT array becomes the story list, and METADATA is parsed
 * into a private nested object.
 */
package com.pridatra.wineratings.feed;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.List;

public class FeedResults implements Serializable {

    @Json(name = "METADATA")
    private Metadata metadata;
    @Json(name = "CONTENT")
    private List<Story> results;

    public List<Story> getResults() {
        return results;
    }

    public void setResults(List<Story> results) {
        this.results = results;
    }

    /**
     * Holds the title, link and description from METADATA; no getter exposes it.
     */
    private static class Metadata implements Serializable {
        @Json(name = "TITLE")
        String title;
        @Json(name = "LINK")
        String link;
        @Json(name = "DESCRIPTION")
        String description;
    }
}
