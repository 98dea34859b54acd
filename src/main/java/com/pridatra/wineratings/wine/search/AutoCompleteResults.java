package com.pridatra.wineratings.wine.search;

import com.squareup.moshi.Json;

import java.util.List;

/**
 * One page of autocomplete suggestions. The text and types that produced it are set after parsing.
 */
public class AutoCompleteResults {

    private String text;
    private String[] types;

    @Json(name = "results") private List<AutoCompletion> results;
    @Json(name = "page") private int page;
    /**
     * The page after this one, or 0 when this is the last page.
     */
    @Json(name = "next_page") private int nextPage;

    public AutoCompleteResults(String text, String[] types, List<AutoCompletion> results, int page, int nextPage) {
        this.text = text;
        this.types = types;
        this.results = results;
        this.page = page;
        this.nextPage = nextPage;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String[] getTypes() {
        return types;
    }

    public void setTypes(String[] types) {
        this.types = types;
    }

    public List<AutoCompletion> getResults() {
        return results;
    }

    public boolean hasNextPage() {
        return nextPage > 0;
    }

    public int getNextPage() {
        return nextPage;
    }
}
