/*
 * Reuses WineResultsFragment to show a favorites wine list passed in the arguments, sorted by
 * WINE_LIST_DESC by default and titled with the result count.
 */
package com.pridatra.wineratings.wine.picks.favorites;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pridatra.wineratings.wine.Sort;
import com.pridatra.wineratings.wine.WineList;
import com.pridatra.wineratings.wine.results.WineResults;
import com.pridatra.wineratings.wine.results.WineResultsFragment;

public class FavoritesFragment extends WineResultsFragment{

	public static FavoritesFragment newInstance(WineList list) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("wine_list", list);

		FavoritesFragment fragment = new FavoritesFragment();
		fragment.setArguments(bundle);
		return fragment;
	}


	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Runs the search each time view state is restored, so results are requested again
		// whenever the view is rebuilt.
		search();

	}

	@Override
	public void setTitleForResults(WineResults wineResults) {
		// With 3 results, the title reads "Favorites (3)".
		setActionBarTitle("Favorites (" + wineResults.getCount() + ")");
	}

	@Override
	public Sort.Type getDefaultSortType() {
		return Sort.Type.WINE_LIST_DESC;
	}

}
