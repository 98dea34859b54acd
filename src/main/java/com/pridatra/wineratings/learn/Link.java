package com.pridatra.wineratings.learn;

/**
 * One entry of more_links.json: a title, its type ("html" or "video") and where it points.
 */
public class Link {

    private String name;
    private String type;
    private String url;

    public Link(String name, String type, String url) {
        this.name = name;
        this.type = type;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
