/*
 * Shows wine search results with sort tabs, applied-filter chips and a slide-up filter panel, and
 * opens the details of a chosen wine. A static factory packs the starting input into the fragment
 * arguments. onCreateView then calls initializeAdapter, which reuses an existing adapter, shows
 * results passed in, or starts a search whose answer comes back through onRequestSucceeded or
 * onRequestFailed. The criteria, sort, wineList and savedSearch fields are shared state: chip
 * taps, sort taps and the FilterFragment all change them and resend a page-1 search.
 * filterInProgress and sortInProgress mark a pending request. On tablets the details open in a
 * child pane; on phones they are pushed as a new fragment.
 */
package com.pridatra.wineratings.wine.results;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.Analytics;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.user.SessionService;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.Criteria;
import com.pridatra.wineratings.wine.Sort;
import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.WineDetailsFragment;
import com.pridatra.wineratings.wine.WineList;
import com.pridatra.wineratings.wine.WineListService;
import com.pridatra.wineratings.wine.filter.Filter;
import com.pridatra.wineratings.wine.filter.FilterFragment;
import com.pridatra.wineratings.wine.filter.FilterLinearLayout;
import com.pridatra.wineratings.wine.filter.FilterSelectedInterface;
import com.pridatra.wineratings.wine.search.recent_searches.RecentSearchesManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Receives its own search answers as a Receiver of WineResults, and filter selections from the
 * filter panel as its FilterSelectedInterface delegate.
 */
public class WineResultsFragment extends ContentFragment implements FilterSelectedInterface, Receiver<WineResults> {

    /**
     * Argument keys for the starting input. initializeAdapter checks them in a fixed order, so
     * FILTER wins over WINE_RESULTS, which wins over WINE_LIST and then SAVED_SEARCH.
     */
    public static final String FILTER = "filter";
    public static final String SAVED_SEARCH = "saved_search";
    public static final String WINE_LIST = "wine_list";
    public static final String WINE_RESULTS = "wine_results";

    /**
     * Flag keys: FOR_NOTES switches the title and sort requests to the notes list, FROM_PROFILE
     * changes the title and back behaviour, and EDITING is passed to the adapter.
     */
    public static final String FOR_NOTES = "for_notes";
    public static final String FROM_PROFILE = "from_profile";
    public static final String EDITING = "editing";

    /**
     * Controls whether setListHeader shows the saved search name as a first chip with no remove
     * control; two factories set it directly on the instance.
     */
    private boolean showSavedSearchAsFilter = true;

    private WineResults wineResults;
    private WineList wineList;
    private String savedSearch;
    private WineResultsRecyclerAdapter wineResultsAdapter;
    private RecyclerView wineResultsList;
    /**
     * Current filters and sort, sent with every search. initializeAdapter replaces them with the
     * ones carried in WineResults when results are passed in.
     */
    private Criteria criteria = new Criteria();
    private Sort sort = new Sort();

    private FilterFragment filterFragment = null;
    private View appliedFiltersView;
    private LinearLayout sortTabsView;
    private View wineResultsView;
    /**
     * Filter whose search is still pending. Each answer callback clears it, and inProgress()
     * reports it.
     */
    private Filter filterInProgress = null;
    private boolean sortInProgress = false;
    /**
     * True until the first answer arrives. search() does nothing until then, and the first answer
     * fills the list's sort mapping.
     */
    private boolean initialRequest = true;
    private boolean forNotes = false;
    private boolean fromProfile = false;
    private boolean editing = false;

