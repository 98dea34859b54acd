/*
 * Runs the vintage chart screens end to end in MainActivity. Before each test the vintage
 * singletons are reset, and after each one the test purchases are cleared. Tests open the tab, tap
 * flags and child rows, then read the header trail, grid rows, dots and chart cards, calling
 * AppDriver.settle after each action. Vintages.restart stands for a second start, which lets tests
 * check what persists: offline loading, viewed marks, the update dialog and a feed that failed on
 * the first run.
 */
package com.pridatra.wineratings.vintage_charts;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.subscription.SKU;
import com.pridatra.wineratings.subscription.SubscribeFragment;
import com.pridatra.wineratings.wine.results.WineResultsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vintage chart jobs from the start, on the Vintages tab, against the charts stub. A tall
 * screen lays out every row and card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VintageChartsTest {

    /**
     * Without this, a test could see regions or viewed marks left by an earlier test.
     */
    @Before
    public void newProcess() throws Exception {
        Vintages.newProcess();
    }

    /**
     * The subscription test adds a purchase; without clearing it, later tests would run as
     * subscribed.
     */
    @After
    public void clearPurchases() {
        BillingClient.testPurchases.clear();
    }

    /**
     * Reads the flag_text of each laid-out grid child in order. It sees only attached rows, not
     * every adapter item.
     */
    private static List<String> gridNames(MainActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView grid = Vintages.grid(activity);
        for (int i = 0; i < grid.getChildCount(); i++) names.add(((TextView) grid.getChildAt(i).findViewById(R.id.flag_text)).getText().toString());
        return names;
    }

    /**
     * Returns the visibility (VISIBLE, INVISIBLE or GONE) of one view inside a row or card. The
     * tests use it on the new-region dots.
     */
    private static int dot(View item, int id) {
        return item.findViewById(id).getVisibility();
    }

    @Test
    public void vintagesTabShowsTheTopRegionsWithFlagsAndNewDots() {
        MainActivity activity = Vintages.openTab();

        // The feed lists them alphabetically; United States goes first.
        assertEquals(List.of("United States", "France", "Italy"), gridNames(activity));
        View first = Vintages.grid(activity).getChildAt(0);
        // getCreatedFromResId gives the drawable resource the flag was built from, so the flag is
        // checked without comparing bitmaps.
        assertEquals(R.drawable.flag_united_states, shadowOf(((ImageView) first.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());
        // A region that was never opened shows its blue dot.
        assertEquals(View.VISIBLE, dot(first, R.id.blue_circle));
    }

    @Test
    public void theGridIsShownOfflineFromWhatWasStored() throws Exception {
        Vintages.openTab();
        // With no active network, the restarted app can only build the grid from what the first
        // start stored.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Vintages.restart();

        MainActivity activity = Vintages.openTab();

        assertEquals(List.of("United States", "France", "Italy"), gridNames(activity));
    }

    @Test
    public void aFirstRunWhoseFeedFailedLoadsItAtTheNextStart() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be put back before the restart.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The publish date of this first start has come in; the network drops before the feed.
        for (int i = 0; i < 500 && VintageChartManager.getInstance().getLastUpdatedArray() == null; i++) Thread.sleep(20);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.settle();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // restart clears lastUpdatedArray and asks for the date again, now with the network back,
        // so the feed has to load at this start.
        Vintages.restart();

        assertEquals(List.of("United States", "France", "Italy"), gridNames(Vintages.openTab()));
    }

    @Test
    public void flagsOpenChildRegionsThenChartCardsAndBackReturnsLevelByLevel() {
        MainActivity activity = Vintages.openTab();

        Vintages.tapFlag(activity, "United States");
        assertEquals("United States", Vintages.header(activity));
        Vintages.tapChild(activity, "California");
        assertEquals("United States, California", Vintages.header(activity));
        // Napa Valley Cabernet is a leaf, so its screen shows chart cards. Its header keeps only
        // the parent and the leaf, not the whole trail.
        Vintages.tapChild(activity, "Napa Valley Cabernet");
        assertEquals("California, Napa Valley Cabernet", Vintages.header(activity));

        View card = Vintages.card(activity, "2021");
        assertEquals("98", ((TextView) card.findViewById(R.id.rating)).getText().toString());
        TextView hold = card.findViewById(R.id.drinkability);
        assertEquals("Hold", hold.getText().toString());
        // Colors are compared as ints resolved from resources: a Hold vintage is yellow, and 2014
        // is green.
        assertEquals(activity.getResources().getColor(R.color.vintage_chart_yellow), hold.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.vintage_chart_green),
                ((TextView) Vintages.card(activity, "2014").findViewById(R.id.drinkability)).getCurrentTextColor());
        Spanned drinkOrHold = (Spanned) ((TextView) Vintages.card(activity, "2016").findViewById(R.id.drinkability)).getText();
        assertEquals("Drink / Hold", drinkOrHold.toString());
        // The mixed Drink / Hold text carries two foreground color spans instead of a single text
        // color.
        assertEquals(2, drinkOrHold.getSpans(0, drinkOrHold.length(), ForegroundColorSpan.class).length);

        assertEquals(View.GONE, card.findViewById(R.id.note_layout).getVisibility());
        // Cards start with the note hidden; the card is looked up again after the click rather
        // than reusing the old view reference.
        card.performClick();
        AppDriver.settle();
        View expanded = Vintages.card(activity, "2021");
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.note_layout).getVisibility());
        assertEquals("Classic year in Napa Valley Cabernet: best after more time in the cellar.",
                ((TextView) expanded.findViewById(R.id.note)).getText().toString());

        activity.onBackPressed();
        AppDriver.settle();
        assertEquals("United States, California", Vintages.header(activity));
        activity.onBackPressed();
        AppDriver.settle();
        assertEquals("United States", Vintages.header(activity));
        // Backing out of the last pushed level returns to the tab's own fragment, which was made
        // without arguments.
        activity.onBackPressed();
        AppDriver.settle();
        assertTrue(Vintages.shown(activity) instanceof VintageChartFragment);
        assertEquals(null, Vintages.shown(activity).getArguments());
    }

    @Test
    public void afterBackATapBuildsTheTrailFromTheLevelShown() {
        MainActivity activity = Vintages.openTab();
        Vintages.tapFlag(activity, "United States");
        Vintages.tapChild(activity, "California");
        activity.onBackPressed();
        AppDriver.settle();

        Vintages.tapChild(activity, "Oregon");
        assertEquals("United States, Oregon", Vintages.header(activity));
        // After backing from California to United States, the trail is built from the level shown:
        // two entries, United States and Oregon, not three with California left over.
        assertEquals(2, ((VintageChartFragment) Vintages.shown(activity)).regionList.size());

        activity.onBackPressed();
        AppDriver.settle();
        activity.onBackPressed();
        AppDriver.settle();
        // Two backs reach the grid, so a top flag starts a trail with one entry.
        Vintages.tapFlag(activity, "France");
        assertEquals("France", Vintages.header(activity));
        assertEquals(1, ((VintageChartFragment) Vintages.shown(activity)).regionList.size());
    }

    @Test
    public void viewedRegionsLoseTheirDotAndStaySoAfterARestart() throws Exception {
        MainActivity activity = Vintages.openTab();
        Vintages.tapFlag(activity, "United States");
        Vintages.tapChild(activity, "Oregon");
        // The restart comes without reopening the tab, so the marks checked next must be read back
        // from storage.
        Vintages.restart();

        activity = Vintages.openTab();
        // Child 0 is United States, opened before the restart, and its dot is INVISIBLE rather
        // than GONE. Child 1, France, was never opened and keeps its dot.
        assertEquals(View.INVISIBLE, dot(Vintages.grid(activity).getChildAt(0), R.id.blue_circle));
        assertEquals(View.VISIBLE, dot(Vintages.grid(activity).getChildAt(1), R.id.blue_circle));
        Vintages.tapFlag(activity, "United States");
        // Child rows use R.id.icon as their dot. Washington was never opened, so it keeps its dot.
        assertEquals(View.INVISIBLE, dot(Vintages.childRow(activity, "Oregon"), R.id.icon));
        assertEquals(View.VISIBLE, dot(Vintages.childRow(activity, "Washington"), R.id.icon));
    }

    @Test
    public void matchingWinesNeedASubscriptionThenOpenTheTrailsSavedSearch() {
        MainActivity activity = Vintages.openTab();
        Vintages.tapFlag(activity, "United States");
        Vintages.tapChild(activity, "Oregon");
        Vintages.card(activity, "2021").performClick();
        AppDriver.settle();

        // Without a subscription, the button opens SubscribeFragment in the overlay container
        // instead of results.
        Vintages.card(activity, "2021").findViewById(R.id.matching_wines).performClick();
        AppDriver.settle();
        SubscribeFragment paywall = (SubscribeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.overlay);
        // The nanoTime suffix makes each token unique, and the purchase is added before the
        // paywall's purchase button is clicked.
        BillingClient.testPurchases.add(new Purchase(SKU.DEFAULT, "tok-" + System.nanoTime(), System.currentTimeMillis(), true));
        paywall.getView().findViewById(R.id.purchase).performClick();
        AppDriver.settle();
        assertTrue(MainApplication.isSubscribed());

        // Once subscribed, the same button opens results. SAVED_SEARCH is the trail joined by an
        // underscore: United States and Oregon give United States_Oregon.
        Vintages.card(activity, "2021").findViewById(R.id.matching_wines).performClick();
        AppDriver.settle();
        WineResultsFragment results = (WineResultsFragment) Vintages.shown(activity);
        assertEquals("United States_Oregon", results.getArguments().getString(WineResultsFragment.SAVED_SEARCH));
        RecyclerView list = results.getView().findViewById(R.id.wine_results);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aboutOpensAboutVC() {
        MainActivity activity = Vintages.openTab();

        // more_info opens AboutVC, which sets the activity title.
        Vintages.view(activity, R.id.more_info).performClick();
        AppDriver.settle();

        assertTrue(Vintages.shown(activity) instanceof AboutVC);
        assertEquals("About Vintage Charts", activity.getTitle().toString());
    }

    @Test
    public void updatedDialogListsTheUpdatedRegionsAndOpensOne() throws Exception {
        // Opening Italy first marks it viewed, so the dialog shown later has to bring back its
        // dot.
        Vintages.tapFlag(Vintages.openTab(), "Italy");
        // What was stored came from an older publication than the stub's newest.
        MainApplication.getSharedPreferences().edit().putString("last_date", "2025-01-01 09:00:00").commit();
        Vintages.restart();
        MainActivity activity = Vintages.openTab();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vintage Charts Updated", shadowOf(dialog).getTitle().toString());
        // The dialog lists the updated regions in this order, so item 1 is Italy.
        assertEquals("France", shadowOf(dialog).getItems()[0].toString());
        assertEquals("Italy", shadowOf(dialog).getItems()[1].toString());
        // An updated region shows its dot again.
        assertEquals(View.VISIBLE, dot(Vintages.grid(activity).getChildAt(2), R.id.blue_circle));
        // Tapping a dialog item opens that region the way a flag tap does, with Italy in the
        // header.
        shadowOf(dialog).clickOnItem(1);
        AppDriver.settle();

        assertEquals("Italy", Vintages.header(activity));
        // childRow returns null when no row matches, so a non-null result means Piedmont is
        // listed.
        assertTrue(Vintages.childRow(activity, "Piedmont") != null);
    }
}
