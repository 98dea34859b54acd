/*
 * Wraps a WineList in a Bundle under the key "wine_list" and hands it to a new fragment that
 * reuses the wine-results screen. That screen is sorted by default in ascending wine-list order.
 */
package com.pridatra.wineratings.wine.picks.top100;

import android.os.Bundle;

import com.pridatra.wineratings.wine.Sort;
import com.pridatra.wineratings.wine.WineList;
import com.pridatra.wineratings.wine.results.WineResultsFragment;

public class Top100Fragment extends WineResultsFragment {

    public static Top100Fragment newInstance( WineList wineList ) {

        Bundle args = new Bundle();
        args.putSerializable("wine_list", wineList);

        Top100Fragment frag = new Top100Fragment();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Sort.Type getDefaultSortType() {
        return Sort.Type.WINE_LIST_ASC;
    }
}
