/*
 * Builds the Explore screen of list cards and sends each card tap either to the paywall overlay or
 * to a pushed fragment, depending on subscription. onCreateView starts two async fetches, the
 * latest wine update and the Top 100 list names. Their callbacks fill latest, recentlyAdded,
 * top100 and top100Archive, which later click handlers read. Saved-search cards set savedSearch
 * and start a WineAPI search with this fragment as receiver, and onRequestSucceeded picks the
 * results fragment to push and then clears savedSearch and wineList. Lock overlays are redrawn by
 * unlockCards on start, resume, back-stack change and back press, so they follow the current
 * subscription state.
 */
package com.pridatra.wineratings.wine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.constants.Tab;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.user.SessionService;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.filter.Filter;
import com.pridatra.wineratings.wine.picks.BlueChipFragment;
import com.pridatra.wineratings.wine.picks.WineUpdate;
import com.pridatra.wineratings.wine.picks.top100.Top100Fragment;
import com.pridatra.wineratings.wine.results.WineResults;
import com.pridatra.wineratings.wine.results.WineResultsFragment;
import com.pridatra.wineratings.wine.search.SearchFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ExploreFragment extends ContentFragment implements Receiver<WineResults>, FragmentManager.OnBackStackChangedListener {

    /**
     * Card labels, also sent to analytics and, for the saved-search cards, passed to
     * WineAPI.wineSearch as the search name. RECENTLY_ADDED doubles as the SharedPreferences key
     * for the last long-form update date.
     */
    private static final String EDITORS_LISTS = "Editors' Lists";
    private static final String RECENTLY_ADDED = "Recently Added";
    private static final String TOP_100 = "Top 100 Wines of 2015";
    private static final String NEWEST_PICKS = "Newest Picks";
    private static final String BLUE_CHIP = "Blue-Chip Collectibles";
    private static final String CALIFORNIA = "California";
    private static final String FRANCE = "France";
    private static final String ITALY = "Italy";
    private static final String REDS_20_OR_LESS = "Reds $20 or Less (90+ Points)";
    private static final String WHITES_20_OR_LESS = "Whites $20 or Less (90+ Points)";
    private static final String VALUE_SPARKLERS = "Value Sparklers for Special Occasions";
    private static final String CLASSIC_WINES = "Classic Wines (95-100 Points)";
    private static final String EXTREME_VALUES = "Extreme Values: $12 or Less (85+ Points)";

    /**
     * View references set in onCreateView. unlockCards and lock dereference exploreView, so they
     * must not run before the view is inflated.
     */
    View exploreView;
    TextView recentDate;
    EditText searchInput;
    LinearLayout searchView;

    /**
     * Starts as the plain label and becomes the label plus a short date once the latest update is
     * parsed. The recently-added card uses it as its filter value.
     */
    private String recentlyAdded = RECENTLY_ADDED;
    /**
     * Replaced by the first name from getListOfTop100s. onRequestSucceeded compares wineList's
     * name to it to decide whether to open Top100Fragment.
     */
    private String top100 = TOP_100;

    Boolean searching = false;

    int recyclerPosition = 1;

    /**
     * Context for the pending search, read by onRequestSucceeded: a non-null savedSearch takes
     * priority over wineList.
     */
    String savedSearch = null;
    WineList wineList = null;

    /**
     * Stays null until updateRecentlyAdded's callback receives a non-null update.
     */
    WineUpdate latest = null;
    /**
     * Seeded from SharedPreferences in onCreateView, so the last known date shows before the
     * network answers.
     */
    String recentDateText = "";

    /**
     * Lock overlays and lock icons, shown or hidden as one group by lock and unlockCards together
     * with the search icon.
     */
    int[] locks = {R.id.lock1, R.id.lock2, R.id.lock3, R.id.lock4, R.id.lock5, R.id.lock6, R.id.lock7, R.id.lock8, R.id.lock9};
    int[] lockImages = {R.id.lock_image_1, R.id.lock_image_2, R.id.lock_image_3, R.id.lock_image_4};
    int searchIcon = R.id.search_icon;

    /**
     * Filled in place by updateTop100, which clears it and copies in the fetched names, and passed
     * to Top100Archive.newInstance when the Top 100 card is tapped.
     */
    ArrayList<String> top100Archive = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes lock visibility when the fragment becomes visible again, for example after
        // subscribing elsewhere.
        unlockCards();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so the register and unregister calls stay
        // paired.
        SessionService.getInstance().register(this);
        unlockCards();
    }

    @Override
    public void onPause() {
        super.onPause();
        SessionService.getInstance().unregister(this);
    }

    @Override
    public void onBackStackChanged() {
        unlockCards();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Added again when the view is next created.
        getMainActivity().getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        exploreView = inflater.inflate(R.layout.fragment_explore, null);

        recentDate = exploreView.findViewById(R.id.recently_added_date);
        recentDateText = MainApplication.getSharedPreferences().getString(RECENTLY_ADDED, "");

        // Lets onBackStackChanged redraw the locks when the user pops back to this screen.
        getMainActivity().getSupportFragmentManager().addOnBackStackChangedListener(this);
        // The fetches are asynchronous: their callbacks update fields and the date view later,
        // while unlockCards runs at once on the freshly inflated view.
        updateTop100();
        updateRecentlyAdded();
        updateFavorites();
        unlockCards();

        searchInput = exploreView.findViewById(R.id.search_input);
        searchView = exploreView.findViewById(R.id.search_bar);

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Non-subscribers get the paywall overlay instead of search.
                if (!MainApplication.isSubscribed()) {
                    getMainActivity().showOverlay(MainApplication.showPaywall());
                } else {
                    // On phones, search replaces the main fragment container. On tablets, it goes
                    // into a child placeholder inside this screen.
                    if (!MainApplication.Device.isTablet()) {
                        fadeFragment(R.id.fragment, new SearchFragment());
                    } else if (MainApplication.Device.isTablet()) {
                        getChildFragmentManager().beginTransaction().replace(R.id.search_placeholder_fragment, new SearchFragment()).commit();
                    }
                }
            }
        });

        exploreView.findViewById(R.id.recently_added).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainApplication.isSubscribed()) {
                    getMainActivity().showOverlay(MainApplication.showPaywall());
                } else {
                    try {
                        Filter filter;

                        getMainActivity().getNewAnalytics().exploreList(RECENTLY_ADDED);
                        // If latest has not arrived yet, this dereference throws, and the catch
                        // shows the connection toast instead of opening the list.
                        filter = new Filter("DATE", recentlyAdded, latest.getCriterion());
                        filter.setCategoryDisplay("WINE LIST");
                        openWithFilter(filter);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "No Internet Connection. We\u2019re sorry, this feature requires an active Internet connection. Please double-check your network and try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        exploreView.findViewById(R.id.top_100).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This card checks only connectivity, not subscription.
                if (MainApplication.Device.hasInternet()) {
                    pushFragment(Top100Archive.newInstance(top100Archive));
                } else {
                    Toast.makeText(getContext(), "No Internet Connection. We\u2019re sorry, this feature requires an active Internet connection. Please double-check your network and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        exploreView.findViewById(R.id.classic_wines).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainApplication.isSubscribed()) {
                    getMainActivity().showOverlay(MainApplication.showPaywall());
                } else {
                    openSavedSearch(CLASSIC_WINES);
                }
            }
        });

        // The region cards rely on loadBlueChip for the subscription check.
        exploreView.findViewById(R.id.california).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBlueChip(CALIFORNIA);
            }
        });

        exploreView.findViewById(R.id.france).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBlueChip(FRANCE);
            }
        });

        exploreView.findViewById(R.id.italy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBlueChip(ITALY);
            }
        });

        exploreView.findViewById(R.id.reds_20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSavedSearch(REDS_20_OR_LESS);
            }
        });

        exploreView.findViewById(R.id.reds_20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSavedSearch(REDS_20_OR_LESS);
            }
        });

        // These saved-search cards rely on openSavedSearch for the paywall check.
        exploreView.findViewById(R.id.extreme_values).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSavedSearch(EXTREME_VALUES);
            }
        });

        exploreView.findViewById(R.id.whites_20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSavedSearch(WHITES_20_OR_LESS);
            }
        });

        exploreView.findViewById(R.id.value_sparklers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSavedSearch(VALUE_SPARKLERS);
            }
        });

        return exploreView;
    }

    /**
     * Advances recyclerPosition and wraps to 0 once it reaches count. With count 3 it goes 1, 2,
     * 3, 0.
     */
    private void movePosition(int count) {
        if (recyclerPosition < count) {
            recyclerPosition++;
        } else {
            recyclerPosition = 0;
        }
    }

    /**
     * Subscribers have every lock view hidden and the normal search icon. Everyone else goes
     * through lock.
     */
    public void unlockCards() {
        if (MainApplication.isSubscribed()) {
            for (int i = 0; i < locks.length; i++) {
                exploreView.findViewById(locks[i]).setVisibility(View.GONE);
            }

            for (int i = 0; i < lockImages.length; i++) {
                exploreView.findViewById(lockImages[i]).setVisibility(View.GONE);
            }

            ImageView imageView = (ImageView) exploreView.findViewById(searchIcon);
            imageView.setImageResource(R.drawable.ic_search_grey600_18dp);
        } else {
            lock();
        }

    }

    /**
     * Makes every lock overlay and icon visible and swaps the search icon for a lock.
     */
    private void lock() {
        for (int i = 0; i < locks.length; i++) {
            exploreView.findViewById(locks[i]).setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < lockImages.length; i++) {
            exploreView.findViewById(lockImages[i]).setVisibility(View.VISIBLE);
        }

        ImageView imageView = (ImageView) exploreView.findViewById(searchIcon);
        imageView.setImageResource(R.drawable.ic_lock_18dp);
    }

    /**
     * Subscribers get BlueChipFragment for the region, everyone else the paywall overlay.
     */
    void loadBlueChip(String region) {
        if (!MainApplication.isSubscribed()) {
            getMainActivity().showOverlay(MainApplication.showPaywall());
        } else {
            pushFragment(BlueChipFragment.newInstance(region));
        }
    }

    /**
     * The update's yyyy-MM-dd date becomes a MM/dd/yyyy suffix on recentlyAdded and a "MMMM dd,
     * yyyy" text for the date view, and that long form is cached in SharedPreferences for the next
     * launch. A null update or a failed request changes nothing.
     */
    void updateRecentlyAdded() {
        WineAPI.getInstance().getLatestWineUpdate(new Receiver<WineUpdate>() {
            @Override
            public void onRequestSucceeded(WineUpdate wineUpdate) {
                if (wineUpdate != null) {
                    latest = wineUpdate;

                    try {
                        SimpleDateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        // Parsing and formatting both use UTC, so the shown calendar day does not
                        // shift with the device's time zone.
                        isoDate.setTimeZone(TimeZone.getTimeZone("UTC"));

                        Date UTCdate = isoDate.parse(latest.getDate());

                        SimpleDateFormat simpleDate = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                        simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));

                        recentlyAdded = RECENTLY_ADDED + " (" + simpleDate.format(UTCdate) + ")";

                        SimpleDateFormat longDate = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                        longDate.setTimeZone(TimeZone.getTimeZone("UTC"));

                        recentDateText = longDate.format(UTCdate);
                        recentDate.setText(recentDateText);

                        MainApplication.getSharedPreferences().edit().putString(RECENTLY_ADDED, recentDateText).apply();

                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.e("date", MainApplication.getSharedPreferences().getString(RECENTLY_ADDED, ""));
                        recentDate.setText(recentDateText);
                        recentlyAdded = RECENTLY_ADDED;
                    }
                }
            }

            @Override
            public void onRequestFailed(int errorCode) {

            }
        });
        // Runs before the callback, showing the cached or previous date straight away.
        recentDate.setText(recentDateText);
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard opened by search and redraws the locks for the screen being returned
        // to.
        MainApplication.hideKeyboard(getView());
        unlockCards();
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Not focusable, so a tap fires the click listener that opens SearchFragment instead of
        // starting inline typing.
        searchInput.setFocusable(false);
        searchInput.setEnabled(true);
    }

    void updateTop100() {
        WineAPI.getInstance().getListOfTop100s(new Receiver<List<String>>() {

            @Override
            public void onRequestSucceeded(List<String> top100s) {
                // Only a non-empty list changes state, and its first entry is treated as the
                // current Top 100.
                if (top100s != null) {
                    if (top100s.size() > 0) {
                        top100 = top100s.get(0);

                        top100Archive.clear();
                        top100Archive.addAll(top100s);
                    }
                }
            }

            @Override
            public void onRequestFailed(int errorCode) {

            }
        });
    }

    void updateFavorites() {
        WineListService.getInstance().checkFavorites();
    }

    @Override
    public void onRequestSucceeded(WineResults results) {

        // Saved searches open a plain results screen. A wine list whose name matches top100 gets
        // its results attached and opens in Top100Fragment.
        if (savedSearch != null) {
            pushFragment(WineResultsFragment.newInstance(results, savedSearch, false));
        } else {
            if (wineList != null) {
                if (!wineList.getName().equals(top100)) {
                    pushFragment(WineResultsFragment.newInstance(results, wineList, false));
                } else {
                    wineList.setResults(results.getResults());
                    pushFragment(Top100Fragment.newInstance(wineList));
                }
            }
        }
        // Cleared after each response, so the next response is routed by whatever the next tap
        // sets.
        savedSearch = null;
        wineList = null;
    }

    @Override
    public void onRequestFailed(int code) {
        // Every failure code gets the same connection toast.
        Toast.makeText(getContext(), "No Internet Connection. We\u2019re sorry, this feature requires an active Internet connection. Please double-check your network and try again.", Toast.LENGTH_LONG).show();
    }

    void openWithFilter(Filter filter) {
        pushFragment(WineResultsFragment.newInstance(filter));
    }

    void openSavedSearch(String search) {
        if (!MainApplication.isSubscribed()) {
            getMainActivity().showOverlay(MainApplication.showPaywall());
        } else {
            // Stored so onRequestSucceeded routes the response as a saved search.
            savedSearch = search;

            getMainActivity().getNewAnalytics().exploreList(search);

            // Final copy for the anonymous Runnable, holding the name at tap time even if
            // savedSearch is cleared or overwritten before the call runs.
            final String ss = savedSearch;

            Runnable action = new Runnable() {
                @Override
                public void run() {
                    // Default Criteria and Sort (score descending), first page, with this fragment
                    // receiving the results.
                    WineAPI.getInstance().wineSearch(ExploreFragment.this, ss, new Criteria(), new Sort(), 1);
                }
            };

            WineAPI.getInstance().makeApiCall(action, this);
        }
    }

    @Override
    public String getActionBarTitle() {
        // The title comes from the shared Tab lookup for the Explore tab.
        return Tab.getTitle("Explore");
    }
}
