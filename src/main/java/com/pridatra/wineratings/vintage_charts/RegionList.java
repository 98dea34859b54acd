package com.pridatra.wineratings.vintage_charts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The trail of regions from a top region down to the one shown, passed between drill-down levels.
 */
public class RegionList implements Serializable {

    private List<Region> regions = new ArrayList<>();

    public RegionList() { }

    public int size() {
        return regions.size();
    }

    public void clear() {
        regions.clear();
    }

    public void add(Region region) {
        regions.add(region);
    }

    public Region getRegion(int index) {
        return regions.get(index);
    }

    /**
     * Drops the deepest region; an empty trail stays empty.
     */
    public void removeLast() {
        if (regions.size() > 0) regions.remove(regions.size() - 1);
    }
}
