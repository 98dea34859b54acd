/*
 * Holds a results page with the same JSON keys as WineResults and reuses its Summary. The
 * "results" array is read straight into Wine objects without the ResultToWine qualifier, so
 * WineJsonAdapter's conversion does not apply. There are no paging helpers; the fields are read
 * and written only through plain getters and setters.
 */
package com.pridatra.wineratings.wine.results;

import com.pridatra.wineratings.wine.Criteria;
import com.pridatra.wineratings.wine.Sort;
import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.filter.Filter;
import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class WineResultsWithDetails implements Serializable {
    private Criteria criteria = new Criteria();

    private Sort sort = new Sort();

    @Json(name = "results")
    private List<Wine> results;


    @Json(name = "facets")
    private Map<String, List<Filter>> filters;

    /**
     * Starts as an empty Summary whose nextPage is 0 until the JSON supplies one.
     */
    @Json(name = "summary")
    private WineResults.Summary summary = new WineResults.Summary();

    public Criteria getCriteria() {
        return criteria;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Sort getSort() {
        return sort;
    }

    public void setSort(Sort sort) {
        this.sort = sort;
    }

    public List<Wine> getResults() {
        return results;
    }

    public void setResults(List<Wine> results) {
        this.results = results;
    }

    public Map<String, List<Filter>> getFilters() {
        return filters;
    }

    public void setFilters(Map<String, List<Filter>> filters) {
        this.filters = filters;
    }

    public WineResults.Summary getSummary() {
        return summary;
    }

    public void setSummary(WineResults.Summary summary) {
        this.summary = summary;
    }

}
