/*
 * Models a named wine list together with the wines shown in it. It also groups the request and
 * response bodies that Moshi reads and writes: Response holds what comes back and Request holds
 * what is sent. The list's wines are kept in results, which is filled through setResults or
 * changed by add and remove, and an optional Sort travels with the list. Request.WineProfiles
 * turns WineProfile objects into uuid and vintage pairs, dropping those without a positive
 * vintage.
 */
package com.pridatra.wineratings.wine;

import com.pridatra.wineratings.deprecated.WineProfile;
import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WineList implements Serializable {


    /**
     * Response bodies used for Moshi deserialization
     */
    public static class Response {



        /**
         * Single-flag body. isListed returns false when the key is absent, since the field is a
         * primitive boolean.
         */
        public static class Check{

            @Json(name = "listed")
            private boolean listed;

            public boolean isListed() {
                return listed;
            }
        }

        /**
         * A page of wine lists, with count, page and total_pages held in summary. Summary is
         * private, so code outside WineList cannot name the type that getSummary returns.
         */
        public static class Results{
            @Json(name = "summary")
            private Summary summary;

            @Json(name = "wine_lists")
            private List<WineList> results;

            public List<WineList> getResults() {
                return results;
            }

            public Summary getSummary() {
                return summary;
            }

            private static class Summary{
                @Json(name = "count")
                private int count;

                @Json(name = "page")
                private int page;

                @Json(name = "total_pages")
                private int totalPages;

                public int getCount() {
                    return count;
                }

                public int getPage() {
                    return page;
                }

                public int getTotalPages() {
                    return totalPages;
                }
            }
        }

        /**
         * id is an Integer so it can be absent or null, unlike the int fields, which read 0 when
         * missing.
         */
        public static class Add{
            @Json(name = "id")
            Integer id;

            @Json(name = "quantity")
            int quantity;

            @Json(name = "wine_list_id")
            int wineListId;

            @Json(name = "position")
            int position;

            @Json(name = "bottle_id")
            int bottleId;
        }

        public static class Remove{
            @Json(name = "status")
            private String status;

            public String getStatus() {
                return status;
            }
        }

    }


    @Json(name = "id")
    private int id;

    @Json(name = "user_id")
    private int userId;

    @Json(name = "name")
    private String name;

    private String user;

    private List<Wine> results = new ArrayList<>();
    private Sort sort;

    /**
     * The JSON key is "public", a reserved word in Java, which is why the field has a different
     * name.
     */
    @Json(name = "public")
    private Boolean publiclyVisible;

    public static class Request {

        public static class Create{
            @Json(name = "name")
            String name;

            public Create(String name) {
                this.name = name;
            }
        }

        public static class WineVintages {
            @Json(name = "wine_vintages")
            List<WineVintage> wineVintages = new ArrayList<>();

            /**
             * Wraps one wine vintage id, giving a wine_vintages array with a single element.
             */
            public WineVintages(int id) {
                wineVintages.add(new WineVintage(id));
            }

            WineVintages(List<WineVintage> wineVintages) {
                this.wineVintages = wineVintages;
            }

            public static class WineVintage {
                @Json(name = "id")
                int id;

                WineVintage(int id) {
                    this.id = id;
                }
            }
        }

        public static class WineProfiles{
            @Json(name = "wine_vintages")
            List<WineVintage> wineVintages = new ArrayList<>();

            WineProfiles(String uuid, int vintage){
                wineVintages.add(new WineVintage(uuid, vintage));
            }

            /**
             * Each profile becomes a uuid and vintage pair taken from getWineId and getVintage.
             * Non-vintage profiles map to 0 and, like any vintage of 0 or less, are skipped. For
             * other profiles getVintage must hold digits, since Integer.parseInt throws
             * NumberFormatException otherwise, so a single profile with vintage "abc" aborts the
             * whole constructor.
             */
            public WineProfiles (List<WineProfile> profiles){
                for(int i = 0; i<profiles.size(); i++){
                    WineProfile profile = profiles.get(i);
                    int vintage = profile.getNonVintage() ? 0 : Integer.parseInt(profile.getVintage());
                    if(vintage > 0){
                        wineVintages.add(new WineVintage(profile.getWineId(), vintage));
                    }
                }
            }

            private static class WineVintage{
                @Json(name = "uuid")
                String uuid;

                @Json(name = "vintage")
                int vintage;

                WineVintage(String uuid, int vintage) {
                    this.uuid = uuid;
                    this.vintage = vintage;
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Boolean getPubliclyVisible() {
        return publiclyVisible;
    }

    public void setPubliclyVisible(Boolean publiclyVisible) {
        this.publiclyVisible = publiclyVisible;
    }

    /**
     * Leaves userId at 0, publiclyVisible null and sort null. results starts empty.
     */
    public WineList(int id, String user, String name){
        this.id = id;
        this.user = user;
        this.name = name;
    }

    public List<Wine> getResults() {
        return results;
    }

    public void setResults(List<Wine> results) {
        this.results = results;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Sort getSort(){
        return sort;
    }

    public void setSort(Sort sort) {
        this.sort = sort;
    }

    public WineList(int id, String user, String name, Sort sort) {
        this(id, user, name);
        this.sort = sort;
    }

    /**
     * Inserts at the front, so the most recently added wine is at index 0.
     */
    public void add(Wine wine){
        results.add(0, wine);
    }

    /**
     * indexOf matches with equals, which Wine does not override, so only the same Wine object is
     * removed, and only its first occurrence. A wine that is not in the list is ignored.
     */
    public void remove(Wine wine){
        int index = this.results.indexOf(wine);
        if(index >= 0 && index < this.results.size()){
            this.results.remove(index);
        }
    }

    /**
     * Holds a sort name, a usingMapping flag and an Integer-to-Integer map. The map starts empty
     * and is reachable only through getMapping, which returns the live map for callers to fill.
     */
    public static class Sort implements Serializable{

        private String name;

       public String getName() {
            return name;
        }

        public boolean isUsingMapping() {
            return usingMapping;
        }

        private boolean usingMapping;

        public Sort(String name, boolean mapping) {
            this.name = name;
            this.usingMapping = mapping;
        }

        private Map<Integer, Integer> mapping = new HashMap<>();

        public Map<Integer, Integer> getMapping() {
            return mapping;
        }
    }
}
