package com.pridatra.wineratings;


import com.pridatra.wineratings.feed.FeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the launcher intent reaches MainActivity showing the home tab. Also the README's
 * start command, which writes a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensMainActivityOnTheHomeTab() throws Exception {
        MainActivity activity = AppDriver.launch();

        assertEquals(0, activity.getViewPager().getCurrentItem());
        assertTrue(activity.getCurrentScreen() instanceof FeedFragment);
        assertEquals("News Feed", activity.getTitle().toString());

        AppDriver.settle();
        File png = AppDriver.screenshot(activity, "start");
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
