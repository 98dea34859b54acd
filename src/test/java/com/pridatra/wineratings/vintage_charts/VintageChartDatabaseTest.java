/*
 * Builds one region tree in a new database before each test, with two kinds of input. United
 * States comes from a nested JSONObject whose keys become sub-regions and whose arrays become leaf
 * charts. Chile comes from a charts array with no sub-regions. The tests read the tree back
 * through getChildRegions, getRegion and getCharts, and the names and child helpers turn the
 * results into names or single regions.
 */
package com.pridatra.wineratings.vintage_charts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The region tree as VintageChartManager stores a feed: a root, top regions under it, and nested
 * sub-regions down to the leaves that hold the charts.
 */
@RunWith(RobolectricTestRunner.class)
public class VintageChartDatabaseTest {

    private VintageChartDatabase db;

    /**
     * Runs before each test, so every test gets its own database on the Robolectric application
     * context, filled with the same feed.
     */
    @Before
    public void feed() throws Exception {
        db = new VintageChartDatabase(RuntimeEnvironment.getApplication());
        db.addRootRegion("earth", "Earth");
        // An object value nests another level, and an array value makes a leaf holding those
        // charts. Napa has one chart, Oregon has two, and Sonoma's empty array makes a leaf with
        // none.
        db.addRegion("earth", "United States", new JSONObject(
                "{\"California\": {\"Napa\": [{\"VINTAGE\": \"2021\"}], \"Sonoma\": []}, \"Oregon\": [{\"VINTAGE\": \"2019\"}, {\"VINTAGE\": \"2018\"}]}"), null);
        // No sub-region object and a charts array, so Chile is a top region that is itself a leaf
        // with one chart.
        db.addRegion("earth", "Chile", null, new JSONArray("[{\"VINTAGE\": \"2020\"}]"));
    }

    /**
     * Keeps the list's order, so comparing against List.of also checks the order of the feed.
     */
    private static List<String> names(List<Region> regions) {
        List<String> names = new ArrayList<>();
        for (Region region : regions) names.add(region.getName());
        return names;
    }

    /**
     * Finds a child of one parent by name and returns null when none matches. getRegion cannot be
     * used here because it only finds top regions.
     */
    private Region child(String parentId, String name) {
        for (Region region : db.getChildRegions(parentId)) if (region.getName().equals(name)) return region;
        return null;
    }

    @Test
    public void addRegionStoresEveryLevelInFeedOrderWithChartsOnTheLeaves() {
        assertEquals(List.of("United States", "Chile"), names(db.getChildRegions("earth")));
        Region unitedStates = db.getRegion("United States");
        assertEquals(List.of("California", "Oregon"), names(db.getChildRegions(unitedStates.getId())));
        Region california = child(unitedStates.getId(), "California");
        assertEquals(List.of("Napa", "Sonoma"), names(db.getChildRegions(california.getId())));

        assertEquals("2021", db.getCharts(child(california.getId(), "Napa").getId()).optJSONObject(0).optString("VINTAGE"));
        assertEquals(2, db.getCharts(child(unitedStates.getId(), "Oregon").getId()).length());
        assertEquals(1, db.getCharts(db.getRegion("Chile").getId()).length());
        // California is a middle level with no charts of its own; getCharts gives an empty array
        // rather than null, since length() is called on it.
        assertEquals(0, db.getCharts(california.getId()).length());
        // Only top regions are found by name.
        assertNull(db.getRegion("Oregon"));
    }

    @Test
    public void deleteRegionTreeRemovesOneTopRegionAndAllBelowIt() {
        // The ids are read before the delete, so the test can ask about levels that no longer hang
        // from the root.
        Region unitedStates = db.getRegion("United States");
        Region california = child(unitedStates.getId(), "California");
        String napa = child(california.getId(), "Napa").getId();

        db.deleteRegionTree("United States");

        assertEquals(List.of("Chile"), names(db.getChildRegions("earth")));
        // Each id read earlier now gives no children or charts, so every level under United States
        // went, while Chile stays under earth.
        assertEquals(0, db.getChildRegions(unitedStates.getId()).size());
        assertEquals(0, db.getChildRegions(california.getId()).size());
        assertEquals(0, db.getCharts(napa).length());
    }
}
