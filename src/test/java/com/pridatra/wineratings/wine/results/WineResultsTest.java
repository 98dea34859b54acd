/*
 * Tests the wine results screen as a subscribed user reaches it through Search's Browse All or a
 * text search. It covers row text and score colour, paging as the list scrolls, the sort tabs, the
 * Refine filter panel, filter chips and opening a row's details. The activity title carries the
 * total result count, which tests read to see a search narrow or widen. One test sorts Wine
 * objects directly with WineListComparator, without any screen.
 */
package com.pridatra.wineratings.wine.results;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.WineDetailsFragment;
import com.pridatra.wineratings.wine.WineList;
import com.pridatra.wineratings.wine.WineScreens;
import com.pridatra.wineratings.wine.filter.FilterFragment;
import com.pridatra.wineratings.wine.search.SearchFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The results screen, reached through Search's Browse All (all wines, best score first).
 */
@RunWith(RobolectricTestRunner.class)
public class WineResultsTest {

    private MainActivity activity;

    @After
    public void clearPurchases() {
        BillingClient.testPurchases.clear();
    }

    private static RecyclerView list(WineResultsFragment results) {
        return results.getView().findViewById(R.id.wine_results);
    }

    @Test
    public void cardsShowScoreColourAndPriceAndTheNextPageLoadsNearTheEnd() {
        activity = AppDriver.launch();
        WineResultsFragment results = WineScreens.browseAll(activity);

        assertEquals("Results (46)", activity.getTitle().toString());
        // Each row reads "score | wine" as WineScreens.rows builds it from the laid-out row views.
        assertEquals("98 | Clos Belvoir Pauillac 2016, $180", WineScreens.rows(results).get(0));
        View score = list(results).getChildAt(0).findViewById(R.id.score_layout);
        // A red wine's score box is filled with the wine_red colour.
        assertEquals(ContextCompat.getColor(activity, R.color.wine_red), ((ColorDrawable) score.getBackground()).getColor());

        // Pages hold 10 wines: the rows shown are within the last nine of page 1, so page 2 follows.
        assertEquals(20, list(results).getAdapter().getItemCount());
        // Each scroll to the last loaded row must load more, so the count climbs 20, 30, 40, 46,
        // and the loop ends at 46.
        for (int loaded = 20; loaded < 46; ) {
            list(results).scrollToPosition(loaded - 1);
            AppDriver.settle();
            assertTrue(list(results).getAdapter().getItemCount() > loaded);
            loaded = list(results).getAdapter().getItemCount();
        }
        list(results).scrollToPosition(45);
        AppDriver.settle();
        assertEquals(46, list(results).getAdapter().getItemCount());
        List<String> rows = WineScreens.rows(results);
        // The last wine's score box shows BT rather than a number.
        assertEquals("BT | Clos Belvoir Pauillac 2022, $170", rows.get(rows.size() - 1));
        // Paging leaves the title's total unchanged.
        assertEquals("Results (46)", activity.getTitle().toString());
    }

