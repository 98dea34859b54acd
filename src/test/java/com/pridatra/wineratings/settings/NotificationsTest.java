/*
 * Tests the per-category notification settings reached from Settings. Each switch subscribes or
 * unsubscribes a FirebaseMessaging topic named "<Category>.<Item>". The switch choices are stored
 * in a preference as item names, each followed by a comma. The tests cover persistence across
 * reopening, the exclusive "All" switch in News Feed, and Wine Ratings, where the first switch
 * does not exclude the others.
 */
package com.pridatra.wineratings.settings;

import android.view.ViewGroup;
import android.widget.Switch;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * testPurchases is static, so a subscription left by one test would otherwise unlock the next.
     */
    @After
    public void clearPurchases() {
        BillingClient.testPurchases.clear();
    }

    /**
     * Set at the start of each test and read by the helpers below.
     */
    private MainActivity activity;

    /**
     * Opens a category's notification settings from its row in Settings (0 Wine Ratings, 1 News
     * Feed, 2 Vintage Charts) and returns its switches.
     */
    private List<Switch> openCategory(UserSettingsFragment settings, int row) {
        ((ViewGroup) settings.getView().findViewById(R.id.notifications_layout)).getChildAt(row).performClick();
        // Lets the screen transaction finish, so getCurrentScreen returns the category screen and
        // not Settings.
        AppDriver.settle();
        ViewGroup items = activity.getCurrentScreen().getView().findViewById(R.id.layout);
        List<Switch> switches = new ArrayList<>();
        // One switch per row, in the same order as labels(), so index 2 in charts is "Italy".
        for (int i = 0; i < items.getChildCount(); i++) switches.add(items.getChildAt(i).findViewById(R.id.notification_switch));
        return switches;
    }

    private List<String> labels() {
        ViewGroup items = activity.getCurrentScreen().getView().findViewById(R.id.layout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) labels.add(UserSettingsTest.text(items.getChildAt(i), R.id.name));
        return labels;
    }

    /**
     * The topic set the test checks subscriptions against.
     */
    private static Set<String> topics() {
        return FirebaseMessaging.getInstance().getTopics();
    }

    @Test
    public void eachItemHasASwitchThatSubscribesItsTopicAndIsKept() {
        activity = AppDriver.launch();
        UserSettingsFragment settings = UserSettingsTest.open(activity);
        List<Switch> charts = openCategory(settings, 2);
        assertEquals("Notification Settings / Vintage Charts", activity.getTitle().toString());
        assertEquals(Arrays.asList("All", "France", "Italy", "United States"), labels());

        charts.get(2).performClick();
        assertTrue(topics().contains("VintageCharts.Italy"));
        // Going back and reopening rebuilds the switches, proving the checked state comes from
        // storage and not from the old views.
        activity.onBackPressed();
        AppDriver.settle();
        charts = openCategory(settings, 2);
        assertTrue(charts.get(2).isChecked());

        charts.get(2).performClick();
        assertFalse(topics().contains("VintageCharts.Italy"));
        // Unchecking the only chosen item leaves an empty string stored, not a missing key.
        assertEquals("", MainApplication.getSharedPreferences().getString("vintage_charts", null));
    }

    @Test
    public void theAllSwitchExcludesTheOthersExceptForWineRatings() {
        activity = AppDriver.launch();
        UserSettingsFragment settings = UserSettingsTest.open(activity);
        List<Switch> feed = openCategory(settings, 1);
        // Turns on two single items first, so "All" has something to clear.
        feed.get(1).performClick();
        feed.get(2).performClick();

        // Turning on "All" unchecks and unsubscribes the others and stores just "All,".
        feed.get(0).performClick();
        assertFalse(feed.get(1).isChecked() || feed.get(2).isChecked());
        assertTrue(topics().contains("NewsFeed.All"));
        assertFalse(topics().contains("NewsFeed.News") || topics().contains("NewsFeed.DrVinny"));
        assertEquals("All,", MainApplication.getSharedPreferences().getString("news_feed", null));

        // The reverse also holds: choosing a single item turns "All" off, leaving "News,".
        feed.get(1).performClick();
        assertFalse(feed.get(0).isChecked());
        assertFalse(topics().contains("NewsFeed.All"));
        assertEquals("News,", MainApplication.getSharedPreferences().getString("news_feed", null));

        activity.onBackPressed();
        AppDriver.settle();
        List<Switch> ratings = openCategory(settings, 0);
        // In Wine Ratings, switch 0 stays on after switch 1 is turned on, and both topics are
        // subscribed.
        ratings.get(0).performClick();
        ratings.get(1).performClick();
        assertTrue(ratings.get(0).isChecked());
        assertTrue(topics().containsAll(Arrays.asList("WineRatings.NewRatings", "WineRatings.Top100")));
    }
}
