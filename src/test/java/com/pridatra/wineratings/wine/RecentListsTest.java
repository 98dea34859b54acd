/*
 * Pushes RecentSearchesManager and RecentlyViewedManager past their limits, with a short pause
 * after each add. It then checks the order and count held in memory, and uses stored to read the
 * matching DataArchiver file back, showing the trimmed list was also saved.
 */
package com.pridatra.wineratings.wine;

import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.service.DataArchiver;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.wine.picks.recently_viewed.RecentlyViewedManager;
import com.pridatra.wineratings.wine.picks.recently_viewed.RecentlyViewedWineList;
import com.pridatra.wineratings.wine.search.AutoCompletion;
import com.pridatra.wineratings.wine.search.recent_searches.RecentSearchesManager;
import com.squareup.moshi.Moshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Recent searches and recently viewed wines: newest first, trimmed, and still stored for the next
 * start once trimmed.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentListsTest {

    /**
     * Builds an AutoCompletion by parsing JSON with Moshi. The winery goes into both text and
     * criterion, so two calls with one name give the same criterion.
     */
    private static AutoCompletion search(String winery) throws Exception {
        return new Moshi.Builder().build().adapter(AutoCompletion.class)
                .fromJson("{\"type\":\"winery\",\"text\":\"" + winery + "\",\"criterion\":\"winery:" + winery + "\"}");
    }

    /** Gives the store that each add starts in the background time to finish, as a user's pace does. */
    private static void pause() throws InterruptedException {
        Thread.sleep(50);
    }

    /** What the next start reads back from a file of DataArchiver. */
    private static Object stored(String name) {
        // A one-element array lets the anonymous receiver hand back its value. It stays null if
        // the read fails.
        final Object[] stored = new Object[1];
        // Settles before the read so queued work runs first, and again after so the receiver has
        // been called before returning.
        AppDriver.settle();
        DataArchiver.getInstance().retrieveData(new Receiver<Object>() {
            @Override public void onRequestSucceeded(Object data) { stored[0] = data; }
            @Override public void onRequestFailed(int code) { }
        }, name);
        AppDriver.settle();
        return stored[0];
    }

    @Test
    public void recentSearchesMoveARepeatedCriterionToTheFrontAndStayStoredOnceTrimmed() throws Exception {
        RecentSearchesManager recent = RecentSearchesManager.getInstance();
        // The manager is a singleton, so the list is emptied first in case another test left
        // entries in it.
        recent.resetList();
        // i runs from 0 to 20 inclusive: 21 distinct searches.
        for (int i = 0; i <= 20; i++) {
            recent.add(search("Winery " + i));
            pause();
        }
        // Winery 5 is already in the list, so adding it again moves it to the front ahead of
        // Winery 20, the last new one.
        recent.add(search("Winery 5"));

        // 21 distinct adds plus one repeat leave 19 entries, so the repeat moves rather than
        // duplicates.
        assertEquals(19, recent.getCount());
        assertEquals("Winery 5", recent.get(0).getText());
        assertEquals("Winery 20", recent.get(1).getText());
        List<AutoCompletion> kept = ((RecentSearchesManager.AutoCompletionList) stored("recent_searches")).getList();
        assertEquals(19, kept.size());
        assertEquals("Winery 5", kept.get(0).getText());
    }

    @Test
    public void recentlyViewedKeepsTheNewestFirstAndStaysStoredOnceTrimmed() throws Exception {
        RecentlyViewedManager viewed = RecentlyViewedManager.getInstance();
        // 21 wines with ids 1 to 21, one more than the 20 the check below allows.
        for (int i = 1; i <= 21; i++) {
            Wine wine = new Wine();
            wine.setId(i);
            wine.setWineryName("Winery " + i);
            wine.setWineName("Red");
            wine.setVintage(2020);
            viewed.add(wine);
            pause();
        }

        // Only an upper bound of 20 is checked, and the stored list must then match whatever count
        // memory holds.
        assertTrue(viewed.getCount() <= 20);
        assertEquals(21, viewed.getList().getResults().get(0).getId());
        List<Wine> kept = ((RecentlyViewedWineList) stored("recently_viewed")).getResults();
        assertEquals(viewed.getCount(), kept.size());
        // Id 21, the last one added, comes first both in memory and in storage.
        assertEquals(21, kept.get(0).getId());
    }
}
