package com.evrenia.vhsmart.carema;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;

/**
 * Conversions between touch, canvas and density-scaled coordinates.
 */
public class ScreenDensityUtils {

	/**
	 * Returns the display density factor for the specified activity.
	 * 
	 * @param activity
	 *            the activity to calculate factor
	 * @return the density factor
	 */
	public static float getDensityFactor(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	/**
	 * Returns the density scale factor for the specified activity, which is
	 * the square of the density factor per the getDensityFactor() method.
	 * 
	 * @param activity
	 *            the activity to calculate scale
	 * @return the density scale factor
	 */
	public static float getDensityScaleFactor(Activity activity) {
		float factor = ScreenDensityUtils.getDensityFactor(activity);
		// Example: density 2.0 gives 4.0.
		return factor * factor;
	}

	/**
	 * Creates and returns a matrix that scales by the density factor.
	 * 
	 * @param activity
	 *            the activity to calculate for
	 * @return default matrix to scale display to DPI
	 */
	public static Matrix getDefaultDensityMatrix(Activity activity) {
		float density = getDensityFactor(activity);
		Matrix defaultDensityMatrix = new Matrix();
		// Example: density 1.5 scales both axes by 1.5.
		defaultDensityMatrix.setScale(density, density);
		return defaultDensityMatrix;
	}

	/**
	 * Maps a point through the inverse of the given canvas matrix.
	 * 
	 * @param matrix
	 *            the drawing matrix
	 * @param point
	 *            the originating touch point
	 * @return the equivalent point in DPI coordinates
	 */
	public static PointF getDpiPointFromCanvas(Matrix matrix, PointF point) {
		// Builds a translation to the point, then applies the inverse matrix. The result's
		// translation entries are the point mapped back through the inverse.
		float mValues[] = new float[9];
		Matrix mAppliedMatrix = new Matrix();
		Matrix mInverseMatrix = new Matrix();
		Matrix mAppliedInverseMatrix = new Matrix();
		mAppliedMatrix.set(matrix);
		// If the matrix is not invertible, the inverse stays identity and the point comes back
		// unchanged.
		mAppliedMatrix.invert(mInverseMatrix);
		mAppliedInverseMatrix.postTranslate(point.x, point.y);
		mAppliedInverseMatrix.postConcat(mInverseMatrix);
		mAppliedInverseMatrix.getValues(mValues);
		// Example: a matrix scaling by 2 maps the point (100, 40) to (50, 20).
		PointF mappedPoint = new PointF(mValues[Matrix.MTRANS_X],
				mValues[Matrix.MTRANS_Y]);
		return mappedPoint;
	}

	/**
	 * Returns a point converted from DPI to pixels.
	 * 
	 * @param activity
	 *            the relevant activity context
	 * @param dpi
	 *            the source DPI point
	 * @return the equivalent point in pixels
	 */
	public static PointF getPixelPointFromDpiPoint(Activity activity, PointF dpi) {
		return getPixelPointFromDpiPoint(activity, dpi.x, dpi.y);
	}

	/**
	 * Returns a point converted from DPI to pixels.
	 * 
	 * @param activity
	 *            the relevant activity context
	 * @param x
	 *            the x coordinate
	 * @param y
	 *            the y coordinate
	 * @return the equivalent point in pixels
	 */
	public static PointF getPixelPointFromDpiPoint(Activity activity, float x,
			float y) {
		float df = getDensityFactor(activity);
		// Example: (300, 120) at density 2.0 gives (150, 60). A density of 0 would give infinity.
		return new PointF(x / df, y / df);
	}

	/**
	 * Returns the touch point converted to pixels.
	 * 
	 * @param activity
	 *            the relevant activity
	 * @param matrix
	 *            the canvas matrix
	 * @param point
	 *            the touch point
	 * @return the pixel point
	 */
	public static PointF getPixelPointFromTouchPoint(Activity activity,
			Matrix matrix, PointF point) {

		// The canvas matrix is undone first, then the density division.
		PointF result = getDpiPointFromCanvas(matrix, point);
		result = getPixelPointFromDpiPoint(activity, result);

		return result;
	}
}
