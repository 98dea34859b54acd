/*
 * Sends usage events and screen views to Google Analytics through the application's shared
 * tracker. Each public method builds one hit with a fixed category and action and a label taken
 * from its arguments. Most hits also set custom dimension 1 to "paid" or "free" from the current
 * session. Screen views and a few events also fill dimension 2 with a detailed screen name.
 * setUserId stores a value on the tracker itself, so it rides along on hits sent after it. The
 * activity and dispatch methods call the GoogleAnalytics instance rather than the tracker.
 */
package com.pridatra.wineratings.service;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.feed.Story;
import com.pridatra.wineratings.service.user.SessionService;
import com.pridatra.wineratings.vintage_charts.Region;
import com.pridatra.wineratings.wine.Wine;

import java.util.List;

public class Analytics {

    /**
     * Evaluated when each hit is built, so the status reflects session validity at send time, not
     * when the screen was opened.
     */
    private static String getSubscriptionStatus() {
        if (SessionService.getInstance().isValid()) {
            return "paid";
        } else {
            return "free";
        }
    }

    /**
     * Reports the activity to the GoogleAnalytics instance for its activity tracking; each call is
     * meant to pair with activityStop for the same activity.
     */
    public static void activityStart(Activity activity, boolean start) {
        GoogleAnalytics.getInstance(MainApplication.getContext()).reportActivityStart(activity);
    }

    public static void activityStop(Activity activity) {
        GoogleAnalytics.getInstance(MainApplication.getContext()).reportActivityStop(activity);
    }

    /**
     * Sends any hits queued on the device now instead of waiting for the library's periodic
     * dispatch.
     */
    public static void sendDispatch() {
        GoogleAnalytics.getInstance(MainApplication.getContext()).dispatchLocalHits();
    }

