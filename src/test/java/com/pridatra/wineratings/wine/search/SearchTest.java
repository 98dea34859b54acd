/*
 * Robolectric tests drive the search screen through AppDriver and WineScreens and check what the
 * list adapter, the activity title and the current screen show. Each test starts from a fresh
 * launch with tab 2 shown and a subscription placed before search opens. Each test then types
 * text, presses the search key or taps rows and buttons. Every action is followed by
 * AppDriver.settle before anything is read back.
 */
package com.pridatra.wineratings.wine.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.DataArchiver;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.wine.WineDetailsFragment;
import com.pridatra.wineratings.wine.WineScreens;
import com.pridatra.wineratings.wine.picks.recently_viewed.RecentlyViewedFragment;
import com.pridatra.wineratings.wine.results.WineResultsFragment;
import com.pridatra.wineratings.wine.search.recent_searches.RecentSearchesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen that the Explore tab's search bar opens for subscribers.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity activity;
    private SearchFragment search;

    @Before
    public void openSearch() {
        activity = AppDriver.launch();
        AppDriver.showTab(activity, 2);
        // Must come before openSearch, so that the search screen under test is the one a
        // subscriber gets.
        AppDriver.subscribe(activity);
        search = WineScreens.openSearch(activity);
    }

    @After
    public void clearPurchases() {
        // testPurchases is a static list in the billing stub, so without this a purchase placed in
        // one test would still be owned in the next.
        BillingClient.testPurchases.clear();
    }

    /**
     * Looked up on each call rather than kept, so it reads the current view of whatever fragment
     * search points to, including after search is reassigned.
     */
    private ListView list() {
        return search.getView().findViewById(R.id.wine_results);
    }

    private void type(String text) {
        ((EditText) search.getView().findViewById(R.id.search_input)).setText(text);
        // Settling after setText lets the suggestions for the new text reach the list before a
        // test reads it.
        AppDriver.settle();
    }

    private WineResultsFragment pressSearch(String text) {
        type(text);
        ((EditText) search.getView().findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.settle();
        // The cast throws ClassCastException, failing the test, if the search key did not open a
        // results screen.
        return (WineResultsFragment) activity.getCurrentScreen();
    }

    @Test
    public void typingSuggestsAndTheTypeBoxesNarrowTheSuggestions() {
        type("pin");
        // The first row echoes the typed text with type Text, and suggestions follow as name and
        // type pairs; the message shows the whole list text on failure.
        assertTrue(WineScreens.text(list()), WineScreens.text(list()).startsWith("pin | Text | Pinot Meunier | Grape | Pinot Noir | Grape | Pinot Noir Dundee Hills | Wine | "));
        assertEquals(7, list().getAdapter().getCount());

        ((CheckBox) search.getView().findViewById(R.id.filter_grape)).setChecked(true);
        AppDriver.settle();
        assertEquals("pin | Text | Pinot Meunier | Grape | Pinot Noir | Grape | ", WineScreens.text(list()));
    }

    @Test
    public void theLoadingRowFetchesTheNextPageOfSuggestions() {
        type("a");
        // 11 rows are 10 suggestions plus a trailing loading row at index 10, whose item is null.
        assertEquals(11, list().getAdapter().getCount());
        assertNull(list().getAdapter().getItem(10));

        // Selecting the loading row triggers the next page: 20 suggestions plus a new loading row
        // make 21, and index 10 now holds a real suggestion.
        list().setSelection(10);
        AppDriver.settle();
        assertEquals(21, list().getAdapter().getCount());
        assertTrue(list().getAdapter().getItem(10) instanceof AutoCompletion);
    }

    @Test
    public void aSuggestionOpensItsResults() {
        type("pin");
        // Position 1 is the first suggestion after the typed-text row, Pinot Meunier, so the
        // results carry a grape chip rather than a text chip.
        list().performItemClick(list().getChildAt(1), 1, 0);
        AppDriver.settle();

        WineResultsFragment results = (WineResultsFragment) activity.getCurrentScreen();
        assertEquals("Results (1)", activity.getTitle().toString());
        assertEquals("grape | Pinot Meunier | ", WineScreens.chips(results));
        assertEquals("93 | Maison Perrault Brut Champagne, $55", WineScreens.rows(results).get(0));
    }

    @Test
    public void searchKeyOpensTextResultsKeptInRecentSearchesAcrossARestart() {
        WineResultsFragment results = pressSearch("barolo");
        assertEquals("Results (2)", activity.getTitle().toString());
        assertEquals("text | barolo | ", WineScreens.chips(results));

        activity.onBackPressed();
        AppDriver.settle();
        // Empty text swaps suggestions for the Recent Searches header, with its Clear button,
        // followed by the stored searches.
        type("");
        assertTrue(WineScreens.text(list()).startsWith("Recent Searches | Clear | barolo | Text | "));

        // What the next start reads back.
        final Object[] stored = new Object[1];
        // Reads the same archive key that a restart loads; the one-element array lets the
        // anonymous receiver hand the value out, since it can only capture a final local.
        DataArchiver.getInstance().retrieveData(new Receiver<Object>() {
            @Override public void onRequestSucceeded(Object data) { stored[0] = data; }
            @Override public void onRequestFailed(int code) { }
        }, "recent_searches");
        // Settle before reading stored[0], as the receiver may be called later rather than during
        // retrieveData.
        AppDriver.settle();
        List<AutoCompletion> kept = ((RecentSearchesManager.AutoCompletionList) stored[0]).getList();
        assertEquals("barolo", kept.get(0).getText());
    }

    @Test
    public void clearEmptiesRecentSearchesOnlyAfterConfirm() {
        pressSearch("merlot");
        activity.onBackPressed();
        AppDriver.settle();
        type("");

        // Row 0 is the Recent Searches header that holds the Clear button.
        list().getChildAt(0).findViewById(R.id.clear_recent_searches).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear Recent Searches?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        // After cancelling, the header and the merlot row are still there, so the count stays
        // above 1.
        assertTrue(list().getAdapter().getCount() > 1);

        list().getChildAt(0).findViewById(R.id.clear_recent_searches).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Only the header row remains, and the manager itself holds no searches.
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(0, RecentSearchesManager.getInstance().getCount());
    }

    @Test
    public void browseAllOpensEveryWine() {
        search.getView().findViewById(R.id.browse_all).performClick();
        AppDriver.settle();

        WineResultsFragment results = (WineResultsFragment) activity.getCurrentScreen();
        assertEquals("Results (46)", activity.getTitle().toString());
        assertEquals("", WineScreens.chips(results));
        assertEquals("98 | Clos Belvoir Pauillac 2016, $180", WineScreens.rows(results).get(0));
    }

    @Test
    public void recentlyViewedListsTheWineOpenedEarlier() {
        WineResultsFragment results = pressSearch("barolo");
        // The wine in child 1 is the one later expected at the top of Recently Viewed.
        View row = ((RecyclerView) results.getView().findViewById(R.id.wine_results)).getChildAt(1);
        row.findViewById(R.id.raw).performClick();
        AppDriver.settle();
        assertTrue(activity.getCurrentScreen() instanceof WineDetailsFragment);
        // Three back presses leave the details screen and the screens behind it, so search is
        // opened anew and the search field is reassigned before use.
        for (int i = 0; i < 3; i++) {
            activity.onBackPressed();
            AppDriver.settle();
        }

        search = WineScreens.openSearch(activity);
        View recentlyViewed = search.getView().findViewById(R.id.recently_viewed);
        assertEquals(View.VISIBLE, recentlyViewed.getVisibility());
        recentlyViewed.performClick();
        AppDriver.settle();
        RecentlyViewedFragment viewed = (RecentlyViewedFragment) activity.getCurrentScreen();
        assertEquals("95 | Cascina Rovere Barolo 2019, $65", WineScreens.rows(viewed).get(0));
    }
}
