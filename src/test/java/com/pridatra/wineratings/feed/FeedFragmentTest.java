/*
 * Each test builds a fresh FeedScreen, which resets the story and read-mark singletons, launches
 * the app against the stub servers and waits until no feed request is pending. The test then
 * drives the News tab through FeedScreen's helpers. It compares the rows shown with the stub
 * feed's own answers, fetched directly through stubFeed and stub.
 */
package com.pridatra.wineratings.feed;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.pridatra.wineratings.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The News tab: rows from the stub feed, categories, paging, refresh, read marks, ads and the
 * Dr. Vinny card.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    @Test
    public void newsTabShowsTheFeedsStories() throws Exception {
        FeedScreen screen = new FeedScreen();
        // The untouched News tab is compared with category 999, page 1 of the stub feed.
        JSONArray stories = FeedScreen.stubFeed(999, 1);

        View row = screen.row(0);
        assertEquals(stories.getJSONObject(0).getString("TITLE"), ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(stories.getJSONObject(0).getString("PUBLISHED_DATE_RELATIVE"), ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.story_image).getVisibility());
    }

    @Test
    public void categoryPillsPutTheLastCategoryFirst() throws Exception {
        FeedScreen screen = new FeedScreen();
        JSONArray categories = new JSONArray(FeedScreen.stub("rss/sectionDictionary"));

        List<String> expected = new ArrayList<>();
        // Expected order is the dictionary's last entry first, then the rest as served; for A, B,
        // C the pills read C, A, B.
        expected.add(categories.getJSONObject(categories.length() - 1).getString("NAME"));
        for (int i = 0; i < categories.length() - 1; i++) expected.add(categories.getJSONObject(i).getString("NAME"));
        assertEquals(expected, screen.pills());
    }

    @Test
    public void categoryTapLoadsItAndSetsTheTitle() throws Exception {
        FeedScreen screen = new FeedScreen();

        screen.tapPill("Tastings");

        assertEquals("Tastings", screen.activity.getTitle().toString());
        // The Tastings pill is checked against category 3's first page, and the Dr. Vinny card
        // stays hidden for it.
        assertEquals(FeedScreen.stubFeed(3, 1).getJSONObject(0).getString("TITLE"), screen.title(0));
        assertEquals(View.GONE, screen.activity.findViewById(R.id.dr_vinny).getVisibility());
    }

    @Test
    public void scrollingLoadsTheNextPagesUpToTheLastStory() throws Exception {
        FeedScreen screen = new FeedScreen();

        // scrollToTheEnd stops once the list no longer grows, so the last row must be the final
        // story of category 999's page 3.
        screen.scrollToTheEnd();

        JSONArray third = FeedScreen.stubFeed(999, 3);
        int last = screen.list().getAdapter().getItemCount() - 1;
        assertEquals(third.getJSONObject(third.length() - 1).getString("TITLE"), screen.title(last));
    }

    @Test
    public void pullToRefreshReloadsTheFirstPageAndPagingStartsAgain() throws Exception {
        FeedScreen screen = new FeedScreen();
        // Showing row 20 makes the list load page 2 before the refresh.
        screen.row(20);

        screen.pullToRefresh();

        assertFalse(((SwipeRefreshLayout) screen.activity.findViewById(R.id.swipe_refresh)).isRefreshing());
        // 23 is the first page's 20 stories plus ad rows at 6, 13 and 20. So after the refresh
        // only page 1 remains, and once row 20 is shown again, row 23 holds page 2's first story.
        assertEquals(23, screen.list().getAdapter().getItemCount());
        screen.row(20);
        assertEquals(FeedScreen.stubFeed(999, 2).getJSONObject(0).getString("TITLE"), screen.title(23));
    }

    @Test
    public void aReadStoryTurnsGreyAndStaysSoAfterARestart() {
        FeedScreen screen = new FeedScreen();
        assertNotEquals(Color.GRAY, ((TextView) screen.row(2).findViewById(R.id.title)).getCurrentTextColor());

        // Opening the story and going back is what marks row 2 as read.
        screen.openStory(2);
        screen.activity.onBackPressed();
        FeedScreen.settle();
        assertEquals(Color.GRAY, ((TextView) screen.row(2).findViewById(R.id.title)).getCurrentTextColor());

        // A second FeedScreen clears the marks in memory and reloads them from the saved file, so
        // row 2 being grey proves the mark was stored; row 3, never opened, stays as it was.
        FeedScreen restarted = new FeedScreen();
        assertEquals(Color.GRAY, ((TextView) restarted.row(2).findViewById(R.id.title)).getCurrentTextColor());
        assertNotEquals(Color.GRAY, ((TextView) restarted.row(3).findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void readMarksAreStillSavedOnceTheListIsTrimmed() {
        FeedScreen.newProcess();
        ReadArticlesManager manager = ReadArticlesManager.getInstance();
        // Twenty marks go straight into the list without add, newest first, so story19 is at the
        // front and story0 at the end.
        for (int i = 0; i < 20; i++) manager.list.add(0, new ReadArticles("story" + i));
        manager.add(new ReadArticles("story20"));
        // Lets the save that add starts complete before the simulated restart reloads the file.
        FeedScreen.settle();

        FeedScreen.newProcess();
        // The reloaded list keeps 19 entries: story20, then story19 down to story2, so story1 and
        // story0 were dropped.
        assertEquals(19, manager.getCount());
        assertEquals("story20", manager.get(0).getId());
        assertEquals("story2", manager.get(18).getId());
    }

    @Test
    public void nonSubscribersGetAnAdEverySixthRow() throws Exception {
        FeedScreen screen = new FeedScreen();

        // Row 5 is a story and row 6 an ad, so the story at index 6 moves down to row 7.
        assertNull(screen.row(5).findViewById(R.id.publisherAdView));
        assertNotNull(screen.row(6).findViewById(R.id.publisherAdView));
        assertEquals(FeedScreen.stubFeed(999, 1).getJSONObject(6).getString("TITLE"), screen.title(7));
    }

    @Test
    public void askDrVinnyCardSendsAnEmail() {
        FeedScreen screen = new FeedScreen();

        screen.tapPill("Ask Dr. Vinny");
        View card = screen.activity.findViewById(R.id.dr_vinny);
        assertEquals(View.VISIBLE, card.getVisibility());
        // Tapping the visible card must start an ACTION_SEND intent with the submissions address
        // and subject.
        card.performClick();

        Intent email = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"submissions@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Dr. Vinny Submission", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
