package com.pridatra.wineratings.wine;

import com.pridatra.wineratings.wine.filter.Filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Criteria class holds all the criteria data and provides methods to perform specific search-
 * related tasks.
 *
 */
public class Criteria implements Serializable {
    private List<Filter> filters;

    /**
     * Creates a new criteria collection with an empty criteria list.
     */
    public Criteria() {
        filters = new ArrayList<>();
    }

    /**
     * Creates a new criteria collection with an initial filter.
     * @param filter
     */
    public Criteria(Filter filter) {
        filters = new ArrayList<>();
        filters.add(filter);
    }

    /**
     * Creates a new criteria search object with the given list of filters.
     * @param filters
     */
    public Criteria(List<Filter> filters) {
        // The given list is stored as is, so later changes made through it show up in this
        // criteria.
        this.filters = filters;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    /**
     * Adds a new filter to the search.
     * @param filter
     */
    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    /**
     * Removes a filter from the search.
     * @param filter
     */
    public void removeFilter(Filter filter) {
        // Only the first element equal to the filter is removed.
        if (filters.contains(filter)) {
            filters.remove(filter);
        }
    }

    /**
     * Returns the string representation of this search.
     * @return String representation of this search.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        for(Filter filter: filters) {
            // WINE LIST filters are left out of the text. The rest are joined with " AND ", for
            // example "A AND B".
            if (!filter.getCategory().equals("WINE LIST")) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(" AND ");
                }

                stringBuilder.append(filter.getCriterion());
            }
        }

        String criteria = stringBuilder.toString();

        // Returns null instead of an empty string when the list is empty or holds only WINE LIST
        // filters.
        return criteria.equals("") ? null : criteria;
    }
}
