/*
 * A plain View that always measures as a square whose side is the smaller of the two offered
 * sizes.
 */
package com.pridatra.wineratings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SquareView extends View {

    public SquareView(Context context) {
        super(context);
    }

    public SquareView(Context context, AttributeSet set) {
        super(context, set);
    }

    public SquareView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size both sides to the shorter one
        int minDim = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        // Example: offered 300 wide and 200 high, both specs become EXACTLY 200. Spec modes are
        // ignored, so an UNSPECIFIED spec of size 0 gives a 0×0 view.
        super.onMeasure(MeasureSpec.makeMeasureSpec(minDim, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(minDim, MeasureSpec.EXACTLY));
    }

}
