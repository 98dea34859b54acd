package com.pridatra.wineratings.vintage_charts;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Steps shared by the vintage chart tests.
 */
class Vintages {

    /**
     * Robolectric keeps singletons between tests and between the starts of one test, so this area's
     * get the state of new instances (the chart manager a database of this run's context). The
     * answer of the lastUpdated request that this run's MainApplication.onCreate sent stays.
     */
    static void newProcess() throws Exception {
        renew(VintageChartManager.getInstance());
        renew(ViewedRegionsManager.getInstance());
    }

    /**
     * A second start: a new process, and the charts load as MainApplication.onCreate starts them.
     */
    static void restart() throws Exception {
        newProcess();
        VintageChartManager.getInstance().setLastUpdatedArray(null);
        VintageChartManager.getInstance().getLastUpdated();
    }

    private static void renew(Object singleton) throws Exception {
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : singleton.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.getName().equals("lastUpdatedArray")) continue;
            field.setAccessible(true);
            field.set(singleton, field.get(fresh));
        }
    }

    /**
     * Launches the app and opens the Vintages tab (pager index 3).
     */
    static MainActivity openTab() {
        MainActivity activity = AppDriver.launch();
        AppDriver.settle();
        activity.getViewPager().setCurrentItem(3);
        AppDriver.settle();
        return activity;
    }

    /**
     * The pushed screen on top, else the Vintages tab.
     */
    static Fragment shown(MainActivity activity) {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        return top != null ? top : activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3");
    }

    static View view(MainActivity activity, int id) {
        return shown(activity).getView().findViewById(id);
    }

    static RecyclerView grid(MainActivity activity) {
        return (RecyclerView) view(activity, R.id.countries_grid);
    }

    static void tapFlag(MainActivity activity, String name) {
        RecyclerView grid = grid(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.flag_text)).getText().toString().equals(name)) {
                grid.getChildAt(i).findViewById(R.id.flag_layout).performClick();
            }
        }
        AppDriver.settle();
    }

    static View childRow(MainActivity activity, String name) {
        ListView list = (ListView) view(activity, R.id.region_child_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    static void tapChild(MainActivity activity, String name) {
        ListView list = (ListView) view(activity, R.id.region_child_list);
        View row = childRow(activity, name);
        list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
        AppDriver.settle();
    }

    /**
     * The trail in the flag header of the screen shown.
     */
    static String header(MainActivity activity) {
        return ((TextView) view(activity, R.id.flag_header).findViewById(R.id.flag_text)).getText().toString();
    }

    /**
     * The chart card of a vintage on the leaf shown.
     */
    static View card(MainActivity activity, String vintage) {
        RecyclerView charts = (RecyclerView) view(activity, R.id.vintage_chart);
        for (int i = 0; i < charts.getAdapter().getItemCount(); i++) {
            View card = charts.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) card.findViewById(R.id.vintage)).getText().toString().equals(vintage)) return card;
        }
        return null;
    }
}
