/*
 * Lets a filter screen apply a chosen filter and check for a running search.
 */
package com.pridatra.wineratings.wine.filter;

public interface FilterSelectedInterface {
    void applyFilter(Filter filter);

    boolean inProgress();
}
