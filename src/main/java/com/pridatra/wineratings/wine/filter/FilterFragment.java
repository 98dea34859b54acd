/*
 * Shows a filter screen with a tab list of filter categories beside the filters of the selected
 * category, built from a WineResults, and hands the filter the user picks to a
 * FilterSelectedInterface delegate. State arrives through the arguments bundle from newInstance,
 * read in onCreateView, or later through setResults; updateNav then rebuilds the tabs and the
 * visible list. The Vintage tab is always present, and its filters come from a separate vintage
 * search that updateNav starts each time. The "See all" row starts a search whose response arrives
 * in this fragment's own Receiver methods, and the spinner is hidden when that response or
 * setResults arrives.
 */
package com.pridatra.wineratings.wine.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.StringHelper;
import com.pridatra.wineratings.service.Analytics;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.Criteria;
import com.pridatra.wineratings.wine.Sort;
import com.pridatra.wineratings.wine.WineList;
import com.pridatra.wineratings.wine.results.WineResults;

import java.util.List;

public class FilterFragment extends ContentFragment implements Receiver<WineResults> {

    private WineResults results;
    private Criteria criteria;
    private WineList wineList;
    private Sort sort;
    private String savedSearch;

    /**
     * Name of the selected tab; updateNav reselects it when it is still present, and it is passed
     * to analytics and to the "See all" search.
     */
    private String lastTab = null;

    private ListView filterList;
    private ListView filterNav;
    private View filterView;

    private FilterAdapter filterAdapter;
    private FilterNavAdapter filterNavAdapter;
    private FilterSelectedInterface filterSelectedDelegate;

    private static final String WINE_LIST = "wine_list";
    private static final String CRITERIA = "criteria";
    private static final String SORT = "sort";
    private static final String WINE_RESULTS = "wine_results";
    private static final String SAVED_SEARCH = "saved_search";

    private static final String VINTAGE = "Vintage";

    /**
     * Filled only when updateNav's vintage search responds; until then the Vintage tab shows an
     * empty list.
     */
    private FilterGroup vintageFilter;

