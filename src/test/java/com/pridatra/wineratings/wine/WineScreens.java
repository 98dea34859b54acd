package com.pridatra.wineratings.wine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.wine.results.WineResultsFragment;
import com.pridatra.wineratings.wine.search.SearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the explore, search and results tests: the screens reached by a user's taps and
 * the text they show.
 */
public class WineScreens {

    /** The shown texts of a view and its children, joined with " | ". */
    public static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder shown = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + " | " : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return shown.toString();
    }

    /** The result rows laid out on screen, each as "score | wine". */
    public static List<String> rows(WineResultsFragment results) {
        RecyclerView list = results.getView().findViewById(R.id.wine_results);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.score_result)).getText() + " | " + ((TextView) row.findViewById(R.id.wine_result)).getText());
        }
        return rows;
    }

    /** The applied filter chips of a results screen. */
    public static String chips(WineResultsFragment results) {
        return text(results.getView().findViewById(R.id.filters_holder));
    }

    /** Taps the Explore tab's search bar (the app must be paid) and returns the search screen. */
    public static SearchFragment openSearch(MainActivity activity) {
        AppDriver.showTab(activity, 2).getView().findViewById(R.id.search_input).performClick();
        AppDriver.settle();
        return (SearchFragment) activity.getCurrentScreen();
    }

    /** Buys the subscription, then opens Search and taps Browse All. */
    public static WineResultsFragment browseAll(MainActivity activity) {
        AppDriver.showTab(activity, 2);
        AppDriver.subscribe(activity);
        openSearch(activity).getView().findViewById(R.id.browse_all).performClick();
        AppDriver.settle();
        return (WineResultsFragment) activity.getCurrentScreen();
    }
}
