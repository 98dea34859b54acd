package com.pridatra.wineratings.vintage_charts;

import java.io.Serializable;

/**
 * One node of the vintage chart region tree: the root, a top region such as "France", or a
 * sub-region down to the leaf that holds the charts.
 */
public class Region implements Serializable {

    private String id;
    private String name;

    public Region(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }
}