    /**
     * Each factory stores only the values it is given, and onCreateView and initializeAdapter read
     * them back by key. An absent key keeps the field default; for example, no EDITING key leaves
     * editing false.
     */
    public static WineResultsFragment newInstance(WineResults wineResults, Boolean forNotes, Boolean fromProfile) {
        Bundle args = new Bundle();
        args.putSerializable(WINE_RESULTS, wineResults);
        args.putBoolean(FOR_NOTES, forNotes);
        args.putBoolean(FROM_PROFILE, fromProfile);
        WineResultsFragment fragment = new WineResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static WineResultsFragment newInstance(WineResults wineResults, Boolean forNotes, Boolean fromProfile, Boolean editing) {
        Bundle args = new Bundle();
        args.putSerializable(WINE_RESULTS, wineResults);
        args.putBoolean(FOR_NOTES, forNotes);
        args.putBoolean(FROM_PROFILE, fromProfile);
        args.putBoolean(EDITING, editing);
        WineResultsFragment fragment = new WineResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static WineResultsFragment newInstance(WineResults wineResults, String savedSearch, Boolean fromProfile) {
        Bundle args = new Bundle();
        args.putSerializable(WINE_RESULTS, wineResults);
        args.putString(SAVED_SEARCH, savedSearch);
        args.putBoolean(FROM_PROFILE, fromProfile);
        WineResultsFragment fragment = new WineResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static WineResultsFragment newInstance(WineResults wineResults, WineList wineList, Boolean fromProfile, Boolean editing) {
        Bundle args = new Bundle();
        args.putSerializable(WINE_RESULTS, wineResults);
        args.putSerializable(WINE_LIST, wineList);
        args.putBoolean(FROM_PROFILE, fromProfile);
        args.putBoolean(EDITING, editing);
        WineResultsFragment fragment = new WineResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static WineResultsFragment newInstance(WineResults wineResults, WineList wineList, Boolean fromProfile) {
        Bundle args = new Bundle();
        args.putSerializable(WINE_RESULTS, wineResults);
        args.putSerializable(WINE_LIST, wineList);
        args.putBoolean(FROM_PROFILE, fromProfile);
        WineResultsFragment fragment = new WineResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static WineResultsFragment newInstance(WineList wineList) {
        Bundle args = new Bundle();
        args.putSerializable(WINE_LIST, wineList);
        WineResultsFragment fragment = new WineResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static WineResultsFragment newInstance(Filter filter, String savedSearch, boolean showSavedSearchAsFilter) {
        Bundle args = new Bundle();
        args.putSerializable(FILTER, filter);
        args.putString(SAVED_SEARCH, savedSearch);
        WineResultsFragment fragment = new WineResultsFragment();
        fragment.setArguments(args);
        fragment.showSavedSearchAsFilter = showSavedSearchAsFilter;
        return fragment;
    }

    public static WineResultsFragment newInstance(String savedSearch, boolean showSavedSearchAsFilter) {
        Bundle args = new Bundle();
        args.putString(SAVED_SEARCH, savedSearch);
        WineResultsFragment fragment = new WineResultsFragment();
        fragment.setArguments(args);
        fragment.showSavedSearchAsFilter = showSavedSearchAsFilter;
        return fragment;
    }

    public static WineResultsFragment newInstance(Filter filter) {
        Bundle args = new Bundle();
        args.putSerializable(FILTER, filter);
        WineResultsFragment fragment = new WineResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static WineResultsFragment newInstance(Filter filter, Boolean forNotes){
        Bundle args = new Bundle();
        args.putSerializable(FILTER, filter);
        WineResultsFragment fragment = new WineResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static WineResultsFragment newInstance(WineResults wineResults){
        Bundle args = new Bundle();
        args.putSerializable(WINE_RESULTS, wineResults);
        WineResultsFragment fragment = new WineResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root gets no layout params from the container.
        wineResultsView = inflater.inflate(R.layout.fragment_wine_results, null);
        // Asks the activity to rebuild its menu so results_menu from onCreateOptionsMenu is added.
        getMainActivity().supportInvalidateOptionsMenu();
        appliedFiltersView = wineResultsView.findViewById(R.id.applied_filters);
        sortTabsView = wineResultsView.findViewById(R.id.sort_tabs);
        wineResultsList = wineResultsView.findViewById(R.id.wine_results);
        wineResultsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // A fresh start gets the default sort. This must come before initializeAdapter, which may
        // overwrite it from passed-in results or use it for the first search.
        if (savedInstanceState == null) {
            sort = new Sort(getDefaultSortType(), null);
        }
        try {
            // EDITING is only read when FROM_PROFILE is present. If getArguments() is null,
            // containsKey throws, and the catch lets the view still be built.
            if (getArguments().containsKey(FROM_PROFILE)) {
                fromProfile = getArguments().getBoolean(FROM_PROFILE);
                if (getArguments().containsKey(EDITING)) {
                    editing = getArguments().getBoolean(EDITING);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initializeAdapter();
        // Any exception while setting the title from the passed results is ignored, so the view is
        // still returned.
        try {
            if (getArguments().containsKey(WINE_RESULTS))
                setTitleForResults((WineResults) getArguments().getSerializable(WINE_RESULTS));
        } catch (Exception ignored) {
        }

        return wineResultsView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    /**
     * Picks a label in priority order: the saved search name, then the list name, then "category:
     * value" of the filter argument. For example, display "Region" and value "Napa" give "Region:
     * Napa". Returns null when none applies.
     */
    public String getSearchDetails() {
        if (savedSearch != null) {
            return savedSearch;
        } else if (wineList != null) {
            return wineList.getName();
        } else if (getArguments() != null && getArguments().get(FILTER) != null) {
            Filter filter = (Filter) getArguments().get(FILTER);
            if (filter != null) {
                return filter.getCategoryDisplay() + ": " + filter.getValue();
            }
        }
        return null;
    }

    /**
     * Wraps the search in a Runnable and hands it to WineAPI.makeApiCall with this fragment
     * instead of calling wineSearch directly. The answer arrives at receiver.
     */
    private void searchRunnable(final Receiver<WineResults> receiver, final WineList wineList, final String savedSearch, final Criteria criteria, final Sort sort, final int page) {
        Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                WineAPI.getInstance().wineSearch(receiver, wineList, savedSearch, criteria, sort, page);
            }
        };

        WineAPI.getInstance().makeApiCall(searchRunnable, this);
    }

    /**
     * The same wrapping for wine details. When a list is given, the list-aware wineDetails
     * overload is used.
     */
    private void wineDetailsRunnable(final Receiver<Wine> receiver, @Nullable final WineList wineList, final int wineId) {
        Runnable wineDetailsRunnable = new Runnable() {
            @Override
            public void run() {
                if (wineList != null) {
                    WineAPI.getInstance().wineDetails(receiver, wineList, wineId);
                } else {
                    WineAPI.getInstance().wineDetails(receiver, wineId);
                }
            }
        };

        WineAPI.getInstance().makeApiCall(wineDetailsRunnable, this);
    }

    /**
     * Fills the list from the first case that applies. An existing adapter, left over when only
     * the view was rebuilt, is just reattached. No arguments starts a default search; otherwise
     * the argument keys decide. Sort tabs are built after every branch.
     */
    protected void initializeAdapter() {
        if (wineResultsAdapter != null) {
            wineResultsList.setAdapter(wineResultsAdapter);
            setListHeader();
        } else if (getArguments() == null) {
            searchRunnable(this, wineList, savedSearch, criteria, sort, 1);
        } else if (getArguments().containsKey(FILTER)) {
            if (getArguments().containsKey(WINE_LIST)) {
                wineList = (WineList) getArguments().getSerializable(WINE_LIST);
            } else if (getArguments().containsKey(SAVED_SEARCH)) {
                savedSearch = getArguments().getString(SAVED_SEARCH);
            }

            // Criteria is still the empty default here, so applyFilter adds this filter and sends
            // the first search.
            Filter filter = (Filter) getArguments().getSerializable(FILTER);
            initializeHeader(filter);
            applyFilter(filter);
        } else if (getArguments().containsKey(WINE_RESULTS)) {
            WineResults wineResults = (WineResults) getArguments().getSerializable(WINE_RESULTS);
            criteria = wineResults.getCriteria();
            sort = wineResults.getSort();
            if (getArguments().containsKey(WINE_LIST)) {
                wineList = (WineList) getArguments().getSerializable(WINE_LIST);
            } else if (getArguments().containsKey(SAVED_SEARCH)) {
                savedSearch = getArguments().getString(SAVED_SEARCH);
            } else if (getArguments().containsKey(FOR_NOTES)) {
                forNotes = getArguments().getBoolean(FOR_NOTES);
            }
            // Shows the passed results exactly as if a request had just answered with them.
            onRequestSucceeded(wineResults);
        } else if (getArguments().containsKey(WINE_LIST)) {
            wineList = (WineList) getArguments().getSerializable(WINE_LIST);
            // This list search calls wineSearch without the makeApiCall wrapper that
            // searchRunnable adds.
            WineAPI.getInstance().wineSearch(this, wineList, null, criteria, sort, 1);
        } else if (getArguments().containsKey(SAVED_SEARCH)) {
            savedSearch = getArguments().getString(SAVED_SEARCH);
            searchRunnable(this, null, savedSearch, criteria, sort, 1);
        }


        // Runs after the branches so that usingCustomSort sees the restored wineList and the
        // custom tab is included.
        initializeSortTabs();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.results_menu, menu);
        if (MainApplication.Device.isTablet()) {
            Fragment wineFragment = getChildFragmentManager().findFragmentById(R.id.wine);
            if (wineFragment != null) wineFragment.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (MainApplication.Device.isTablet()) {
            Fragment wineFragment = getChildFragmentManager().findFragmentById(R.id.wine);
            if (wineFragment != null) {
                handled = wineFragment.onOptionsItemSelected(item);
            }
        }
        if (handled)
            return true;
        else if (item.getItemId() == R.id.action_options) {
            if (filterFragment != null)
                onBackPressed();
            else
                refineSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestSucceeded(WineResults payload) {

        // A null answer is logged with whatever context exists, for example "Error: " followed by
        // the list name, the saved search and the criteria text. It is then handled as a failure
        // with id 9, which is not the 401 case.
        if (payload == null) {
            String errorString = "Error: ";
            if (wineList != null) {
                errorString = errorString + wineList.getName();
            }

            if (savedSearch != null) {
                errorString = errorString + savedSearch;
            }
            if (criteria != null) {
                errorString = errorString + criteria.toString();
            }

            Crashlytics.logException(new Throwable(errorString));
            onRequestFailed(9);
        } else {
            // Zero results are reported with the pending filter's value. When no filter is
            // pending, the resulting exception is caught and ignored.
            try {
                if (payload.getResults().isEmpty()) {
                    getMainActivity().getNewAnalytics().zeroResults(filterInProgress.getValue());
                }
            } catch (Exception ignored) {
            }
            this.wineResults = payload;

            // Only ad-hoc searches, not lists or saved searches, are stored as the most recent
            // search.
            if (wineList == null && savedSearch == null) {
                RecentSearchesManager.getInstance().setMostRecentSearch(payload);
            }

            // On the first answer, the list's sort mapping records each wine id against its
            // position in that answer. For example, ids 7, 3 and 9 map to 0, 1 and 2.
            if (initialRequest) {
                initialRequest = false;
                if (wineList != null && wineList.getSort() != null) {
                    for (int i = 0; i < payload.getResults().size(); i++) {
                        wineList.getSort().getMapping().put(payload.getResults().get(i).getId(), i);
                    }
                }
            }

            // List sort types are applied on the device: results are reordered in place with a
            // WineListComparator built from the list's sort, ascending when the type is
            // WINE_LIST_ASC.
            if (sort != null && (sort.getType() == Sort.Type.WINE_LIST_ASC || sort.getType() == Sort.Type.WINE_LIST_DESC)) {
                Collections.sort(wineResults.getResults(), new WineListComparator(wineList.getSort(), sort.getType() == Sort.Type.WINE_LIST_ASC));
            }

            // The first answer creates the adapter with its click handler; later answers only swap
            // in the new results.
            if (wineResultsAdapter == null) {
                wineResultsAdapter = new WineResultsRecyclerAdapter(getContext(), payload, forNotes, editing, new WineResultsRecyclerAdapter.OnItemClickListener() {
                    // A tap hides the keyboard, records the wine as recently viewed, highlights
                    // it, opens its details, closes an open filter panel and logs a screen view.
                    @Override public void onItemClick(Wine wine) {
                        MainApplication.hideKeyboard(wineResultsView);
                        WineListService.getInstance().getRecentlyViewed().add(wine);
                        wineResultsAdapter.setSelectedWine(wine);
                        wineResultsAdapter.notifyDataSetChanged();

                        loadWineFragment(wine);
                        if (filterFragment != null) {
                            onBackPressed();
                        }
                        getMainActivity().getNewAnalytics().screenView(wine.getWineName(), "wine_details");
                    }
                });

                if (wineList != null) {
                    wineResultsAdapter.setWineList(wineList);
                } else if (savedSearch != null) {
                    wineResultsAdapter.setSavedSearch(savedSearch);
                }
                // The new adapter gets its list or saved search context before receiving the first
                // results through its own onRequestSucceeded.
                wineResultsAdapter.onRequestSucceeded(wineResults);
            } else {
                wineResultsAdapter.setWineResults(wineResults);
            }

            // The adapter is set again after every answer, which also covers a view rebuilt after
            // the adapter was made.
            wineResultsList.setAdapter(wineResultsAdapter);

            // Rebuilds the title and chips from the new results.
            setListHeader();

            sortInProgress = false;
            searchInProgress(false);
            // On tablets, the first result's details are fetched for the side pane. A count of 0
            // skips this step.
            if (MainApplication.Device.isTablet() && payload.getCount() > 0) {
                TabletWineReceiver tabletReceiver = new TabletWineReceiver();
                if (wineList != null) {
                    wineDetailsRunnable(tabletReceiver, wineList, wineResults.getResults().get(0).getId());
                } else {
                    wineDetailsRunnable(tabletReceiver, null, wineResults.getResults().get(0).getId());
                }
            }

            // Ends the pending filter. An open filter panel is closed when the answer offers no
            // further filters; otherwise it is refreshed with the new state.
            if (filterInProgress != null) filterInProgress = null;
            if (filterFragment != null) {
                if (payload.getAvailableFilters().keySet().size() == 0) {
                    onBackPressed();
                } else {
                    filterFragment.setResults(wineResults, wineList, criteria, sort, savedSearch);
                }
            }
        }
    }

    /**
     * Receives details fetched for the tablet pane and shows them. A failed fetch leaves the pane
     * unchanged.
     */
    class TabletWineReceiver implements Receiver<Wine> {

        @Override
        public void onRequestSucceeded(Wine payload) {
            loadWineFragment(payload);
        }

        @Override
        public void onRequestFailed(int id) {
        }
    }

    @Override
    public void onRequestFailed(int id) {
        searchInProgress(false);

        if (filterFragment != null) {
            filterFragment.searchInProgress(false);
        }

        if (filterInProgress != null) filterInProgress = null;
        sortInProgress = false;
        try {
            if (id == HttpURLConnection.HTTP_UNAUTHORIZED) {
                SessionService.getInstance().invalidate();
                MainApplication.getSharedPreferences().edit().putBoolean("subscriber_access", false).apply();
            }
            Toast.makeText(getContext(), "No Internet Connection. We\u2019re sorry, this feature requires an active Internet connection. Please double-check your network and try again.", Toast.LENGTH_SHORT).show();
            getMainActivity().onBackPressed();
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tablets replace the child pane, committing even after state has been saved, and highlight
     * the wine. Phones push a full details screen.
     */
    public void loadWineFragment(Wine wine) {
        if (MainApplication.Device.isTablet()) {
            WineDetailsFragment wineDetailsFragment = WineDetailsFragment.newInstance(wine, wineList);
            getChildFragmentManager().beginTransaction().replace(R.id.wine, wineDetailsFragment).commitAllowingStateLoss();
            wineResultsAdapter.setSelectedWine(wine);
            wineResultsAdapter.notifyDataSetChanged();
        } else {
            pushFragment(WineDetailsFragment.newInstance(wine, wineList));
        }
    }

    @Override
    public boolean onBackPressed() {
        if (filterFragment != null) {
            getChildFragmentManager().popBackStack();
            filterFragment = null;
            return true;
        } else if (fromProfile) {
            getMainActivity().setProfileActionBar();
        }
        return false;
    }

    /**
     * True only when a list is open and that list carries its own sort, which adds the leading
     * custom tab.
     */
    public boolean usingCustomSort() {
        return wineList != null && wineList.getSort() != null;
    }

    /**
     * Builds one tab per option in the order custom list sort, Rating, Name, Vintage, Price; the
     * custom tab exists only when usingCustomSort() is true. It selects the tab for the current
     * sort type. For example, with a custom sort and VINTAGE_DESC, index 3 ("Vintage") is
     * selected; without a custom sort it is index 2.
     */
    public void initializeSortTabs() {
        LayoutInflater inflater;
        try {
            inflater = getActivity().getLayoutInflater();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }

        boolean hasCustomSort = usingCustomSort();
        List<String> options = new ArrayList<>();
        if (hasCustomSort) {
            options.add(wineList.getSort().getName());
        }
        options.addAll(Arrays.asList("Rating", "Name", "Vintage", "Price"));

        for (int i = 0; i < options.size(); i++) {
            View tab = getActivity().getLayoutInflater().inflate(R.layout.sort_tab, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            lp.weight = 1;
            tab.setLayoutParams(lp);

            TextView sort_text = tab.findViewById(R.id.sort_text);
            sort_text.setText(options.get(i));
            // Guards against a null sort taken from passed-in results before switching on its
            // type.
            if (sort == null) sort = new Sort(getDefaultSortType(), null);
            switch (sort.getType()) {
                case WINE_LIST_ASC:
                case WINE_LIST_DESC:
                    if (hasCustomSort && i == 0) tab.setSelected(true);
                    break;
                case SCORE_DESC:
                case SCORE_ASC:
                    if (i == (hasCustomSort ? 1 : 0)) tab.setSelected(true);
                    break;
                case WINE_ASC:
                case WINE_DESC:
                    if (i == (hasCustomSort ? 2 : 1)) tab.setSelected(true);
                    break;
                case VINTAGE_DESC:
                case VINTAGE_ASC:
                    if (i == (hasCustomSort ? 3 : 2)) tab.setSelected(true);
                    break;
                case PRICE_ASC:
                case PRICE_DESC:
                    if (i == (hasCustomSort ? 4 : 3)) tab.setSelected(true);
                    break;
                default:
                    break;
            }

            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchInProgress(true);
                    // indexOfChild counts over all children of sortTabsView, which matches the
                    // options index when these tabs are its only children.
                    int index = sortTabsView.indexOfChild(view);
                    Sort.Type sortType = getDefaultSortType();
                    if (usingCustomSort()) {
                        // The custom list sort tab is re-sorted locally instead of requesting new results
                        if (index == 0) {
                            // Tapping the list tab while the default type is active switches to
                            // the type returned by flip(); any other current type returns to the
                            // default. Calling onRequestSucceeded with the existing results then
                            // reapplies the comparator without a request.
                            if (sort.getType() == getDefaultSortType()) {
                                sortType = sort.getType().flip();
                            } else {
                                sortType = getDefaultSortType();
                            }

                            sort = new Sort(sortType, null);
                            onRequestSucceeded(wineResults);

                            sortTabsView.dispatchSetSelected(false);
                            view.setSelected(true);
                            Log.d("Sort", sortType.toString());
                            return;
                        } else {
                            // Shifts the index past the custom tab so that 0 means Rating in both
                            // layouts.
                            index--;
                        }
                    }
                    // Each tab toggles. The first tap picks its starting direction (score and
                    // vintage descending, name and price ascending), and a tap while that
                    // direction is active reverses it. For example, SCORE_DESC plus a tap on
                    // Rating gives SCORE_ASC. An index outside 0 to 3 keeps the default type.
                    switch (index) {
                        case 0:
                            if (sort.getType() == Sort.Type.SCORE_DESC) {
                                sortType = Sort.Type.SCORE_ASC;
                            } else {
                                sortType = Sort.Type.SCORE_DESC;
                            }
                            break;
                        case 1:
                            if (sort.getType() == Sort.Type.WINE_ASC) {
                                sortType = Sort.Type.WINE_DESC;
                            } else {
                                sortType = Sort.Type.WINE_ASC;
                            }
                            break;
                        case 2:
                            if (sort.getType() == Sort.Type.VINTAGE_DESC) {
                                sortType = Sort.Type.VINTAGE_ASC;
                            } else {
                                sortType = Sort.Type.VINTAGE_DESC;
                            }
                            break;
                        case 3:
                            if (sort.getType() == Sort.Type.PRICE_ASC) {
                                sortType = Sort.Type.PRICE_DESC;
                            } else {
                                sortType = Sort.Type.PRICE_ASC;
                            }
                            break;
                    }

                    // This event is recorded before it is known whether the server accepts the
                    // type.
                    getMainActivity().getNewAnalytics().sort("type", sortType.toString());

                    // A new request is made only for sort types the server listed in
                    // availableSorts, using the value it supplied. Otherwise the sort and the
                    // selected tab stay unchanged and the spinner is hidden again.
                    if (wineResults != null && wineResults.getAvailableSorts().keySet().contains(sortType.toString())) {
                        sort = new Sort(sortType, wineResults.getAvailableSorts().get(sortType.toString()));
                        sortInProgress = true;
                        // Notes results are reloaded through getListWithNotes with the new sort.
                        // Other results repeat the current search, using the criteria from the
                        // last answer.
                        if (forNotes) {
                            Runnable searchRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    WineAPI.getInstance().getListWithNotes(WineResultsFragment.this, true, true, sort, 1);
                                }
                            };
                            WineAPI.getInstance().makeApiCall(searchRunnable, WineResultsFragment.this);
                        } else {
                            searchRunnable(WineResultsFragment.this, wineList, savedSearch, wineResults.getCriteria(), sort, 1);
                        }

                        // The highlight moves to the tapped tab only once the request has been
                        // sent.
                        sortTabsView.dispatchSetSelected(false);
                        view.setSelected(true);
                    } else {
                        searchInProgress(false);
                    }

                    Analytics.selectSort(sortType.toString());
                }
            });

            sortTabsView.addView(tab);
        }
    }

    /**
     * Adds the starting filter's chip before any results arrive; setListHeader later clears and
     * rebuilds all chips. Range values are shown with " to ", so "90..95" becomes "90 to 95", and
     * underscores in the category become spaces.
     */
    public void initializeHeader(Filter filter) {
        LayoutInflater inflater;
        try {
            inflater = getActivity().getLayoutInflater();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }

        FilterLinearLayout header = wineResultsView.findViewById(R.id.filters_holder);
        View applied_filter = getActivity().getLayoutInflater().inflate(R.layout.applied_filter, null);
        ((TextView) applied_filter.findViewById(R.id.filter_text)).setText(filter.getValue().replace("..", " to "));
        ((TextView) applied_filter.findViewById(R.id.filter_type)).setText(filter.getCategoryDisplay().replace("_", " "));
        // The list pseudo-filter, matched here on getCategory, shows as "List" with no remove icon
        // or divider.
        if (filter.getCategory().equals("WINE LIST")) {
            ((TextView) applied_filter.findViewById(R.id.filter_type)).setText("List");
            applied_filter.findViewById(R.id.remove_filter).setVisibility(View.GONE);
            applied_filter.findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            ((ImageView) applied_filter.findViewById(R.id.remove_filter)).setColorFilter(Color.WHITE);
        }
        applied_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap looks up the chip's filter. Only if the latest results still use it is the
                // filter sent to applyFilter, which toggles it off.
                Filter filter = ((FilterLinearLayout) view.getParent()).getFilter(view);
                if (filter != null) {
                    if (wineResults != null && wineResults.getCriteria() != null && wineResults.getCriteria().getFilters().contains(filter) && !filter.getCategory().equals("WINE LIST")) {
                        searchInProgress(true);
                        applyFilter(filter);
                    }
                }
            }
        });

        header.addView(applied_filter, filter);
    }

    /**
     * Rebuilds the title and all chips from wineResults, so it expects results to be set. It
     * clears the holder first, so repeated calls do not stack chips.
     */
    public void setListHeader() {
        LayoutInflater inflater;
        try {
            inflater = getActivity().getLayoutInflater();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        setTitleForResults(wineResults);

        FilterLinearLayout header = wineResultsView.findViewById(R.id.filters_holder);
        header.removeAllViews();

        // Chips are built when the results carry a filter list or a list is open. The saved search
        // chip comes first when showSavedSearchAsFilter allows it.
        if ((wineResults.getCriteria() != null && wineResults.getCriteria().getFilters() != null) || wineList != null) {
            List<Filter> filters = wineResults.getCriteria() != null ? wineResults.getCriteria().getFilters() : null;
            if (savedSearch != null && showSavedSearchAsFilter) {
                // The saved search is shown as a "WINE LIST" filter, so getViewForAppliedFilter
                // renders it without a remove control and ignores taps on it.
                Filter savedSearchFilter = new Filter("WINE LIST", savedSearch, "");
                header.addView(getViewForAppliedFilter(savedSearchFilter), savedSearchFilter);
            }

            int num = filters != null ? filters.size() : 0;

            if (num > 0) {
                for (int i = 0; i < num; i++) {
                    Filter filter = filters.get(i);
                    header.addView(getViewForAppliedFilter(filter), filter);
                }
            }
        }
    }

    /**
     * Builds one chip the same way as initializeHeader, but matches the list pseudo-filter on
     * getCategoryDisplay. Tapping any other chip sends its filter to applyFilter, which toggles it
     * off when criteria holds it.
     */
    public View getViewForAppliedFilter(Filter filter) {
        View applied_filter = getActivity().getLayoutInflater().inflate(R.layout.applied_filter, null);

        ((TextView) applied_filter.findViewById(R.id.filter_text)).setText(filter.getValue().replace("..", " to "));
        ((TextView) applied_filter.findViewById(R.id.filter_type)).setText(filter.getCategoryDisplay().replace("_", " "));
        if (filter.getCategoryDisplay().equals("WINE LIST")) {
            ((TextView) applied_filter.findViewById(R.id.filter_type)).setText("List");
            applied_filter.findViewById(R.id.remove_filter).setVisibility(View.GONE);
            applied_filter.findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            ((ImageView) applied_filter.findViewById(R.id.remove_filter)).setColorFilter(Color.WHITE);
        }
        applied_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Filter filter = ((FilterLinearLayout) view.getParent()).getFilter(view);
                if (filter != null && !filter.getCategoryDisplay().equals("WINE LIST")) {
                    searchInProgress(true);
                    applyFilter(filter);
                }
            }
        });

        return applied_filter;
    }

    /**
     * Opens the filter panel as a child fragment over R.id.filter with slide animations. It is
     * added to the back stack so that onBackPressed can pop it. The panel is given the current
     * results, list, criteria, sort and saved search, and reports selections back through
     * applyFilter.
     */
    public void refineSearch() {
        if (wineResults != null && wineResults.getAvailableFilters().size() > 0) {
            filterFragment = FilterFragment.newInstance(wineResults, wineList, criteria, sort, savedSearch);
            filterFragment.setFilterSelectedDelegate(this);

            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up, 0, 0, R.anim.slide_down).add(R.id.filter, filterFragment).addToBackStack(null).commit();
        } else {
            // With no results or no available filters, only a toast is shown and filterFragment
            // stays null.
            Toast.makeText(MainApplication.getContext(), "No filters available for this search", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fades the progress spinner in or out. It is hidden after each answer, failure or rejected
     * sort tap.
     */
    public void searchInProgress(boolean status) {
        if (status) {
            wineResultsView.findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);
            wineResultsView.findViewById(R.id.progress_spinner).startAnimation(AnimationUtils.loadAnimation(MainApplication.getContext(), R.anim.quick_fade_in));
        } else {
            wineResultsView.findViewById(R.id.progress_spinner).startAnimation(AnimationUtils.loadAnimation(MainApplication.getContext(), R.anim.quick_fade_out));
            wineResultsView.findViewById(R.id.progress_spinner).setVisibility(View.GONE);
        }
    }

    @Override
    public void applyFilter(Filter filter) {
        searchInProgress(true);

        if (filterFragment != null) {
            filterFragment.searchInProgress(true);
        }

        // An already applied filter is toggled off, otherwise it is added
        if (criteria != null) {
            if (criteria.getFilters().contains(filter)) {
                criteria.removeFilter(filter);
                Analytics.removeFilter(filter.getCategoryDisplay(), filter.getValue());
            } else {
                criteria.addFilter(filter);
                Analytics.filter(filter.getCategoryDisplay(), filter.getValue());
            }
        } else {
            // When criteria is null, the filter becomes the only one in a new Criteria.
            criteria = new Criteria(filter);
        }

        if (filterFragment != null) {
            filterFragment.setResults(wineResults, wineList, criteria, sort, savedSearch);
        }

        searchRunnable(this, wineList, savedSearch, criteria, sort, 1);

        filterInProgress = filter;

    }

    /**
     * Resends the current search from page 1, but only after the first answer has come in.
     */
    public void search() {
        if (!initialRequest) {
            searchRunnable(this, wineList, savedSearch, criteria, sort, 1);
        }
    }

    @Override
    public boolean inProgress() {
        return filterInProgress != null || sortInProgress;
    }

    /**
     * Lists use the adapter's item count, such as "Results (12)"; if that throws, for example
     * before the adapter exists, the list name is used instead. Notes get a fixed title, and other
     * searches show the results' total count.
     */
    public void setTitleForResults(WineResults results) {
        if (wineList != null) {
            try {
                setActionBarTitle("Results (" + wineResultsAdapter.getItemCount() + ")");
            } catch (Exception e) {
                setActionBarTitle(wineList.getName());
            }
        } else if (forNotes) {
            setActionBarTitle("My Notes and Ratings");
        } else {
            setActionBarTitle("Results (" + results.getCount() + ")");
        }
    }

    public void setActionBarTitle(String title) {
        getMainActivity().setTitle(title);
    }

    /**
     * Lists with their own sort start in list order, ascending; everything else starts by score,
     * highest first.
     */
    public Sort.Type getDefaultSortType() {
        if (usingCustomSort()) {
            return Sort.Type.WINE_LIST_ASC;
        } else {
            return Sort.Type.SCORE_DESC;
        }
    }

    @Override
    public String getActionBarTitle() {
        try {
            if (fromProfile) {
                if (wineList != null) return wineList.getName();
                else return "My Notes and Ratings";
            } else {
                if (wineResults != null) return "Results (" + wineResults.getCount() + ")";
                else return "Searching..";
            }
        } catch (Exception e) {
        }
        return "";
    }

    public View getAppliedFiltersView() {
        return appliedFiltersView;
    }

    public LinearLayout getSortTabsView() {
        return sortTabsView;
    }

    public WineResultsRecyclerAdapter getWineResultsAdapter() {
        return wineResultsAdapter;
    }
}
