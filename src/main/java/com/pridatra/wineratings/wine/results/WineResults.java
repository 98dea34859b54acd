/*
 * Holds one page of wine search results as Moshi reads them from JSON: the "results" array, the
 * "facets" filter groups and the "summary" paging data. It also keeps the Criteria and Sort that
 * produced the page. The ResultToWine qualifier sends the results array through WineJsonAdapter,
 * which turns each private Result record into a Wine marked as not detailed. The WineList
 * constructor wraps a list's wines with no filters and a count-only summary so they can be shown
 * through the same results view. Paging state is read from the Summary through hasNextPage and
 * getNextPage.
 */
package com.pridatra.wineratings.wine.results;

import com.pridatra.wineratings.wine.Criteria;
import com.pridatra.wineratings.wine.Sort;
import com.pridatra.wineratings.wine.UserImages;
import com.pridatra.wineratings.wine.UserNotes;
import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.WineList;
import com.pridatra.wineratings.wine.filter.Filter;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonQualifier;
import com.squareup.moshi.ToJson;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WineResults implements Serializable {
    private Criteria criteria = new Criteria();

    private Sort sort = new Sort();

    @ResultToWine
    @Json(name = "results")
    private List<Wine> results;


    @Json(name = "facets")
    private Map<String, List<Filter>> filters;

    @Json(name = "summary")
    private Summary summary = new Summary();

    public WineResults(final Criteria criteria, final Sort sort, final List<Wine> results, final Map<String, List<Filter>> filters,
                       final Summary summary) {
        this.criteria = criteria;
        this.sort = sort;
        this.results = results;
        this.filters = filters;
        this.summary = summary;
    }

    /**
     * The summary gets only a count taken from the list size, so totalPages and nextPage stay 0
     * and hasNextPage is false. getFilterGroupNames and getAvailableSorts return null for results
     * built this way.
     */
    public WineResults(WineList wineList ) {
        this.criteria = new Criteria();
        this.sort = new Sort();
        this.results = wineList.getResults();
        this.filters = new HashMap<>();
        this.summary = new Summary(wineList.getResults().size());
    }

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

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    /**
     * Unlike hasNextPage, this reads summary without a null check.
     */
    public int getCount(){
        return summary.count;
    }

    /**
     * Returns the same map as getFilters.
     */
    public Map<String, List<Filter>> getAvailableFilters(){
        return filters;
    }

    public List<String> getFilterGroupNames(){
        return summary.facetKeys;
    }

    public Map<String, String> getAvailableSorts(){
        return summary.sort;
    }

    /**
     * True only when next_page is present and lies between 1 and total_pages. A null, zero or
     * negative next_page ends paging. For example, next_page 3 with total_pages 3 is true, while
     * next_page 4 with total_pages 3 is false.
     */
    public boolean hasNextPage() {
        return summary != null && summary.nextPage != null && summary.nextPage > 0 && summary.nextPage <= summary.totalPages;
    }

    /**
     * Unboxes nextPage, so a JSON null next_page would throw here; the adapter calls this only
     * after hasNextPage succeeds.
     */
    public int getNextPage() {
        return summary.nextPage;
    }

    //Summary class to populate summary object
    public static class Summary implements Serializable {
        @Json(name = "count")
        private int count = 0;

        @Json(name = "total_pages")
        private int totalPages = 0;

        @Json(name = "current_page")
        private int currentPage = 0;

        /**
         * An Integer rather than an int so that a JSON null can be stored; the default of 0 means
         * there is no next page.
         */
        @Json(name = "next_page")
        private Integer nextPage = 0;

        @Json(name = "sort")
        private Map<String, String> sort;

        @Json(name = "facet_keys")
        private List<String> facetKeys;

        public Summary() {
        }

        public Summary(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public Integer getNextPage() {
            return nextPage;
        }

        public Map<String, String> getSort() {
            return sort;
        }

        public List<String> getFacetKeys() {
            return facetKeys;
        }
    }

    /**
     * Moshi picks this adapter for fields marked ResultToWine. fromJson receives the raw array
     * already parsed as Result records and builds one Wine per record, keeping their order.
     */
    public static class WineJsonAdapter {
        @ResultToWine
        @FromJson
        public List<Wine> fromJson(List<Result> results) {
            List<Wine> wines = new ArrayList<>();
            //loop through all the results to add wines to wine list
            for ( Result result : results ) {
                Wine wine = new Wine();
                wine.setDetailed(false);
                wine.setId(result.id);
                wine.setColor(result.wineColor);
                wine.setWineName(result.wineName);
                wine.setWineryName(result.wineryName);
                // A missing price is passed on as 0.0.
                wine.setReleasePrice(result.price == null ? 0.0 : result.price );
                wine.setScore(result.score);
                wine.setType(result.wineType);
                wine.setVintage(result.vintage);
                wine.setNonVintage(result.nonVintage);
                wine.setPersonalNotes(result.personalNotes);
                wine.setImages(result.images);
                // Only tasting_type "barrel" sets barrel tasting; any other value, including null,
                // leaves the Wine's own default.
                if(result.tastingType != null && result.tastingType.equals("barrel")){
                    wine.setBarrelTasting(true);
                }


                List<Wine.Accolade> accolades = new ArrayList<>();

                // A null accolades array gives an empty list. Entries that stringToAccolade
                // rejects are dropped.
                if ( result.accolades != null ) {
                    for ( String acc : result.accolades ) {
                        Wine.Accolade accolade = stringToAccolade(acc);
                        if ( accolade != null ) {
                            accolades.add(accolade);
                        }
                    }
                }

                wine.setAccolades(accolades);
                wines.add(wine);
            }
            return wines;
        }

        /**
         * Splits on "_". Fewer than two parts returns null. Under four parts, or a first part
         * other than "Top100", keeps only the name and the date from parts 0 and 1, so "Award_x"
         * gives name "Award" and date "x". Parts beyond the fourth are ignored. Integer.parseInt
         * throws NumberFormatException if part 1 or part 2 of a Top100 entry is not an integer,
         * and that exception propagates out of fromJson.
         */
        private Wine.Accolade stringToAccolade(String string) {
            String[] arr = string.split("_");

            if ( arr.length < 2 ) {
                return null;
            }

            if ( arr.length < 4 || !arr[0].equals("Top100") ) {
                Wine.Accolade accolade = new Wine.Accolade();
                accolade.setName(arr[0]);
                accolade.setDate(arr[1]);
                return accolade;
            }

            Wine.Accolade accolade = new Wine.Accolade();
            accolade.setName(arr[0]);
            accolade.setYear(Integer.parseInt(arr[1]));
            accolade.setRank(Integer.parseInt(arr[2]));
            accolade.setDate(arr[3]);
            return accolade;
        }

        @ToJson
        List<Result> toJson(@ResultToWine List<Wine> wines) {
            // Serialization is not supported
            return null;
        }
    }

    /**
     * A runtime-retained qualifier that links the results field to WineJsonAdapter.fromJson. Its
     * List<Result> parameter tells Moshi the raw shape of the array.
     */
    @JsonQualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ResultToWine {
    }


    /**
     * Raw shape of one JSON result. The int fields read 0 when their key is absent, while price
     * and score stay null. personalNotes and images start as empty lists, so an absent key leaves
     * them empty rather than null.
     */
    private static class Result implements Serializable {

        @Json(name = "wine_vintage_id")
        protected int id;

        @Json( name = "winery_name" )
        protected String wineryName;

        @Json( name = "wine_name" )
        protected String wineName;

        @Json( name = "vintage" )
        protected int vintage;

        @Json( name = "non_vintage" )
        protected boolean nonVintage;

        @Json( name = "price" )
        protected Integer price;

        @Json( name = "color" )
        protected String wineColor;

        @Json( name = "wine_type" )
        protected String wineType;

        @Json( name = "score" )
        protected Integer score;

        @Json( name = "accolades" )
        protected List<String> accolades;

        @Json( name = "tasting_type" )
        protected String tastingType;

        @Json(name = "personal_notes")
        List<UserNotes.PersonalNote> personalNotes = new ArrayList<UserNotes.PersonalNote>();

        @Json(name = "wine_vintage_images")
        List<UserImages.Images> images = new ArrayList<UserImages.Images>();

    }
}
