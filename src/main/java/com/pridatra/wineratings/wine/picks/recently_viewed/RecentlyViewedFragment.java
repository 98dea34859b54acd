/*
 * Shows the recently viewed wine list on the WineResultsFragment screen, without its filter row,
 * sort tabs or options menu, and with a fixed title.
 */
package com.pridatra.wineratings.wine.picks.recently_viewed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.wineratings.R;
import com.pridatra.wineratings.wine.WineList;
import com.pridatra.wineratings.wine.results.WineResults;
import com.pridatra.wineratings.wine.results.WineResultsFragment;

public class RecentlyViewedFragment extends WineResultsFragment {

	public static RecentlyViewedFragment newInstance(WineList list) {
		// Wraps the list in a fresh WineResults so both arguments are set, as the other factory
		// expects.
		return newInstance(new WineResults(list), list);
	}

	public static RecentlyViewedFragment newInstance(WineResults wineResults, WineList list) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("wine_list", list);
		bundle.putSerializable("wine_results", wineResults);

		RecentlyViewedFragment fragment = new RecentlyViewedFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The parent may return no view, so the views are hidden only when it returned one.
		if (view != null) {
			view.findViewById(R.id.applied_filters).setVisibility(View.GONE);
			view.findViewById(R.id.sort_tabs).setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Left empty without calling super, so this screen adds no menu items.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public void setTitleForResults(WineResults wineResults) {
		// The title ignores the count and stays the same however many wines are listed.
		setActionBarTitle("Recently Viewed");
	}
}
