package com.pridatra.wineratings.vintage_charts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.pridatra.wineratings.AppDriver;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    static VintageChartFragment top(MainActivity a) {
        return (VintageChartFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }
    static void dump(MainActivity a, String tag) {
        VintageChartFragment f = top(a);
        View v = f.getView();
        System.out.println("PROBE " + tag + " title=" + a.getTitle() + " header=" + ((TextView) v.findViewById(R.id.flag_text)).getText() + " trail=" + f.regionList.size());
        ListView l = v.findViewById(R.id.region_child_list);
        System.out.println("PROBE  list vis=" + l.getVisibility() + " count=" + (l.getAdapter() == null ? -1 : l.getAdapter().getCount()) + " children=" + l.getChildCount());
        for (int i = 0; i < l.getChildCount(); i++) System.out.println("PROBE   " + ((TextView) l.getChildAt(i).findViewById(R.id.name)).getText() + " dot=" + l.getChildAt(i).findViewById(R.id.icon).getVisibility());
        RecyclerView c = v.findViewById(R.id.vintage_chart);
        System.out.println("PROBE  charts vis=" + c.getVisibility() + " children=" + c.getChildCount());
        for (int i = 0; i < c.getChildCount(); i++) System.out.println("PROBE   " + ((TextView) c.getChildAt(i).findViewById(R.id.vintage)).getText() + " " + ((TextView) c.getChildAt(i).findViewById(R.id.rating)).getText()+ " " + ((TextView) c.getChildAt(i).findViewById(R.id.drinkability)).getText() + " " + ((TextView) c.getChildAt(i).findViewById(R.id.drinkability)).getCurrentTextColor());
    }
    @Test
    public void probe() throws Exception {
        MainActivity a = AppDriver.launch();
        AppDriver.settle();
        a.getViewPager().setCurrentItem(3);
        AppDriver.settle();
        RecyclerView grid = a.findViewById(R.id.countries_grid);
        grid.getChildAt(0).findViewById(R.id.flag_layout).performClick();
        AppDriver.settle();
        dump(a, "L1");
        ListView l = top(a).getView().findViewById(R.id.region_child_list);
        l.performItemClick(l.getChildAt(0), 0, 0);
        AppDriver.settle();
        dump(a, "L2");
        l = top(a).getView().findViewById(R.id.region_child_list);
        l.performItemClick(l.getChildAt(0), 0, 0);
        AppDriver.settle();
        dump(a, "L3");
        a.onBackPressed(); AppDriver.settle();
        dump(a, "back L2");
        a.onBackPressed(); AppDriver.settle();
        dump(a, "back L1");
        l = top(a).getView().findViewById(R.id.region_child_list);
        l.performItemClick(l.getChildAt(1), 1, 1);
        AppDriver.settle();
        dump(a, "L2 oregon");
    }
}
