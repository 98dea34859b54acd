/*
 * Maps adapter view-type integers to row kinds. fromValue turns 1 into TEXT, 2 into LOADING, and
 * any other value, including 0, into FACET.
 */
package com.pridatra.wineratings.wine.search;

public enum SearchResultsType {
    FACET(0), TEXT(1), LOADING(2);

    private int value;

    public int getValue() {
        return value;
    }

    SearchResultsType(int value) {
        this.value = value;
    }

    static SearchResultsType fromValue(int value) {
        switch (value) {
            case 1: return SearchResultsType.TEXT;
            case 2: return SearchResultsType.LOADING;
        }
        return SearchResultsType.FACET;
    }
}
