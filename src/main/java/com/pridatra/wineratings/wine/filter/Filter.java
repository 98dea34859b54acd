/*
 * Serializable model of one search filter, mapped from JSON by Moshi. The "column" key fills
 * description, which getValue also returns as the row text. categoryDisplay starts equal to
 * category and can be replaced for display.
 */
package com.pridatra.wineratings.wine.filter;

import com.squareup.moshi.Json;

import java.io.Serializable;

public class Filter implements Serializable {

    @Json(name = "category") private String category;
    private String categoryDisplay;

    @Json(name = "column") private String description;
    @Json(name = "count") private int count;
    @Json(name = "criterion") private String criterion;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryDisplay(String categoryDisplay) {
        this.categoryDisplay = categoryDisplay;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCriterion() {
        return criterion;
    }

    public void setCriterion(String criterion) {
        this.criterion = criterion;
    }

    public Filter(String category, String description, String criterion) {
        this.category = category;
        this.categoryDisplay = category;
        this.description = description;
        // A new filter has no known result count until one is set.
        this.count = 0;
        this.criterion = criterion;
    }

    public String getValue() {
        return description;
    }

    public String getCategoryDisplay() {
        // Falls back to category when categoryDisplay is null, so a label is still shown when only
        // category was set.
        return this.categoryDisplay == null ? this.category : this.categoryDisplay;
    }
}
