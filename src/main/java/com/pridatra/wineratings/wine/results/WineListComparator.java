package com.pridatra.wineratings.wine.results;

import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.WineList;

import java.util.Comparator;

/**
 * Orders wines by their rank in the WineList sort mapping, keyed by wine id.
 */
class WineListComparator implements Comparator<Wine> {
    private WineList.Sort sort;
    private boolean ascending;

    WineListComparator(WineList.Sort sort, boolean ascending) {
        this.sort = sort;
        this.ascending = ascending;
    }

    @Override
    public int compare(Wine wineA, Wine wineB) {
        Integer rankA = sort.getMapping().get(wineA.getId());
        Integer rankB = sort.getMapping().get(wineB.getId());

        // A wine with no rank sorts ahead when ascending and behind when descending. Two wines
        // without a rank are equal.
        if( rankA == null) {
            return rankB == null ? 0 : ascending ? -1 : 1;
        } else if ( rankB == null ) {
            return ascending ? 1 : -1;
        }

        return ascending ? rankA.compareTo( rankB ) : rankB.compareTo( rankA );
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }

}
