/*
 * Holds the decoded images response: Moshi fills the count and the photo list by the JSON keys
 * named in the annotations, and each nested Images entry carries one photo's id and its full and
 * thumbnail URLs.
 */
package com.pridatra.wineratings.wine;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of /images.json: the user's photos and their number.
 */
public class UserImages implements Serializable {
    @Json(name = "count")
    private int count;

    /**
     * Starts as an empty list, so getImages does not return null when the body has no images key
     * and the field keeps its initial value.
     */
    @Json(name = "images")
    private List<Images> images = new ArrayList<>();

    public List<Images> getImages() {
        return images;
    }

    public int getCount() {
        return count;
    }

    /**
     * One photo; also the body returned by the upload.
     */
    public static class Images implements Serializable {
        @Json(name = "id")
        private int id;

        @Json(name = "image_url")
        private String imageUrl;

        @Json(name = "thumbnail_url")
        private String thumbnailUrl;

        public int getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }
    }
}
