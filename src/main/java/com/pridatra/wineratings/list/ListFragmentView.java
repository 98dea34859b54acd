/*
 * An ExpandableListView whose constructors and group expand and collapse overrides only pass
 * through to the parent class, so it behaves as the platform list does.
 */
package com.pridatra.wineratings.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ListFragmentView extends ExpandableListView {

    public ListFragmentView(final Context context) {
        super(context);
    }

    public ListFragmentView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ListFragmentView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Marked for Lollipop, the level where ExpandableListView gained this four-argument
     * constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListFragmentView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both overrides return what the parent returns, which is true when the group's state changed.
     */
    @Override
    public boolean expandGroup(int groupPosition, boolean animate) {
        return super.expandGroup(groupPosition, animate);
    }

    @Override
    public boolean collapseGroup(int groupPosition) {
        return super.collapseGroup(groupPosition);
    }

}
