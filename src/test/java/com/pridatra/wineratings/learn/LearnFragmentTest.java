/*
 * Robolectric tests of the Learn tab, which is tab 1 in a freshly launched MainActivity. Expected
 * values are read straight from assets/more_links.json by links(), so the checks follow the file
 * rather than fixed strings. One test compares all twelve cards, two follow a tap on a card (an
 * in-app web page and a video intent), and one clears the loader's shared list to check cards
 * filled in on resume. JUnit builds a new instance per test, so the activity and learn fields give
 * each test its own launch.
 */
package com.pridatra.wineratings.learn;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Learn tab: its twelve cards from more_links.json, and what a tap on a card opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnFragmentTest {

    /**
     * Card ids in the same order as links(), so CARDS[i] pairs with links().get(i).
     */
    private static final int[] CARDS = {R.id.card0, R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5,
            R.id.card6, R.id.card7, R.id.card8, R.id.card9, R.id.card10, R.id.card11};

    private final MainActivity activity = AppDriver.launch();
    /**
     * The tab's root view, taken once the tab is shown, which is where every card lookup starts.
     */
    private final View learn = AppDriver.<LearnFragment>showTab(activity, 1).getView();

    @Test
    public void learnTabShowsTheTwelveCards() throws Exception {
        List<JSONObject> links = links();

        // If the asset holds fewer than twelve entries, links.get(i) throws before any card check.
        for (int i = 0; i < CARDS.length; i++) {
            View card = learn.findViewById(CARDS[i]);
            assertEquals(links.get(i).getString("name"), ((TextView) card.findViewById(R.id.learn_text)).getText().toString());
            assertNotNull(((ImageView) card.findViewById(R.id.learn_image)).getDrawable());
            // The play icon is VISIBLE only for type "video"; every other type expects GONE.
            assertEquals(links.get(i).getString("type").equals("video") ? View.VISIBLE : View.GONE,
                    card.findViewById(R.id.play_icon).getVisibility());
        }
    }

    @Test
    public void htmlCardOpensItsPageInTheWebView() throws Exception {
        // Entry 3 is taken without checking its type, unlike the video test below.
        JSONObject link = links().get(3);

        learn.findViewById(R.id.card3).performClick();
        // settle runs the pending screen change before the current screen is read.
        AppDriver.settle();

        View page = activity.getCurrentScreen().getView();
        assertEquals(link.getString("name"), ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(link.getString("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void videoCardSendsAViewIntentForVideo() throws Exception {
        JSONObject link = links().get(6);
        // Guards the asset order: if entry 6 stops being a video, the test fails here rather than
        // in the intent checks.
        assertEquals("video", link.getString("type"));

        learn.findViewById(R.id.card6).performClick();

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.parse(link.getString("url")), play.getData());
    }

    @Test
    public void linksThatLoadAfterTheTabWasMadeFillItsCardsOnResume() throws Exception {
        // A start whose Learn tab is made before the links have loaded.
        MoreLinksLoader.getInstance().getMoreLinks().clear();
        MainActivity started = AppDriver.launch();
        View tab = AppDriver.<LearnFragment>showTab(started, 1).getView();
        // Polls every 20 ms, at most 500 times (about 10 s), until two links are present; if they
        // never arrive the loop just ends and the final assert fails.
        MoreLinksLoader.getInstance().loadMoreLinks();
        for (int i = 0; i < 500 && MoreLinksLoader.getInstance().getMoreLinks().size() < 2; i++) Thread.sleep(20);

        // The user leaves the app and comes back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(started);
        // Pause then resume, as when the user comes back, is the point where the already-built tab
        // must fill its cards.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(started);
        AppDriver.settle();

        // tab is the view captured before loading, so this proves the same card views were filled
        // rather than a rebuilt tab.
        assertEquals(links().get(0).getString("name"), ((TextView) tab.findViewById(R.id.card0).findViewById(R.id.learn_text)).getText().toString());
    }

    /** The links of assets/more_links.json in card order: "Wine Spectator", then "Wine Education". */
    private List<JSONObject> links() throws Exception {
        // The "\\A" delimiter makes Scanner return the whole asset as one token.
        JSONObject json = new JSONObject(new Scanner(activity.getAssets().open("more_links.json"), "UTF-8").useDelimiter("\\A").next());
        List<JSONObject> links = new ArrayList<>();
        // Spectator entries come first, then Education entries, concatenated into the twelve
        // cards' order.
        for (String category : new String[]{"Wine Spectator", "Wine Education"}) {
            JSONArray list = json.getJSONArray(category);
            for (int i = 0; i < list.length(); i++) links.add(list.getJSONObject(i));
        }
        return links;
    }
}
