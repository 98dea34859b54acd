/*
 * Opens the results screen for one row of SearchFragment's list and is posted through a Handler
 * after a tap or the search key. The row kind comes from the attached adapter's view type. FACET
 * and TEXT rows build a Filter from the AutoCompletion's type, text and criterion, log a search
 * event, and push a WineResultsFragment, to the parent on tablets. The item is then added to
 * recent searches. LOADING rows do nothing.
 */
package com.pridatra.wineratings.wine.search;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.wine.filter.Filter;
import com.pridatra.wineratings.wine.results.WineResultsFragment;
import com.pridatra.wineratings.wine.search.recent_searches.RecentSearchesManager;

class ShowResultsRunnable implements Runnable {
        private int position;
        final SearchFragment searchFragment;

        ShowResultsRunnable(SearchFragment searchFragment, int position) {
            this.searchFragment = searchFragment;
            this.position = position;
        }

        @Override
        public void run() {
            // Type and item are read from whatever adapter is attached when this runs, not when
            // the row was tapped.
            SearchResultsType type = SearchResultsType.fromValue(searchFragment.searchResults.getAdapter().getItemViewType(position));
            switch (type) {
                case FACET:
                case TEXT:
                    AutoCompletion ac = (AutoCompletion) searchFragment.searchResults.getAdapter().getItem(position);
                    // A null item skips navigation and is not added to recent searches.
                    if (ac != null) {
                        Filter filter = new Filter(ac.getType(), ac.getText(), ac.getCriterion());
                        searchFragment.getMainActivity().getNewAnalytics().search(ac.getType(), ac.getText());
                        WineResultsFragment frag = WineResultsFragment.newInstance(filter);
                        if (MainApplication.Device.isTablet()) {
                            searchFragment.pushToParent(frag);
                        } else {
                            searchFragment.pushFragment(frag);
                        }
                        RecentSearchesManager.getInstance().add(ac);
                    }
                    break;
            }
        }
    }
