/*
 * Draws a rounded-rectangle color swatch made of a filled body, a thin 2 px outline and an
 * optional thick outer border, all in the same shape. Its width and height follow the drawable's
 * bounds on each bounds change, unless setWidth or setHeight fixes that dimension, which turns off
 * bound tracking for it. The three Paint objects are set up once in the constructor. After that,
 * only the fill color can change, and setUseBorder toggles whether the thick border is drawn.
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

public class ColorBlockDrawable extends Drawable {

    /**
     * Drawn size in pixels. It stays 0 until bounds are set or setWidth/setHeight is called, so
     * draw uses a 0 by 0 rectangle before that.
     */
    private int width = 0;
    private int height = 0;
    private int roundRadiusX = 10;
    private int roundRadiusY = 10;

    /**
     * When true, onBoundsChange copies the bounds' width into width. setWidth clears it so that a
     * fixed width survives later bound changes.
     */
    private boolean useBoundWidth = true;
    private boolean useBoundHeight = true;

    private boolean useBorder = false;

    private int fillColor = Color.WHITE;
    /**
     * Half-transparent white (alpha 127 of 255), used as the shadow color of both stroke paints.
     */
    private int borderShadeColor = Color.argb(127, 255, 255, 255);
    private int borderColor = Color.GRAY;
    /**
     * Stroke width of the optional outer border, 16 px, against 2 px for the inner outline.
     * Android strokes are centered on the rectangle's edge.
     */
    private float borderStrokeWidth = 16;

    /**
     * Paint to draw icon background rectangle.
     */
    private Paint paint = new Paint();
    /**
     * Paint to draw internal border
     */
    private Paint internalBorderPaint = new Paint();
    /**
     * Paint to draw border.
     */
    private Paint borderPaint = new Paint();

    public ColorBlockDrawable() {
        initDefaultPaint();
    }

    private void initDefaultPaint() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);

        internalBorderPaint.setStyle(Paint.Style.STROKE);
        internalBorderPaint.setColor(borderColor);
        internalBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        internalBorderPaint.setStrokeWidth(2);
        internalBorderPaint.setShadowLayer(2, 2, 2, borderShadeColor);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeWidth(borderStrokeWidth);
        borderPaint.setShadowLayer(2, 2, 2, borderShadeColor);
    }

    /**
     * Draws the fill first, then the thin outline, then the optional border, so each stroke lies
     * on top of what came before. The rectangle is anchored at the canvas origin, not at the
     * bounds' left and top: with bounds 10,10,60,40 it covers 0,0 to 50,30.
     */
    @Override
    public void draw(Canvas canvas) {
        RectF drawRect = new RectF(0, 0, width, height);

        // Draw inner rectangle
        canvas.drawRoundRect(drawRect, roundRadiusX, roundRadiusY, paint);
        // Draw inner stroke
        canvas.drawRoundRect(drawRect, roundRadiusX, roundRadiusY, internalBorderPaint);
        // Draw border
        if (useBorder) {
            canvas.drawRoundRect(drawRect, roundRadiusX, roundRadiusY, borderPaint);
        }
    }

    public boolean isUseBoundWidth() {
        return useBoundWidth;
    }

    public void setUseBoundWidth(boolean useBoundWidth) {
        this.useBoundWidth = useBoundWidth;
    }

    public boolean isUseBoundHeight() {
        return useBoundHeight;
    }

    public void setUseBoundHeight(boolean useBoundHeight) {
        this.useBoundHeight = useBoundHeight;
    }

    public boolean isUseBorder() {
        return useBorder;
    }

    public void setUseBorder(boolean useBorder) {
        this.useBorder = useBorder;
    }

    /**
     * Reads from the paint, not from the fillColor field, so it reflects the last setFillColor
     * call.
     */
    public int getFillColor() {
        return paint.getColor();
    }

    public void setFillColor(int fillColor) {
        paint.setColor(fillColor);
    }

    public int getWidth() {
        return width;
    }

    /**
     * Fixes the width by turning off bound tracking, so a later setBounds no longer overwrites it.
     * setUseBoundWidth(true) makes it follow the bounds again.
     */
    public void setWidth(int width) {
        this.width = width;
        useBoundWidth = false;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
        useBoundHeight = false;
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
        // Reported as translucent because the rounded corners and the half-transparent shadow
        // leave pixels that are not fully covered.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Only dimensions still flagged to use the bounds are updated. For example, after setHeight(8)
     * and bounds of 100 by 40, width becomes 100 while height stays 8.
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
}
