package com.pridatra.wineratings.wine;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of /wine_lists.json: one page of the user's wine lists and the paging summary.
 */
public class UserWineLists {
    @Json(name = "summary")
    private Summary summary = new Summary();

    @Json(name = "wine_lists")
    private List<UserWineList> wineLists = new ArrayList<>();

    public List<UserWineList> getWineLists() {
        return wineLists;
    }

    public Summary getSummary() {
        return summary;
    }

    /**
     * count is the number of lists on all pages.
     */
    public static class Summary {
        @Json(name = "count")
        int count;

        @Json(name = "page")
        int page;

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

    /**
     * One list of the user; count is the number of wines in it.
     */
    public static class UserWineList {
        @Json(name = "id")
        private int id;

        @Json(name = "name")
        private String name;

        @Json(name = "count")
        private int count;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
