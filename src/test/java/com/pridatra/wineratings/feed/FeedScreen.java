package com.pridatra.wineratings.feed;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The News tab of a freshly started app, and the stub feed's own answers to compare it with.
 */
class FeedScreen {

    final MainActivity activity;

    FeedScreen() {
        newProcess();
        activity = AppDriver.launch();
        settle();
    }

    /**
     * The app's singletons as a new process has them: no stories, and the read marks that the
     * "read_articles" file holds.
     */
    static void newProcess() {
        StoryManager.getInstance().setStories(null);
        StoryManager.getInstance().setPage(1);
        // A feed request that an earlier test left unanswered ends with that test.
        StoryManager.getInstance().onRequestFailed(0);
        ReadArticlesManager.getInstance().list = new ArrayList<>();
        ReadArticlesManager.getInstance().loadSavedList();
        settle();
    }

    /** Lets the app run until no feed request is left unanswered (or 20 s pass). */
    static void settle() {
        long end = System.currentTimeMillis() + 20000;
        do {
            AppDriver.settle();
        } while (StoryManager.getInstance().isLoading() && System.currentTimeMillis() < end);
    }

    RecyclerView list() {
        return activity.findViewById(R.id.story_list);
    }

    /** The row at an adapter position, scrolled into view. */
    View row(int position) {
        list().scrollToPosition(position);
        settle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    String title(int position) {
        return ((TextView) row(position).findViewById(R.id.title)).getText().toString();
    }

    /** Taps the row at an adapter position and returns the screen that it opens. */
    StoryFragment openStory(int position) {
        row(position).performClick();
        settle();
        // Picasso hands a loaded image over after a short delay, and the clock here moves only
        // when moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        return (StoryFragment) activity.getCurrentScreen();
    }

    /** Scrolls down row by row until the list stops growing. */
    void scrollToTheEnd() {
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            list().scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            if (StoryManager.getInstance().isLoading()) settle();
        }
    }

    /**
     * Pull to refresh: a drag down at the top of the list ends in SwipeRefreshLayout calling the
     * listener that the app set on it (its animation does not run here, so that call is made).
     */
    void pullToRefresh() throws Exception {
        row(0);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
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
        settle();
    }

    /** One page of stories as the stub feed serves it. */
    static JSONArray stubFeed(int category, int page) throws Exception {
        return new JSONObject(stub("rss/mobilerss?format=json&count=20&s=" + category + "&p=" + page)).getJSONArray("CONTENT");
    }

    static String stub(String path) throws Exception {
        return new Scanner(new URL("https://www.feeds.example/" + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
