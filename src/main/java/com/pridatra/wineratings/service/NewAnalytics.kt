/*
 * Sends the app's screen views, events and one user property to Firebase Analytics through a
 * single object tied to the main activity. Nearly every public method forwards to the private
 * logEvent with a fixed event name. The caller's type becomes the parameter key and the value is
 * sent as a string. Keys are normalised in one place, so callers can pass readable labels.
 */
package com.pridatra.wineratings.service

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.pridatra.wineratings.MainActivity

class NewAnalytics(private var firebaseAnalytics: FirebaseAnalytics, private val activity: MainActivity) {

    /**
     * Both branches pass classOverride straight through, so a null override reaches
     * setCurrentScreen as null either way.
     */
    fun screenView(name: String, classOverride: String?) {
        if (classOverride != null) {
            firebaseAnalytics.setCurrentScreen(activity, name, classOverride)
        } else {
            firebaseAnalytics.setCurrentScreen(activity, name, null)
        }

    }

    fun search(type: String, value: String) {
        logEvent("search", type, value)
    }

    fun filter(type: String, value: String) {
        logEvent("filter", type, value)
    }

    fun subscription(type: String, value: String) {
        logEvent("Subscription", type, value)
    }

    fun results(type: String, value: String) {
        logEvent("wine_results", type, value)
    }

    fun sort(type: String, value: String) {
        logEvent("sort", type, value)
    }

    fun zeroResults(value: String) {
        logEvent("zero_search_results", "search_text", value)
    }

    fun tastingNote(value: String) {
        logEvent("TastingNote", "wine_name", value)
    }

    fun WS360(value: String) {
        logEvent("WS360", "read", value)
    }

    fun notification(topic: String, subscribed: Boolean) {
        // The subscription state picks the key, e.g. subscribed=true with topic "news" logs
        // Notifications with {subscribe: "news"}.
        logEvent("Notifications", if (subscribed) "subscribe" else "unsubscribe", topic)
    }

    fun defaultTab(tab: String) {
        logEvent("Settings", "default_tab", tab)
    }

    fun vintageSearch(value: String) {
        logEvent("vintages", "region", value)
    }

    fun exploreList(list: String) {
        logEvent("explore_lists", "list_name", list)
    }

    fun setTestGroup(group: String) {
        // This is stored as a user property rather than logged as an event.
        firebaseAnalytics.setUserProperty("test_group", group)
    }

    private fun logNumericEvent(name: String, type: String, value: Long) {
        val bundle = Bundle()
        bundle.putLong(type.replace(" ", "_").toLowerCase(), value)
        firebaseAnalytics.logEvent(name, bundle)
    }

    private fun logEvent(name: String, type: String, value: String) {
        val bundle = Bundle()
        // The key is normalised, e.g. "search text" becomes "search_text" and "Wine Name" becomes
        // "wine_name", using the default locale. Each event carries a bundle with exactly one
        // entry.
        bundle.putString(type.replace(" ", "_").toLowerCase(), value)
        firebaseAnalytics.logEvent(name, bundle)
    }
}
