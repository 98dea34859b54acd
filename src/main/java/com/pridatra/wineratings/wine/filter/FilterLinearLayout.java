/*
 * A LinearLayout that remembers which Filter each child added through addView(View, Filter) stands
 * for, so a click handler can map a view back to its filter.
 */
package com.pridatra.wineratings.wine.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FilterLinearLayout extends LinearLayout {

    private List<Pair<View, Filter>> facets = new ArrayList<>();

    public FilterLinearLayout(Context context) {
        super(context);
    }

    public FilterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addView(View v, Filter f) {
        super.addView(v);
        facets.add(new Pair<>(v, f));
    }

    /**
     * Linear search by equals; returns null for views added any other way.
     */
    public Filter getFilter(View v) {
        for (int i = 0; i < facets.size(); i++) {
            if (facets.get(i).first.equals(v)) {
                return facets.get(i).second;
            }
        }
        return null;
    }
}
