package com.pridatra.wineratings.feed;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The News tab of a freshly started app, and the stub feed's own answer to compare it with.
 */
class FeedScreen {

    final MainActivity activity;

    FeedScreen() {
        // A new process starts with no stories loaded and nothing read.
        StoryManager.getInstance().setStories(null);
        StoryManager.getInstance().setPage(1);
        ReadArticlesManager.getInstance().resetList();
        activity = AppDriver.launch();
        AppDriver.settle();
    }

    RecyclerView list() {
        return activity.findViewById(R.id.story_list);
    }

    /** The row at an adapter position, scrolled into view. */
    View row(int position) {
        list().scrollToPosition(position);
        AppDriver.settle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    String title(int position) {
        return ((TextView) row(position).findViewById(R.id.title)).getText().toString();
    }

    List<String> pills() {
        LinearLayout categories = activity.findViewById(R.id.categories);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < categories.getChildCount(); i++) {
            names.add(((TextView) categories.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    void tapPill(String name) {
        LinearLayout categories = activity.findViewById(R.id.categories);
        categories.getChildAt(pills().indexOf(name)).findViewById(R.id.card).performClick();
        AppDriver.settle();
    }

    /** Stories of one page as the stub feed serves them. */
    static JSONArray stubFeed(int category, int page) throws Exception {
        InputStream in = new URL("https://www.feeds.example/rss/mobilerss?format=json&count=20&s=" + category + "&p=" + page).openStream();
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("CONTENT");
    }
}