    /**
     * Packs the state into the arguments bundle, which onCreateView reads back; every value must
     * be Serializable.
     */
    public static FilterFragment newInstance(WineResults wineResults, WineList wineList, Criteria criteria, Sort sort, String savedSearch) {
        Bundle b = new Bundle();
        b.putSerializable(WINE_LIST, wineList);
        b.putSerializable(CRITERIA, criteria);
        b.putSerializable(SORT, sort);
        b.putString(SAVED_SEARCH, savedSearch);
        b.putSerializable(WINE_RESULTS, wineResults);
        FilterFragment f = new FilterFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * The holder class is loaded on the first call, which creates the single shared instance. That
     * instance has no arguments bundle, so it gets its data through setResults.
     */
    public static FilterFragment getInstance() {
        return Holder.filterFragment;
    }

    private static class Holder {
        private static final FilterFragment filterFragment = new FilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        filterView = inflater.inflate(R.layout.fragment_filter, null);

        filterView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContentFragment) getParentFragment()).onBackPressed();
            }
        });

        try {
            // Without arguments, getArguments() is null and the first read throws; the exception
            // is caught, so fields set earlier by setResults are kept.
            results = (WineResults) getArguments().getSerializable(WINE_RESULTS);
            wineList = (WineList) getArguments().getSerializable(WINE_LIST);
            criteria = (Criteria) getArguments().getSerializable(CRITERIA);
            sort = (Sort) getArguments().getSerializable(SORT);
            savedSearch = getArguments().getString(SAVED_SEARCH);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        FilterSelectedInterface fsi = getFilterSelectedDelegate();

        // Shows the spinner at once if the delegate reports a search already running.
        if (fsi != null) {
            if (fsi.inProgress()) {
                searchInProgress(true);
            }
        }

        filterList = filterView.findViewById(R.id.filter_list);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The "See all" row, matching FilterAdapter's type-1 test, requests every filter
                // of the current tab. The response goes to onRequestSucceeded here.
                if (position == 10 && filterAdapter.getCount() == 11) {
                    WineAPI.getInstance().wineSearch(FilterFragment.this, wineList, savedSearch, results.getCriteria(), results.getSort(), 1, lastTab);
                    searchInProgress(true);
                } else {
                    Filter f = (Filter) filterAdapter.getItem(position);
                    getMainActivity().getNewAnalytics().filter(lastTab, f.getDescription());
                    FilterSelectedInterface fsi = getFilterSelectedDelegate();
                    // "WINE LIST" filters are never applied, and a filter whose count is not below
                    // the total cannot narrow the results: with 120 results, a filter counting 120
                    // is ignored.
                    if (fsi != null && !f.getCategory().equals("WINE LIST")) {
                        if (f.getCount() < results.getCount()) {
                            fsi.applyFilter(f);
                        }
                    }
                }
            }
        });

        filterNav = filterView.findViewById(R.id.filter_nav);
        filterNav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds the list for the tapped tab, from the results' available filters or
                // from the cached vintage group.
                lastTab = (String) parent.getItemAtPosition(position);
                if (lastTab.equals(VINTAGE)) {
                    filterAdapter = new FilterAdapter(vintageFilter);
                    filterList.setAdapter(filterAdapter);
                } else {
                    filterAdapter = new FilterAdapter(new FilterGroup(lastTab, results.getAvailableFilters().get(lastTab), results.getCount()));
                    filterList.setAdapter(filterAdapter);
                }
                Analytics.filterCategory(lastTab);
            }
        });

        updateNav();

        return filterView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Analytics.screenView("Filter", lastTab);
    }

    public WineResults getResults() {
        return results;
    }

    /**
     * Replaces all state, rebuilds the tabs and hides the spinner. updateNav and searchInProgress
     * use views set in onCreateView, so the view must already exist.
     */
    public void setResults(WineResults results, WineList wineList, Criteria criteria, Sort sort, String savedSearch) {
        this.results = results;
        this.criteria = criteria;
        this.sort = sort;
        this.wineList = wineList;
        this.savedSearch = savedSearch;

        updateNav();

        searchInProgress(false);
    }

    public FilterSelectedInterface getFilterSelectedDelegate() {
        return filterSelectedDelegate;
    }

    public void setFilterSelectedDelegate(FilterSelectedInterface filterSelectedDelegate) {
        this.filterSelectedDelegate = filterSelectedDelegate;
    }

    /**
     * Does nothing when the results have no group names or an empty list.
     */
    void updateNav() {
        List<String> groups = results.getFilterGroupNames();
        if (groups != null) {
            if (groups.size() > 0) {
                // vintage should be the last option always
                if (!groups.contains(VINTAGE)) {
                    // Appends to the list returned by getFilterGroupNames, which is the same list
                    // the nav adapter then displays.
                    groups.add(VINTAGE);
                }

                // Update Tabs
                if (filterNavAdapter == null) {
                    filterNavAdapter = new FilterNavAdapter(groups);
                } else {
                    filterNavAdapter.setTabs(groups);
                }

                // Set Adapter if not already
                if (filterNav.getAdapter() == null) {
                    filterNav.setAdapter(filterNavAdapter);
                }

                // find previously viewed or default to first item
                int index = 0;
                // Picks the index of lastTab, or 0 when it is null or gone; with tabs Region,
                // Color, Vintage and lastTab "Color", index is 1.
                for (int i = 0; i < groups.size(); i++)
                    if (groups.get(i).equals(lastTab))
                        index = i;

                // refresh the vintage category
                WineAPI.getInstance().wineSearch(new Receiver<WineResults>() {
                    @Override
                    public void onRequestSucceeded(WineResults results) {
                        vintageFilter = new FilterGroup(VINTAGE, results.getAvailableFilters().get(VINTAGE), results.getCount());
                    }

                    @Override
                    public void onRequestFailed(int errorCode) {

                    }
                }, wineList, savedSearch, criteria, sort, 1, "vintage");

                // Set default or previous position
                filterNav.setItemChecked(index, true);

                // show filter page
                lastTab = groups.get(index);
                if (lastTab.equals(VINTAGE)) {
                    filterAdapter = new FilterAdapter(vintageFilter);
                    filterList.setAdapter(filterAdapter);
                } else {
                    filterAdapter = new FilterAdapter(new FilterGroup(lastTab, results.getAvailableFilters().get(lastTab), results.getCount()));
                    filterList.setAdapter(filterAdapter);
                }
            }
        }
    }

    /**
     * Uses filterView, so it may only run after onCreateView.
     */
    public void searchInProgress(boolean inProgress) {
        if (inProgress) {
            filterView.findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);
        } else {
            filterView.findViewById(R.id.progress_spinner).setVisibility(View.GONE);
        }
    }

    /**
     * Response to the "See all" search: shows the first group returned, with its own result count.
     * With no groups the list is left unchanged.
     */
    @Override
    public void onRequestSucceeded(WineResults data) {
        if (data.getFilterGroupNames().size() > 0) {
            String filterCategory = data.getFilterGroupNames().get(0);
            FilterGroup filterGroup = new FilterGroup(filterCategory, data.getAvailableFilters().get(filterCategory), data.getCount());
            filterAdapter = new FilterAdapter(filterGroup);
            filterList.setAdapter(filterAdapter);
        }

        searchInProgress(false);
    }

    @Override
    public void onRequestFailed(int errorCode) {
        searchInProgress(false);
    }

    /**
     * Only stores the criteria; the next updateNav uses them for the vintage search.
     */
    public void updateCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    /**
     * Tab labels for the category list; underscores become spaces before
     * StringHelper.capitalizeString is applied.
     */
    class FilterNavAdapter extends BaseAdapter {

        List<String> tabs;

        public FilterNavAdapter(List<String> tabs) {
            this.tabs = tabs;
        }

        public void setTabs(List<String> tabs) {
            this.tabs = tabs;
            // Notifies the list so it redraws with the new tabs.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Object getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.filter_tab, null);
                viewHolder.name = convertView.findViewById(R.id.filter_tab_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String tab = (String) getItem(position);

            viewHolder.name.setText(StringHelper.capitalizeString(tab.replaceAll("_", " ")));

            return convertView;
        }

        class ViewHolder {
            TextView name;
        }
    }
}
