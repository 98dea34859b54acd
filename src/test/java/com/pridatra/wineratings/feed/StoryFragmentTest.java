/*
 * Robolectric tests that open a story from the feed through FeedScreen and read its view as a user
 * would. They check the title, the date line, the HTML body and its inline image, and the image
 * caption toggle, then the toolbar's text-size items, a restore after the process ends, and the
 * share dialog. The helpers at the bottom back the tests: tapMenu acts on the toolbar menu, sp
 * converts sizes to pixels, text reads labels, and installApp registers fake apps in the package
 * manager before the screen is built.
 */
package com.pridatra.wineratings.feed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A story opened from its row: its parts, its text size and sharing it.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryFragmentTest {

    @Test
    public void rowTapOpensThatStory() throws Exception {
        FeedScreen screen = new FeedScreen();
        // Row 7 comes after the first ad row, so it holds the seventh story.
        JSONObject expected = FeedScreen.stubFeed(999, 1).getJSONObject(6);

        // openStory takes the row position, not the story index, so row 7 yields element 6 of the
        // stub feed.
        View story = screen.openStory(7).getView();

        assertEquals(expected.getString("TITLE"), text(story, R.id.title));
        // The date line joins the published date and the author with two spaces, a bar and two
        // spaces.
        assertEquals(expected.getString("PUBLISHED_DATE") + "  |  " + expected.getString("AUTHOR"), text(story, R.id.date));
        // Compared as plain text, so the HTML tags of the stub must not show in the content view.
        assertEquals(Html.fromHtml(expected.getString("HTML")).toString(), text(story, R.id.content));
        // Takes the first ImageSpan found in characters 0 to 1000 of the content; if the story has
        // no inline image, indexing [0] throws and the test fails.
        ImageSpan inline = ((Spanned) ((TextView) story.findViewById(R.id.content)).getText()).getSpans(0, 1000, ImageSpan.class)[0];
        // The inline drawable's bounds must start at x = 25 rather than at the view's edge.
        assertEquals(25, inline.getDrawable().getBounds().left);
        assertEquals(View.VISIBLE, story.findViewById(R.id.image_holder).getVisibility());

        // The first tap on the holder shows the caption and credit, and the second tap hides them
        // as GONE, not INVISIBLE.
        story.findViewById(R.id.image_holder).performClick();
        assertEquals(View.VISIBLE, story.findViewById(R.id.image_info).getVisibility());
        assertEquals(expected.getJSONObject("IMAGE").getString("CAPTION"), text(story, R.id.image_caption));
        assertEquals(expected.getJSONObject("IMAGE").getString("CREDIT"), text(story, R.id.image_author));
        story.findViewById(R.id.image_holder).performClick();
        assertEquals(View.GONE, story.findViewById(R.id.image_info).getVisibility());
    }

    @Test
    public void textSizeMediumAndLarge() {
        FeedScreen screen = new FeedScreen();
        TextView content = screen.openStory(0).getView().findViewById(R.id.content);

        // Large is tapped before medium, so the medium check proves the size goes back down rather
        // than staying at a starting value.
        tapMenu(screen, R.id.large);
        // getTextSize returns pixels, so the expected value is converted from sp with a 0.01
        // tolerance.
        assertEquals(sp(22), content.getTextSize(), 0.01);
        tapMenu(screen, R.id.medium);
        assertEquals(sp(18), content.getTextSize(), 0.01);
    }

    @Test
    public void textSizeOnAStoryRestoredAfterItsProcessEnded() {
        FeedScreen screen = new FeedScreen();
        screen.openStory(0);
        Bundle saved = new Bundle();
        // Saves state into a Bundle as the system does before it ends a backgrounded process.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen.activity, saved);

        // The new process restores the story screen before any story has loaded.
        FeedScreen.newProcess();
        // Rebuilds the activity from the same intent and runs it through create, start, restore
        // and resume with the saved Bundle.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, screen.activity.getIntent()).setup(saved).get();
        // The restored screen is a StoryFragment whose story is still null at this point.
        assertNull(((StoryFragment) restored.getCurrentScreen()).getStory());
        // The large item must still be handled, returning true without throwing, while there is no
        // story to resize.
        assertTrue(((Toolbar) restored.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.large, 0));
    }

    @Test
    public void shareSendsTheStoryToTheChosenApp() throws Exception {
        // Both apps answer only ACTION_SENDTO for their scheme, and the share dialog is expected
        // to list exactly these two.
        installApp("smsto:", "com.example.sms", "Messages");
        installApp("mailto:", "com.example.mail", "Mail");
        FeedScreen screen = new FeedScreen();
        JSONObject expected = FeedScreen.stubFeed(999, 1).getJSONObject(0);
        screen.openStory(0);

        tapMenu(screen, R.id.menu_item_share);
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.shareMenuList);
        assertEquals(2, apps.getCount());
        // Row 0 is the first app installed, which is the messages package.
        shadowOf(apps).performItemClick(0);

        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send intent is aimed at the chosen package rather than left to a system chooser.
        assertEquals("com.example.sms", sent.getPackage());
        // Shared text is the title, a fixed tag line with an em dash, then the story URL.
        assertEquals(expected.getString("TITLE") + " — found on #WineRatings+ app. " + expected.getString("URL"),
                sent.getStringExtra(Intent.EXTRA_TEXT));
        List<Map<String, String>> hits = MainApplication.getTracker().getHits();
        // Only the newest tracker hit is checked, and its event action key "&ea" must be "share".
        assertEquals("share", hits.get(hits.size() - 1).get("&ea"));

        // The mail app answers mailto: but takes no sent text: nothing opens and the app runs on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, startActivity throws when no activity resolves the intent, so
        // the app has to absorb that failure for this click to return normally.
        shadowOf(apps).performItemClick(1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** An installed app that answers sendto intents of one scheme. */
    private static void installApp(String scheme, String packageName, String label) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Send";
        app.activityInfo.nonLocalizedLabel = label;
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = packageName;
        // The fake app is only found by a query for ACTION_SENDTO with the same scheme URI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme)), app);
    }

    /** Taps an item of the action bar's menu. */
    private static void tapMenu(FeedScreen screen, int id) {
        // Asserting on performIdentifierAction makes a missing or unhandled item fail the test
        // instead of passing silently.
        assertTrue(((Toolbar) screen.activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
    }

    private static float sp(int size) {
        // Uses the app's display metrics, so at a scaled density of 1.0 sp(22) is 22.0 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