    @Test
    public void sortTabsSortTheResultsAndASecondTapReverses() {
        activity = AppDriver.launch();
        WineResultsFragment results = WineScreens.browseAll(activity);
        ViewGroup tabs = results.getView().findViewById(R.id.sort_tabs);
        // Tab texts are joined with " | ", in the order Rating, Name, Vintage, Price; Rating is
        // selected by default.
        assertEquals("Rating | Name | Vintage | Price | ", WineScreens.text(tabs));
        assertTrue(tabs.getChildAt(0).isSelected());

        // Tab 3 is Price: the first tap puts the cheapest wine first and moves the selection.
        tabs.getChildAt(3).performClick();
        AppDriver.settle();
        assertEquals("88 | Quinta da Luz Vinho Verde 2023, $11", WineScreens.rows(results).get(0));
        assertTrue(tabs.getChildAt(3).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        // A second tap on the selected tab reverses the order, putting the most expensive wine
        // first.
        tabs.getChildAt(3).performClick();
        AppDriver.settle();
        assertEquals("96 | Domaine Marchand Chambertin Grand Cru 2017, $420", WineScreens.rows(results).get(0));
    }

    @Test
    public void refinePanelListsCountsAndAPickNarrowsTheSearch() {
        activity = AppDriver.launch();
        WineResultsFragment results = WineScreens.browseAll(activity);
        results.onOptionsItemSelected(new RoboMenuItem(R.id.action_options));
        AppDriver.settle();
        FilterFragment panel = (FilterFragment) results.getChildFragmentManager().findFragmentById(R.id.filter);
        ListView categories = panel.getView().findViewById(R.id.filter_nav);
        ListView values = panel.getView().findViewById(R.id.filter_list);
        assertEquals("Color", categories.getAdapter().getItem(0));
        assertEquals("Vintage", categories.getAdapter().getItem(categories.getAdapter().getCount() - 1));
        // Each value row shows its name followed by its result count.
        assertTrue(WineScreens.text(values).startsWith("Red | 31 results | White | 13 results | "));

        // Category 2 is Country. Picking United States, value row 1, narrows the results to 15 and
        // adds a Country chip.
        categories.performItemClick(categories.getChildAt(2), 2, 0);
        AppDriver.settle();
        assertTrue(WineScreens.text(values).startsWith("France | 15 results | United States | 15 results | "));
        values.performItemClick(values.getChildAt(1), 1, 0);
        AppDriver.settle();
        assertEquals("Results (15)", activity.getTitle().toString());
        assertEquals("Country | United States | ", WineScreens.chips(results));

        // A value that every result has narrows nothing, so it is not applied.
        values.performItemClick(values.getChildAt(0), 0, 0);
        AppDriver.settle();
        assertEquals("Country | United States | ", WineScreens.chips(results));

        // Category 3 is Region. It shows ten values plus a See all row at position 10, and tapping
        // that row expands the list to 15 entries.
        categories.performItemClick(categories.getChildAt(3), 3, 0);
        assertEquals(11, values.getAdapter().getCount());
        assertEquals("See all Region filters... | List all available Region filters | ", WineScreens.text(values.getAdapter().getView(10, null, values)));
        values.performItemClick(null, 10, 0);
        AppDriver.settle();
        assertEquals(15, values.getAdapter().getCount());

        panel.getView().findViewById(R.id.close_button).performClick();
        AppDriver.settle();
        // Closing the panel removes the filter fragment from the results screen's child fragment
        // manager.
        assertNull(results.getChildFragmentManager().findFragmentById(R.id.filter));
    }

    @Test
    public void tappingAChipRemovesItsFilter() {
        activity = AppDriver.launch();
        AppDriver.showTab(activity, 2);
        AppDriver.subscribe(activity);
        SearchFragment search = WineScreens.openSearch(activity);
        EditText input = search.getView().findViewById(R.id.search_input);
        input.setText("barolo");
        AppDriver.settle();
        // Typing barolo and sending the keyboard's search action runs a text search with 2
        // results.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.settle();
        WineResultsFragment results = (WineResultsFragment) activity.getCurrentScreen();
        assertEquals("Results (2)", activity.getTitle().toString());

        ((ViewGroup) results.getView().findViewById(R.id.filters_holder)).getChildAt(0).performClick();
        AppDriver.settle();
        assertEquals("Results (46)", activity.getTitle().toString());
        assertEquals("", WineScreens.chips(results));
    }

    @Test
    public void listOrderKeepsWinesWithoutARankInTheOrderTheyCame() {
        WineList.Sort rank = new WineList.Sort("Rank", true);
        // The mapping is keyed by wine id, and only id 3 gets a value.
        rank.getMapping().put(3, 0);
        List<Wine> wines = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            wines.add(new Wine());
            wines.get(id - 1).setId(id);
        }
        // Only wine 3 has a rank: the two without one come first in ascending order, as they came.
        Collections.sort(wines, new WineListComparator(rank, true));
        for (Wine wine : wines) ids.add(wine.getId());
        assertEquals(Arrays.asList(1, 2, 3), ids);
    }

    @Test
    public void aRowTapOpensTheWinesDetails() {
        activity = AppDriver.launch();
        WineResultsFragment results = WineScreens.browseAll(activity);
        // A row's tappable view is raw; tapping the top row opens Clos Belvoir's details.
        list(results).getChildAt(0).findViewById(R.id.raw).performClick();
        AppDriver.settle();

        WineDetailsFragment details = (WineDetailsFragment) activity.getCurrentScreen();
        // The screen's whole text is the assertion message, so a failure shows what was on screen.
        assertTrue(WineScreens.text(details.getView()), WineScreens.text(details.getView()).contains("Clos Belvoir"));
    }
}
