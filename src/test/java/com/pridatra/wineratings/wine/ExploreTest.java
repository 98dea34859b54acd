/*
 * Tests the Explore tab against the stub. Each test launches the app, shows the tab through
 * AppDriver.showTab, and where needed subscribes through AppDriver.subscribe. They then check the
 * lock views and open each kind of card: the Top 100 archive, recently added, a saved-search card
 * and a blue-chip region. Titles, filter chips and rows are read through the WineScreens helpers,
 * and purchases are cleared after each test so a subscription never carries over.
 */
package com.pridatra.wineratings.wine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.wine.picks.BlueChipFragment;
import com.pridatra.wineratings.wine.picks.top100.Top100Fragment;
import com.pridatra.wineratings.wine.results.WineResultsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Explore tab (pager index 2) and the lists its cards open.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    /**
     * The lock views checked on the Explore cards. The first test expects all of them VISIBLE
     * before subscribing and GONE after.
     */
    private static final int[] LOCKS = {R.id.lock1, R.id.lock2, R.id.lock3, R.id.lock4, R.id.lock5, R.id.lock6,
            R.id.lock7, R.id.lock8, R.id.lock9, R.id.lock_image_1, R.id.lock_image_2, R.id.lock_image_3, R.id.lock_image_4};

    /**
     * Set by each test's launch; explore and tap read it, so they can only be called after
     * AppDriver.launch.
     */
    private MainActivity activity;

    @After
    public void clearPurchases() {
        BillingClient.testPurchases.clear();
    }

    /**
     * Shows the tab again and returns its view each time, instead of holding on to a view.
     */
    private View explore() {
        return AppDriver.showTab(activity, 2).getView();
    }

    /**
     * Casts the current screen, so it only fits cards that open a WineResultsFragment; any other
     * card would throw ClassCastException.
     */
    private WineResultsFragment tap(int card) {
        explore().findViewById(card).performClick();
        AppDriver.settle();
        return (WineResultsFragment) activity.getCurrentScreen();
    }

    @Test
    public void showsLatestUpdateDateAndLocksCardsUntilPaid() {
        activity = AppDriver.launch();
        View explore = explore();

        // The stub's latest update date, written with the month name, a zero-padded day and the
        // year.
        assertEquals("May 06, 2025", ((TextView) explore.findViewById(R.id.recently_added_date)).getText().toString());
        for (int lock : LOCKS) assertEquals(View.VISIBLE, explore.findViewById(lock).getVisibility());

        AppDriver.subscribe(activity);
        // The explore view taken before subscribing is read again, so the locks must be hidden on
        // the views already shown.
        for (int lock : LOCKS) assertEquals(View.GONE, explore.findViewById(lock).getVisibility());
    }

    @Test
    public void top100ArchiveOpensAListInRankOrder() {
        activity = AppDriver.launch();
        explore().findViewById(R.id.top_100).performClick();
        AppDriver.settle();
        assertEquals("Top 100 Wines", activity.getTitle().toString());
        ListView names = activity.getCurrentScreen().getView().findViewById(R.id.archive_years);
        // WineScreens.text joins the rows with a separator and leaves one after the last. The
        // years run newest first.
        assertEquals("2024 | 2023 | 2022 | ", WineScreens.text(names));

        // Position 0 is the newest year, 2024, and its list becomes a Top100Fragment.
        names.performItemClick(names.getChildAt(0), 0, 0);
        AppDriver.settle();
        Top100Fragment list = (Top100Fragment) activity.getCurrentScreen();
        // The title counts the list's entries: 7 for this year.
        assertEquals("Results (7)", activity.getTitle().toString());
        assertEquals(Arrays.asList("94 | Larkspur Ridge Cabernet Sauvignon Napa Valley 2021, $85",
                "93 | Calder Creek Pinot Noir Russian River Valley 2021, $55",
                "93 | Maison Perrault Brut Champagne, $55"), WineScreens.rows(list).subList(0, 3));
        // Each rank label is the position plus one after a hash, so row 0 shows #1.
        for (int i = 0; i < 3; i++) {
            TextView rank = ((RecyclerView) list.getView().findViewById(R.id.wine_results)).getChildAt(i).findViewById(R.id.rank);
            assertEquals("#" + (i + 1), rank.getText().toString());
        }
    }

    @Test
    public void recentlyAddedListsTheWinesOfTheLatestUpdate() {
        activity = AppDriver.launch();
        AppDriver.showTab(activity, 2);
        AppDriver.subscribe(activity);
        WineResultsFragment results = tap(R.id.recently_added);

        assertEquals("Results (5)", activity.getTitle().toString());
        // The chips show the list type and the filter; the update date here is written
        // month/day/year.
        assertEquals("List | Recently Added (05/06/2025) | ", WineScreens.chips(results));
        assertEquals("92 | Calder Creek Chardonnay Sonoma Coast 2022, $38", WineScreens.rows(results).get(0));
    }

    @Test
    public void savedSearchCardShowsItsResults() {
        activity = AppDriver.launch();
        AppDriver.showTab(activity, 2);
        AppDriver.subscribe(activity);
        WineResultsFragment results = tap(R.id.classic_wines);

        assertEquals("Results (13)", activity.getTitle().toString());
        assertEquals("List | Classic Wines (95-100 Points) | ", WineScreens.chips(results));
        assertEquals("98 | Clos Belvoir Pauillac 2016, $180", WineScreens.rows(results).get(0));
        // Each row starts with its two-digit score, so parsing the first two characters checks
        // every result is 95 or more. The row text doubles as the failure message.
        for (String row : WineScreens.rows(results)) assertTrue(row, Integer.parseInt(row.substring(0, 2)) >= 95);
    }

    @Test
    public void blueChipRegionListsItsNamesAndOpensTheirSavedSearch() {
        activity = AppDriver.launch();
        AppDriver.showTab(activity, 2);
        AppDriver.subscribe(activity);
        explore().findViewById(R.id.france).performClick();
        AppDriver.settle();
        BlueChipFragment blueChip = (BlueChipFragment) activity.getCurrentScreen();
        assertEquals("France", activity.getTitle().toString());
        ListView names = blueChip.getView().findViewById(R.id.blue_chip_regions);
        // The blue-chip names are listed in this order, and position 0 is the first of them.
        assertEquals("Clos Belvoir | Domaine Marchand | Maison Perrault | ", WineScreens.text(names));

        names.performItemClick(names.getChildAt(0), 0, 0);
        AppDriver.settle();
        WineResultsFragment results = (WineResultsFragment) activity.getCurrentScreen();
        assertEquals("Results (3)", activity.getTitle().toString());
        assertEquals("List | Clos Belvoir | ", WineScreens.chips(results));
        // The whole list is compared, including the last row, which shows BT where the others show
        // a score.
        assertEquals(Arrays.asList("98 | Clos Belvoir Pauillac 2016, $180", "97 | Clos Belvoir Pauillac 2019, $160",
                "BT | Clos Belvoir Pauillac 2022, $170"), WineScreens.rows(results));
    }
}
