/*
 * Checks that when updateList is the first call on the viewed-regions manager in a fresh process,
 * only the regions it names lose their viewed mark. Italy is unmarked while United States stays
 * viewed. Vintages.newProcess gives each phase fresh manager state, and AppDriver.settle runs
 * after every call.
 */
package com.pridatra.wineratings.vintage_charts;

import com.pridatra.wineratings.AppDriver;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewedRegionsManagerTest {

    @Test
    public void anUpdateAsANewProcessesFirstUseUnmarksOnlyTheUpdatedRegions() throws Exception {
        Vintages.newProcess();
        ViewedRegionsManager.getInstance().add(new Region("1", "Italy"));
        AppDriver.settle();
        ViewedRegionsManager.getInstance().add(new Region("2", "United States"));
        AppDriver.settle();

        // VintageChartManager.setLastUpdated may be the first to use the manager in a process.
        Vintages.newProcess();
        // The entry names a sub-region after a colon, yet the test expects its top region, Italy,
        // to be unmarked.
        ViewedRegionsManager.getInstance().updateList(new JSONArray("[{\"NAME\": \"Italy:Piedmont\"}]"));
        AppDriver.settle();
        // Another fresh start makes the assertions read what a new manager instance loads, not
        // what updateList left in memory.
        Vintages.newProcess();
        AppDriver.settle();

        assertFalse(ViewedRegionsManager.getInstance().viewed("Italy"));
        assertTrue(ViewedRegionsManager.getInstance().viewed("United States"));
    }
}
