/*
 * Lays out a zoom-out view followed by a zoom-in view in a horizontal row, each inflated from its
 * own layout by init, which every constructor calls. Callers attach a click listener to each
 * button and turn a button on or off through its clickability.
 */
package com.pridatra.wineratings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pridatra.wineratings.R;

public class ZoomControls extends LinearLayout {

    View zoomOut;
    View zoomIn;

    public ZoomControls(Context context) {
        super(context);
        init(context);
    }

    public ZoomControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        setOrientation(HORIZONTAL);
        // Each view is inflated without a parent and then added, so the order of the addView calls
        // puts zoom-out first in the row.
        zoomOut = inflate(context, R.layout.zoom_out, null);
        addView(zoomOut);
        zoomIn = inflate(context, R.layout.zoom_in, null);
        addView(zoomIn);
    }

    /**
     * Only clickability changes, not the view's look or enabled state. Android's
     * setOnClickListener makes a view clickable again, so disable a button after attaching its
     * listener.
     */
    public void setIsZoomInEnabled(boolean status) {
        if (status) {
            zoomIn.setClickable(true);
        } else {
            zoomIn.setClickable(false);
        }
    }

    public void setIsZoomOutEnabled(boolean status) {
        if (status) {
            zoomOut.setClickable(true);
        } else {
            zoomOut.setClickable(false);
        }
    }

    public void setOnZoomInClickListener(OnClickListener listener) {
        zoomIn.setOnClickListener(listener);
    }

    public void setOnZoomOutClickListener(OnClickListener listener) {
        zoomOut.setOnClickListener(listener);
    }
}
