/*
 * Draws a rounded bar filled with one color and outlined by a 2 px gray border, used as a
 * stroke-style preview. Width and height follow the drawable's bounds on each bounds change unless
 * setWidth or setHeight fixes them. draw scales both values by their ratios before drawing. The
 * fill paint can be recolored with setColor or replaced with setPaint, while the border paint is
 * set once at construction.
 */
package com.evrenia.mobile.vhsmart.annotatorlib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class StyleIconDrawable extends Drawable {

    /**
     * Paint to draw icon background rectangle.
     */
    private Paint paint;
    /**
     * Paint to draw rectangle background.
     */
    private Paint backgroundPaint;
    /**
     * Paint to draw border.
     */
    private Paint borderPaint = new Paint();
    private int borderColor = Color.GRAY;
    private int borderShadeColor = Color.WHITE;
    private float borderStrokeWidth = 2;

    private int width = 0;
    private int height = 0;
    /**
     * Multipliers applied in draw: a bounds width of 200 with a ratio of 0.5 gives a bar 100 px
     * wide.
     */
    private float widthBoundRatio = 1.0f;
    private float heigthBoundRatio = 1.0f;

    /**
     * The setters for these flags are private and are only called with false from setWidth and
     * setHeight, so tracking can be switched off but never back on.
     */
    private boolean useBoundWidth = true;
    private boolean useBoundHeight = true;

    public StyleIconDrawable() {
        setDefaultPaint();
    }

    public float getWidthBoundRatio() {
        return widthBoundRatio;
    }

    public void setWidthBoundRatio(float widthBoundRatio) {
        this.widthBoundRatio = widthBoundRatio;
    }

    public float getHeigthBoundRatio() {
        return heigthBoundRatio;
    }

    public void setHeigthBoundRatio(float heigthBoundRatio) {
        this.heigthBoundRatio = heigthBoundRatio;
    }

    public boolean isUseBoundWidth() {
        return useBoundWidth;
    }

    private void setUseBoundWidth(boolean useBoundWidth) {
        this.useBoundWidth = useBoundWidth;
    }

    public boolean isUseBoundHeight() {
        return useBoundHeight;
    }

    private void setUseBoundHeight(boolean useBoundHeight) {
        this.useBoundHeight = useBoundHeight;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        setUseBoundWidth(false);
    }

    public int getHeight() {
        return height;
    }

    /**
     * Fixes the height so that later bound changes leave it alone. StyleDialog uses this to make
     * the bar as tall as the stroke size.
     */
    public void setHeight(int height) {
        this.height = height;
        setUseBoundHeight(false);
    }

    private void setDefaultPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Magenta default fill, visible until setColor or setPaint replaces it.
        paint.setColor(Color.MAGENTA);
        this.paint = paint;

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeWidth(borderStrokeWidth);
    }

    /**
     * Replaces the fill paint object itself, so later setColor calls change the paint passed in
     * here.
     */
    public void setPaint(Paint p) {
        paint = p;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Only dimensions still tracking the bounds are updated. For example, after setHeight(8) and
     * bounds of 300 by 60, width becomes 300 and height stays 8.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        if (useBoundWidth) {
            width = getBounds().width();
        }
        if (useBoundHeight) {
            height = getBounds().height();
        }
    }

    /**
     * The bar is anchored at the canvas origin with a fixed 5 px corner radius. The border is
     * drawn after the fill so it sits on top.
     */
    @Override
    public void draw(Canvas canvas) {
        float rectWidth = width * widthBoundRatio;
        float rectHeight = height * heigthBoundRatio;

        RectF drawRect = new RectF(0, 0, rectWidth, rectHeight);

        // Draw fill and border
        canvas.drawRoundRect(drawRect, 5, 5, paint);
        canvas.drawRoundRect(drawRect, 5, 5, borderPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Not necessary
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Not necessary
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave uncovered pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
