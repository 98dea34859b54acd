/*
 * Draws a filled triangle that points up (NORTH) or down (SOUTH), and rebuilds its path from the
 * canvas size on every draw. The single paint is black, anti-aliased and filled; setAlpha and
 * setColorFilter change that paint, and setDirection only changes the field read by the next draw.
 */
package com.pridatra.wineratings.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.pridatra.wineratings.MainApplication;

public class SortIndicator extends Drawable {

    public enum Direction {
        NORTH,
        SOUTH
    }

    /**
     * NORTH unless setDirection is called. setDirection does not invalidate the drawable, so its
     * holder must redraw for a change to show.
     */
    private Direction direction = Direction.NORTH;
    private Paint mPaint = new Paint();
    private Path mPath;

    /**
     * The paint is set up once, so an alpha or a colour filter set at any time is kept for every
     * draw.
     */
    public SortIndicator() {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(MainApplication.getContext().getResources().getColor(android.R.color.black));
        mPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The canvas's own width and height are used, not getBounds(), so the triangle spans the
        // whole canvas it is drawn on.
        mPath = Calculate(canvas.getWidth(), canvas.getHeight(), direction);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public int getOpacity() {
        // Translucent because only the triangle is painted and the rest of the area stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        mPaint.setColorFilter(filter);
    }

    public SortIndicator setDirection(Direction direction) {
        this.direction = direction;
        return this;
    }

    /**
     * Example at 20×10: NORTH gives (0,10)→(10,0)→(20,10), with the apex at top centre, and SOUTH
     * gives (0,0)→(20,0)→(10,10). The path is left open, and the FILL style closes it when
     * filling.
     */
    private Path Calculate(int width, int height, Direction direction) {
        Point beginPoint = null;
        Point startLineTo = null;
        Point endLineTo = null;

        if (direction == Direction.NORTH) {
            beginPoint = new Point(0, height);
            startLineTo = new Point(width / 2, 0);
            endLineTo = new Point(width, height);
        } else if (direction == Direction.SOUTH) {
            beginPoint = new Point(0, 0);
            startLineTo = new Point(width, 0);
            endLineTo = new Point(width / 2, height);
        }
        Path path = new Path();

        path.moveTo(beginPoint.x, beginPoint.y);
        path.lineTo(startLineTo.x, startLineTo.y);
        path.lineTo(endLineTo.x, endLineTo.y);
        return path;
    }

}
