package com.pridatra.wineratings.feed;

import com.squareup.moshi.Json;

import java.io.Serializable;

/**
 * Moshi model of one story in a feed response's "CONTENT" list.
 */
public class Story implements Serializable {

    @Json(name = "ID")
    private String id;
    @Json(name = "TITLE")
    private String title;
    @Json(name = "IMAGE")
    private Image image;
    @Json(name = "PUBLISHED_DATE")
    private String publishedDate;
    @Json(name = "PUBLISHED_DATE_RELATIVE")
    private String publishedDateRelative;
    @Json(name = "AUTHOR")
    private String author;
    @Json(name = "SUBTITLE")
    private String subtitle;
    @Json(name = "HTML")
    private String html;
    @Json(name = "BODY")
    private String body;
    @Json(name = "URL")
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null when the story has no image.
     */
    public Image getImage() {
        return image;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public String getPublishedDateRelative() {
        return publishedDateRelative;
    }

    public String getAuthor() {
        return author;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getHtml() {
        return html;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public static class Image implements Serializable {
        @Json(name = "URL")
        private String url;
        @Json(name = "CAPTION")
        private String caption;
        @Json(name = "CREDIT")
        private String credit;

        public String getUrl() {
            return url;
        }

        public String getCaption() {
            return caption;
        }

        public String getCredit() {
            return credit;
        }
    }
}