    /**
     * The tracker gets the plain name while dimension 2 gets the detailed one. For example,
     * ("Search", "Wine") sets "Search" and sends "Search - Wine". A null dimension sends the plain
     * name in both places.
     */
    public static void screenView(String screenName, String dimension) {
        String detailedName = screenName;
        if (dimension != null) {
            detailedName = screenName + " - " + dimension;
        }

        // A screen name set on the tracker stays there, so event hits sent later also carry it
        // until the next screenView replaces it.
        MainApplication.getTracker().setScreenName(screenName);

        MainApplication.getTracker().send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(
                        CustomDimension.ScreenNameDetailedIndex,
                        detailedName
                )
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * Equivalent to passing a null dimension, so the detailed name equals the screen name.
     */
    public static void screenView(String screenName) {
        screenView(screenName, null);
    }

    /**
     * The "&uid" parameter is kept on the tracker. Hits sent after this call carry the id; hits
     * sent before it do not.
     */
    public static void setUserId(String id) {
        MainApplication.getTracker().set("&uid", id);
    }

    /**
     * The Navigation events share one category and differ only by action ("more", "picks", "tab"),
     * with the chosen section as label.
     */
    public static void selectMoreSection(String section) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Navigation")
                .setAction("more")
                .setLabel(section)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void selectPicksList(String section) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Navigation")
                .setAction("picks")
                .setLabel(section)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void selectTab(String section) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Navigation")
                .setAction("tab")
                .setLabel(section)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * Label joins the code and message: 404 and "Not Found" give "[404] Not Found". A null message
     * becomes "[404] null" through string concatenation.
     */
    public static void networkError(int code, String message) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("NetworkError")
                .setAction("track")
                .setLabel("[" + code + "] " + message)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * The event value carries the result count and the typed text is the label, so values across
     * hits add up counts for the same query.
     */
    public static void autocompleteQuery(String query, int count) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Search")
                .setAction("ac_query")
                .setLabel(query)
                .setValue(count)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * Records the chosen suggestion, as opposed to autocompleteQuery, which records the text typed
     * and how many suggestions came back.
     */
    public static void autocomplete(String name) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Search")
                .setAction("autocomplete")
                .setLabel(name)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * Same shape as autocompleteQuery but with action "query", for a submitted search and its
     * result count.
     */
    public static void searchQuery(String query, int count) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Search")
                .setAction("query")
                .setLabel(query)
                .setValue(count)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * Label is type then name: "Region" and "Napa" give "Region: Napa". filter and removeFilter
     * build the same label, so a filter added and removed shows under matching labels.
     */
    public static void search(String type, String name) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Search")
                .setAction("search")
                .setLabel(type + ": " + name)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void filter(String type, String name) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Search")
                .setAction("filter")
                .setLabel(type + ": " + name)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }
    public static void removeFilter(String type, String name) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Search")
                .setAction("remove_filter")
                .setLabel(type + ": " + name)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * Besides the label, sets dimension 2 to "Filter - " plus the type. This records which filter
     * category was opened in the same slot that screenView uses for detailed screen names.
     */
    public static void filterCategory(String type) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Search")
                .setAction("filter_category")
                .setLabel(type)
                .setCustomDimension(
                        CustomDimension.ScreenNameDetailedIndex,
                        "Filter - " + type
                )
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void selectSort(String type) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Search")
                .setAction("sort")
                .setLabel(type)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void recentSearch() {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Search")
                .setAction("select_recent_search")
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * The boolean becomes the label text "true" or "false".
     */
    public static void clearRecentSearch(boolean fullClear) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Search")
                .setAction("clear_recent_searches")
                .setLabel(fullClear + "")
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void browse() {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Search")
                .setAction("browse")
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void resume() {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Search")
                .setAction("resume")
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * The Subscription events record each step of the purchase and restore flows as its own
     * action, all with the subscriber status attached.
     */
    public static void freeContent() {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Subscription")
                .setAction("free_content")
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }
    /**
     * The type is appended to the action rather than set as the label. A type "monthly" would send
     * action "purchase_start_monthly", so each distinct type is a separate action.
     */
    public static void purchaseStart(String type) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Subscription")
                .setAction("purchase_start_" + type)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void purchaseCancel() {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Subscription")
                .setAction("purchase_cancel")
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * The failure reason is sent as free text in the label. A null reason is passed through to the
     * builder unchanged.
     */
    public static void purchaseFail(String reason) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Subscription")
                .setAction("purchase_fail")
                .setLabel(reason)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void purchaseComplete() {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Subscription")
                .setAction("purchase_complete")
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * Unlike purchaseStart, the type goes in the label and the action stays fixed as
     * "restore_start".
     */
    public static void restoreStart(String type) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Subscription")
                .setAction("restore_start")
                .setLabel(type)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void restoreCancel() {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Subscription")
                .setAction("restore_cancel")
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void restoreFail(String reason) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Subscription")
                .setAction("restore_fail")
                .setLabel(reason)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void restoreComplete() {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Subscription")
                .setAction("restore_complete")
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void expiration() {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Subscription")
                .setAction("expiration")
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * Label is winery, name, then NV or the vintage. Example: winery "A", name "B", vintage 2015
     * gives "A, B, 2015". A name ending in " NV" has that " NV" removed from the end of the title
     * before ", NV" is appended. That check runs before the non-vintage flag is consulted.
     */
    private static String stringForWine(Wine wine) {
        String title = wine.getWineryName() + ", " + wine.getWineName();

        if (wine.getWineName().endsWith(" NV")) {
            // Example: winery "X" and name "Brut NV" give "X, Brut NV", which is cut by three
            // characters to "X, Brut" and becomes "X, Brut, NV".
            title = title.substring(0, title.length() - 3) + ", " + "NV";
        } else if (wine.getNonVintage()) {
            title = title + ", " + "NV";
        } else {
            // The vintage is concatenated as returned by getVintage, so winery "A", name "B",
            // vintage 2015 ends as "A, B, 2015".
            title = title + ", " + wine.getVintage();
        }

        return title;
    }

    /**
     * Each TastingNote event that takes a Wine labels it with stringForWine. The same wine
     * therefore groups under one label across the view, list, share, label and photo actions.
     */
    public static void viewWine(Wine wine) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("TastingNote")
                .setAction("view")
                .setLabel(stringForWine(wine))
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void addToList(Wine wine) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("TastingNote")
                .setAction("add_to_list")
                .setLabel(stringForWine(wine))
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void removeFromList(Wine wine) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("TastingNote")
                .setAction("remove_from_list")
                .setLabel(stringForWine(wine))
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void shareWine(Wine wine, String type) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("TastingNote")
                .setAction("share")
                .setLabel(stringForWine(wine))
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void viewWineLabel(Wine wine) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("TastingNote")
                .setAction("label")
                .setLabel(stringForWine(wine))
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * Builds a breadcrumb from the region path. Regions A, B, C give the screen name "A > B > C"
     * and the label "C", and dimension 2 becomes "Vintages - A > B > C". An empty path returns
     * without sending anything.
     */
    public static void vintageChart(List<Region> path) {
        if(path.size() <= 0) {
            return;
        }

        String screenName = "";
        String chartName = "";
        // The separator is added only after items that are not last, so the string ends with the
        // final region name and no trailing " > ".
        for(int i = 0; i < path.size();++i) {
            screenName += path.get(i).getDisplayName();
            if(i == path.size() - 1) {
                chartName = path.get(i).getDisplayName();
            } else {
                screenName += " > ";
            }
        }

        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Vintages")
                .setAction("view")
                .setLabel(chartName)
                .setCustomDimension(
                        CustomDimension.ScreenNameDetailedIndex,
                        "Vintages - " + screenName
                )
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                ).build()
        );
    }

    public static void vintageSearch(String query) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Vintages")
                .setAction("search")
                .setLabel(query)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * Fixed detailed screen name "Vintages - About" goes in dimension 2 alongside the event.
     */
    public static void aboutVintages() {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Vintages")
                .setAction("about")
                .setCustomDimension(
                        CustomDimension.ScreenNameDetailedIndex,
                        "Vintages - About"
                )
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * The story's title is the label, so stories with the same title share one label.
     */
    public static void ws360Story(Story story) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("WS360")
                .setAction("read")
                .setLabel(story.getTitle())
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    public static void shareStory(Story story, String type) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("WS360")
                .setAction("share")
                .setLabel(story.getTitle())
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * rowNum arrives zero-based: row 0 is sent as label "1", row 4 as "5".
     */
    public static void ws360SeeRow(int rowNum) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("WS360")
                .setAction("see row")
                .setLabel((rowNum+1) + "") // Base 1 indexes..
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * Records the tab chosen as the landing page, labelled by its title.
     */
    public static void defaultTab(String title) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Settings")
                .setAction("landing_page")
                .setLabel(title)
                .setCustomDimension(
                        CustomDimension.SubscriberStatusIndex,
                        getSubscriptionStatus()
                )
                .build()
        );
    }

    /**
     * Notification events, like userPhotoUpload, set no subscriber status dimension, so these hits
     * cannot be split by paid or free.
     */
    public static void notificationSubscribe(String label) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Notifications")
                .setAction("notification_subscribed")
                .setLabel(label)
                .build()
        );
    }

    public static void notificationUnsubscribe(String label) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Notifications")
                .setAction("notification_unsubscribed")
                .setLabel(label)
                .build()
        );
    }

    public static void userPhotoUpload(Wine wine) {
        MainApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("TastingNote")
                .setAction("select_add_photo")
                .setLabel(stringForWine(wine))
                .build()
        );
    }

