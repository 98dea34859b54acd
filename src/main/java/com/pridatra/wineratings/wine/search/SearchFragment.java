/*
 * Runs a search screen where one ListView shows either recent searches or autocomplete
 * suggestions, depending on whether the input holds text. Each edit, and each toggle of the four
 * type checkboxes, asks WineAPI for page 1 of suggestions with the checked types. The answer comes
 * back to this fragment as the Receiver in onRequestSucceeded. A row tap or the keyboard search
 * action from a subscribed user posts a ShowResultsRunnable, which reads searchResults to open a
 * results screen. currentSearchText is the shared state that decides which adapter, placeholder,
 * filter bar and clear button are visible.
 */
package com.pridatra.wineratings.wine.search;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.constants.Tab;
import com.pridatra.wineratings.service.Analytics;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.picks.recently_viewed.RecentlyViewedFragment;
import com.pridatra.wineratings.wine.picks.recently_viewed.RecentlyViewedManager;
import com.pridatra.wineratings.wine.results.WineResultsFragment;
import com.pridatra.wineratings.wine.search.recent_searches.RecentSearchesAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends ContentFragment implements Receiver<AutoCompleteResults> {

    private EditText searchInput;
    private View searchView;

    /**
     * Holds the last text seen by the watcher. It starts empty, so the first non-empty edit always
     * counts as a change. onCreateView and onViewStateRestored also read it to pick the adapter
     * and visibility after the view is rebuilt.
     */
    String currentSearchText = "";
    /**
     * Package-private because ShowResultsRunnable reads its current adapter and rows. It holds
     * either recentSearchesAdapter or autoCompleteAdapter.
     */
    ListView searchResults;

    private RecentSearchesAdapter recentSearchesAdapter = new RecentSearchesAdapter(getActivity());
    /**
     * Created in onCreateView only while still null, so the same adapter and its results survive
     * view recreation for as long as this fragment instance lives.
     */
    private AutoCompleteAdapter autoCompleteAdapter;

    View placeholder;
    private View scan;
    private View searchClear;
    private CheckBox wineryFilter;
    private CheckBox wineNameFilter;
    private CheckBox regionFilter;
    private CheckBox grapeFilter;
    private View acFilters;

    /**
     * Adds a type name for each checked box, in the fixed order winery, wine, region, grape. For
     * example, winery and grape checked gives {"winery", "grape"}, and nothing checked gives an
     * empty array. The null checks let it run before the boxes are bound.
     */
    private String[] getFilterTypes() {
        List<String> types = new ArrayList<>();
        if (wineryFilter != null && wineryFilter.isChecked()) {
            types.add("winery");
        }
        if(wineNameFilter != null && wineNameFilter.isChecked()) {
            types.add("wine");
        }
        if(regionFilter != null && regionFilter.isChecked()) {
            types.add("region");
        }
        if(grapeFilter != null && grapeFilter.isChecked()) {
            types.add("grape");
        }
        return types.toArray(new String[types.size()]);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        searchView = inflater.inflate(R.layout.fragment_search, null);
        // One listener is shared by all four checkboxes. Any toggle re-requests page 1 for the
        // current text with the new type set, even when the text is empty.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                autoCompleteRunnable(SearchFragment.this, currentSearchText, 1, getFilterTypes());
            }
        };

        ((ImageView)searchView.findViewById(R.id.search_icon)).setImageResource(R.drawable.ic_search_grey600_18dp);

        // Hides the placeholder once there are two or more recent searches. onViewStateRestored
        // uses the matching "< 2" test.
        if (recentSearchesAdapter.getCount() > 1) {
            searchView.findViewById(R.id.placeholder).setVisibility(View.GONE);
        }

        // Must follow inflation, since buttonsSetup looks up its buttons through searchView.
        buttonsSetup();

        searchInput = searchView.findViewById(R.id.search_input);
        placeholder = searchView.findViewById(R.id.placeholder);
        acFilters = searchView.findViewById(R.id.ac_filters);
        wineryFilter = acFilters.findViewById(R.id.filter_winery);
        wineryFilter.setOnCheckedChangeListener(listener);
        wineNameFilter = acFilters.findViewById(R.id.filter_wine_name);
        wineNameFilter.setOnCheckedChangeListener(listener);
        regionFilter = acFilters.findViewById(R.id.filter_region);
        regionFilter.setOnCheckedChangeListener(listener);
        grapeFilter = acFilters.findViewById(R.id.filter_grape);
        grapeFilter.setOnCheckedChangeListener(listener);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the work when the text is unchanged, such as a restored value equal to
                // currentSearchText, so no duplicate request is sent.
                if (!currentSearchText.equals(s.toString())) {
                    currentSearchText = s.toString();
                    if (currentSearchText.length() > 0 && !currentSearchText.equals("")) {
                        searchView.findViewById(R.id.placeholder).setVisibility(View.GONE);
                        acFilters.setVisibility(View.VISIBLE);
                        searchClear.setVisibility(View.VISIBLE);
                        searchView.findViewById(R.id.buttons).setVisibility(View.GONE);
                        // Puts the new text on the results already shown and refreshes the list
                        // before the new request returns.
                        if (autoCompleteAdapter.results != null) {
                            autoCompleteAdapter.results.setText(currentSearchText);
                            autoCompleteAdapter.notifyDataSetChanged();
                        }
                        // Swaps to the suggestion list only when another adapter is attached, so
                        // each keystroke does not reset the list.
                        if (!searchResults.getAdapter().equals(autoCompleteAdapter)) {
                            searchResults.setAdapter(autoCompleteAdapter);
                        }
                        autoCompleteRunnable(SearchFragment.this, currentSearchText, 1, getFilterTypes());
                    } else {
                        searchView.findViewById(R.id.placeholder).setVisibility(View.VISIBLE);
                        searchView.findViewById(R.id.buttons).setVisibility(View.VISIBLE);
                        acFilters.setVisibility(View.GONE);
                        searchClear.setVisibility(View.GONE);
                        // Empty input returns to the recent searches list. The placeholder is
                        // shown just above and hidden again below when there are two or more
                        // entries.
                        searchResults.setAdapter(recentSearchesAdapter);
                        if (recentSearchesAdapter.getCount() > 1) {
                            searchView.findViewById(R.id.placeholder).setVisibility(View.GONE);
                        }
                    }
                } else if (currentSearchText.length() > 0) {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }
        });

        // Touching the search icon focuses the input and opens the keyboard. Returning true
        // consumes the touch.
        searchView.findViewById(R.id.search_icon).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchInput.requestFocus();
                MainApplication.showKeyboard(searchInput);
                return true;
            }
        });

        // Bound after the watcher is registered. The watcher only uses searchClear on later edits,
        // by which time it is set.
        searchClear = searchView.findViewById(R.id.clear_search);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes through afterTextChanged's empty branch, which restores the recent
                // searches view.
                searchInput.setText("");
            }
        });
        searchResults = searchView.findViewById(R.id.wine_results);
        searchResults.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the list has exactly one child and there is no text, the placeholder is
                // shown again after layout.
                if (searchResults.getChildCount() == 1 && currentSearchText.length() == 0) {
                    searchView.findViewById(R.id.placeholder).setVisibility(View.VISIBLE);
                }
            }
        });
        searchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                AutoCompletion ac;
                if (!MainApplication.isSubscribed()) {
                    ac = ((AutoCompletion) autoCompleteAdapter.getItem(pos));
                } else {
                    // Posting to a Handler defers the navigation to a later pass of the main
                    // thread's loop. ShowResultsRunnable reads the adapter and row at that point.
                    new Handler().post(new ShowResultsRunnable(SearchFragment.this, pos));
                    // Record an analytics event when the pick came from the recent searches list
                    if (searchResults.getAdapter() == recentSearchesAdapter) {
                        Analytics.recentSearch();
                    }
                }
                searchInput.clearFocus();
                MainApplication.hideKeyboard(searchInput);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the search action is handled and reported as consumed. Any other editor
                // action returns false, so the default handling still applies.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    MainApplication.hideKeyboard(searchInput);
                    // If not subscribed, grab first search suggestion and be done with it.
                    if (!MainApplication.isSubscribed()) {
                        AutoCompletion ac = (AutoCompletion) autoCompleteAdapter.getItem(0);
                        searchInput.clearFocus();
                        MainApplication.hideKeyboard(searchInput);
                    } else {
                        // IF subscribed user presses enter button, trigger search runnable
                        new Handler().post(new ShowResultsRunnable(SearchFragment.this, 0));
                    }
                    handled = true;
                }
                return handled;
            }
        });

        if (autoCompleteAdapter == null) {
            // Starts with empty text, no items and page values 0 and 0. Suggestions replace these
            // through onRequestSucceeded.
            autoCompleteAdapter = new AutoCompleteAdapter(new AutoCompleteResults("", getFilterTypes(), new ArrayList<>(), 0, 0));
        }

        // Re-attaches the adapter that matches the kept text when the view is rebuilt.
        if (currentSearchText.length() > 0) {
            searchResults.setAdapter(autoCompleteAdapter);
        } else {
            searchResults.setAdapter(recentSearchesAdapter);
        }
        return searchView;
    }

    /**
     * Wraps the autocomplete call in a Runnable and hands it to makeApiCall along with this
     * fragment. Results are delivered to the given receiver, here always this fragment.
     */
    private void autoCompleteRunnable(final Receiver<AutoCompleteResults> receiver, final String search, final int page, final String[] types) {
        Runnable autoCompleteRunnable = new Runnable() {
            @Override
            public void run() {
                WineAPI.getInstance().autoComplete(receiver, search, page, types);
            }
        };
        WineAPI.getInstance().makeApiCall(autoCompleteRunnable, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Focuses the input and opens the keyboard each time the view is created.
        searchInput.requestFocus();
        MainApplication.showKeyboard(searchInput);
    }

    @Override
    public String getActionBarTitle() {
        return Tab.getTitle("Search");
    }

    @Override
    public void onStart() {
        super.onStart();

        // The screen-view event is sent only while the page is visible.
        if (pageIsVisible()) {
            getMainActivity().getNewAnalytics().screenView("search", "search");
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the framework restores view state. It re-syncs the filter bar and placeholder
        // with currentSearchText.
        if (currentSearchText.length() > 0 && !currentSearchText.equals("")) {
            acFilters.setVisibility(View.VISIBLE);
            searchView.findViewById(R.id.placeholder).setVisibility(View.GONE);
        } else {
            acFilters.setVisibility(View.GONE);
            if (recentSearchesAdapter.getCount() < 2) {
                searchView.findViewById(R.id.placeholder).setVisibility(View.VISIBLE);
            }
        }
    }

    public void buttonsSetup() {
        // Shows the recently viewed button only when there are entries. Nothing here hides it
        // again.
        if (RecentlyViewedManager.getInstance().getCount() > 0) {
            searchView.findViewById(R.id.recently_viewed).setVisibility(View.VISIBLE);
        }

        searchView.findViewById(R.id.browse_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only subscribed users navigate, but the browse analytics event is logged for
                // every tap. Tablets push to the parent and phones push onto this fragment's own
                // stack.
                if (MainApplication.isSubscribed()) {
                    if (MainApplication.Device.isTablet()) {
                        pushToParent(new WineResultsFragment());
                        MainApplication.hideKeyboard(searchInput);
                    } else {
                        pushFragment(new WineResultsFragment());
                        MainApplication.hideKeyboard(searchInput);
                    }
                }
                Analytics.browse();
            }
        });
        searchView.findViewById(R.id.recently_viewed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.Device.isTablet()) {
                    pushToParent(RecentlyViewedFragment.newInstance(RecentlyViewedManager.getInstance().getList()));
                    MainApplication.hideKeyboard(searchInput);
                } else {
                    pushFragment(RecentlyViewedFragment.newInstance(RecentlyViewedManager.getInstance().getList()));
                    MainApplication.hideKeyboard(searchInput);
                }
            }
        });
    }
    @Override
    public void onRequestSucceeded(AutoCompleteResults results) {
        // Traced through the code: a response with next page 2 or no next page replaces the list
        // and scrolls to the top. A response with next page 3 or more goes to the adapter's own
        // onRequestSucceeded.
        if (results.hasNextPage() && results.getNextPage() > 2) {
            autoCompleteAdapter.onRequestSucceeded(results);
        } else {
            autoCompleteAdapter.setResults(results);
            searchResults.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onRequestFailed(int errorCode) {

    }
}
