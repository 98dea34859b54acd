/*
 * Tests the subscription gate. Without a subscription, paid content opens the SubscribeFragment
 * overlay instead of the screen. A purchase or a restore unlocks that content. A lapsed session is
 * renewed before a paid call, and changing the developer API branch changes where the next call
 * goes. The helpers share a static activity field, and purchases are cleared after each test.
 */
package com.pridatra.wineratings.subscription;

import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.user.SessionService;
import com.pridatra.wineratings.wine.ExploreFragment;
import com.pridatra.wineratings.wine.results.WineResultsFragment;
import com.pridatra.wineratings.wine.picks.top100.Top100Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    @After
    public void clearPurchases() {
        BillingClient.testPurchases.clear();
    }

    /**
     * Static so the static helpers can reach it; each test assigns it at launch.
     */
    private static MainActivity activity;

    /**
     * Taps the Classic Wines card on tab 2 (Explore) and returns whatever is in the R.id.fragment
     * container, which is null when the paywall blocks it.
     */
    private static Fragment tapClassicWines() {
        ExploreFragment explore = AppDriver.showTab(activity, 2);
        explore.getView().findViewById(R.id.classic_wines).performClick();
        AppDriver.settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void unpaidPaidCardShowsPaywallAndCloseReturnsToFreeContent() {
        activity = AppDriver.launch();
        // A null content fragment shows the tap was stopped at the paywall.
        assertNull(tapClassicWines());
        SubscribeFragment paywall = (SubscribeFragment) AppDriver.overlay(activity);
        assertEquals("$4.99\nBilled Monthly", ((Button) paywall.getView().findViewById(R.id.purchase)).getText().toString());

        paywall.getView().findViewById(R.id.privacy_policy).performClick();
        AppDriver.settle();
        // The privacy link opens a web view overlay on top of the paywall, and going back returns
        // to the same paywall instance.
        assertTrue(AppDriver.overlay(activity) instanceof SubscribeWebView);
        activity.onBackPressed();
        AppDriver.settle();
        assertEquals(paywall, AppDriver.overlay(activity));

        // The Profile tab is paid too; closing its paywall goes back to the tab shown before.
        activity.onBackPressed();
        AppDriver.showTab(activity, MainActivity.PROFILE_TAB);
        AppDriver.overlay(activity).getView().findViewById(R.id.close).performClick();
        AppDriver.settle();
        assertNull(AppDriver.overlay(activity));
        // Closing the Profile paywall returns to tab 2, the tab shown before it.
        assertEquals(2, activity.getViewPager().getCurrentItem());
        assertFalse(MainApplication.isSubscribed());
    }

    @Test
    public void purchaseEndsInValidSessionAndOpensPaidCard() {
        activity = AppDriver.launch();
        AppDriver.subscribe(activity);

        assertTrue(MainApplication.isSubscribed());
        assertTrue(SessionService.getInstance().isValid());
        // A completed purchase records a positive purchase_time, which the status card later uses
        // for its renewal date.
        assertTrue(MainApplication.getSharedPreferences().getLong("purchase_time", 0) > 0);
        assertNull(AppDriver.overlay(activity));
        WineResultsFragment results = (WineResultsFragment) tapClassicWines();
        assertTrue(results.getView().findViewById(R.id.wine_results).isShown());
    }

    @Test
    public void restoreFromThePaywallUnlocks() {
        activity = AppDriver.launch();
        // A unique token is built from nanoTime. Only the restore button's lookup of testPurchases
        // can find this purchase, since no purchase flow runs.
        BillingClient.testPurchases.add(new Purchase("com.pridatra.wineratings.monthly", "restore-" + System.nanoTime(), 1L, false));
        tapClassicWines();
        AppDriver.overlay(activity).getView().findViewById(R.id.restore_device).performClick();
        AppDriver.settle();

        assertTrue(MainApplication.isSubscribed());
        assertNull(AppDriver.overlay(activity));
        assertTrue(tapClassicWines() instanceof WineResultsFragment);
    }

    @Test
    public void lapsedSessionIsRestoredBeforeAPaidCall() {
        activity = AppDriver.launch();
        AppDriver.subscribe(activity);
        // Invalidating the session before the paid call checks that the call restores it instead
        // of failing.
        SessionService.getInstance().invalidate();

        assertTrue(tapClassicWines() instanceof WineResultsFragment);
        assertTrue(SessionService.getInstance().isValid());
    }

    @Test
    public void developerSettingsBranchSendsTheNextCallToTheNewBaseUrl() {
        activity = AppDriver.launch();
        AppDriver.showTab(activity, 2).getView().findViewById(R.id.top_100).performClick();
        AppDriver.settle();
        ListView years = (ListView) activity.getCurrentScreen().getView().findViewById(R.id.archive_years);

        // The two branches lead to different outcomes for the same year tap, which is what shows
        // the next call used the newly chosen base URL.
        chooseBranch("PROD");
        years.performItemClick(years.getChildAt(0), 0, 0);
        AppDriver.settle();
        assertFalse(activity.getCurrentScreen() instanceof Top100Fragment);

        chooseBranch("CUSTOM");
        years.performItemClick(years.getChildAt(0), 0, 0);
        AppDriver.settle();
        assertTrue(activity.getCurrentScreen() instanceof Top100Fragment);
    }

    /**
     * Opens developer settings from the options menu and picks the branch the way a user choice
     * would. The listener decides first, and the value is set only if it accepts. Back then closes
     * the settings.
     */
    private static void chooseBranch(String branch) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.developer_settings));
        // Runs the pending transaction so the settings fragment can be found in the overlay
        // container right away.
        activity.getFragmentManager().executePendingTransactions();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.overlay);
        ListPreference apiBranch = (ListPreference) settings.findPreference("api_branch");
        if (apiBranch.getOnPreferenceChangeListener().onPreferenceChange(apiBranch, branch)) apiBranch.setValue(branch);
        activity.onBackPressed();
        AppDriver.settle();
    }
}