    /**
     * Screen name strings for screenView. MORE sends the text "Learn" and the two paywall entries
     * send "Paywall_a" and "Paywall_b", so search analytics data by these values, not by the
     * constant names.
     */
    public static class Screen {
        public static final String NEWS_FEED = "WS360";
        public static final String NEWS_STORY = "WS360 Story";
        public static final String PICKS = "Picks";
        public static final String SEARCH = "Search";
        public static final String WINE_RESULTS = "Wine Results";
        public static final String WINE_DETAILS = "Wine Details";
        public static final String FILTER = "Filter";
        public static final String MORE = "Learn";
        public static final String VINTAGES = "Vintages";
        public static final String PROFILE = "Profile";
        public static final String PAYWALLA = "Paywall_a";
        public static final String PAYWALLB = "Paywall_b";
    }

    private static class Category {
        static final String NAVIGATION = "Navigation";
        static final String SEARCH = "Search";
        static final String NETWORK_ERROR = "NetworkError";
        static final String API_REQUEST = "API Request";
        static final String SUBSCRIPTION = "Subscription";
        static final String TASTING_NOTE = "TastingNote";
        static final String VINTAGES = "Vintages";
        static final String WS360 = "WS360";
        static final String SETTINGS = "Settings";
        static final String NOTIFICATIONS = "Notifications";
    }

    /**
     * Slot numbers of custom dimensions in the analytics property. Hits put the paid/free status
     * in slot 1 and the detailed screen name in slot 2, so changing a number moves that data into
     * a different slot.
     */
    private static class CustomDimension {
        static final int SubscriberStatusIndex = 1;
        static final int ScreenNameDetailedIndex = 2;
    }
}
