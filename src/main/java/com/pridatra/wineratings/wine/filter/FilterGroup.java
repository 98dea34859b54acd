/*
 * Groups the filters of one category with the total result count of the search they came from;
 * FilterAdapter shades filters whose count equals that total.
 */
package com.pridatra.wineratings.wine.filter;

import java.io.Serializable;
import java.util.List;

public class FilterGroup implements Serializable {

    private List<Filter> filters;
    private String category;
    private int resultCount;

    FilterGroup(String category, List<Filter> filters, int resultCount) {
        this.category = category;
        this.filters = filters;
        this.resultCount = resultCount;
    }

    public void addFilter(Filter f) {
        this.filters.add(f);
    }

    public String getCategory() {
        return category;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public int getResultCount() {
        return resultCount;
    }

    public String getDisplayName() {
        // Underscores become spaces for display, e.g. "grape_variety" gives "grape variety".
        return category.replaceAll("_", " ");
    }
}
