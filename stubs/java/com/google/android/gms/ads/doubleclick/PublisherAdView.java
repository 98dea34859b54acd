// Stand-in for Ad Manager's banner view: fetches no ad and shows a plain grey box with "Ad".
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PublisherAdView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PublisherAdView(Context context) {
        this(context, null);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (50 * density));
        setBackgroundColor(Color.LTGRAY);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(20 * density);
    }

    /** There is no ad server: the placeholder stays as it is. */
    public void loadAd(PublisherAdRequest request) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
        canvas.drawText("Ad", getWidth() / 2f, baseline, paint);
    }
}
