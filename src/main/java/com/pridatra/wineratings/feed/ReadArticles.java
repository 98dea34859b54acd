package com.pridatra.wineratings.feed;

import java.io.Serializable;

/**
 * A story marked read, kept by ReadArticlesManager. Two marks are equal when their ids are.
 */
public class ReadArticles implements Serializable {

    private String id;

    public ReadArticles(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReadArticles && id != null && id.equals(((ReadArticles) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
