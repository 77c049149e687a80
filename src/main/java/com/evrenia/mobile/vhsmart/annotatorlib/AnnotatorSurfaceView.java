package com.evrenia.mobile.vhsmart.annotatorlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.EditText;

import com.evrenia.mobile.vhsmart.util.ImageUtils;
import com.evrenia.vhsmart.carema.ScreenDensityUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the photo being edited with the shapes, texts and freehand lines drawn on it, and writes
 * them together to the edit file. Drawings are kept in the photo's own pixels.
 */
public class AnnotatorSurfaceView extends SurfaceView {
    private static final String TAG = "AnnotatorSurfaceView";

    private static final int PHOTO_EDIT_WIDTH = 1024;
    private static final int PHOTO_EDIT_HEIGHT = 768;

    /**
     * What is drawn: each path with the paint it was drawn in, and the photo as it is shown (turned
     * when it was turned).
     */
    public static class Drawing {
        private Bitmap photo;
        private final ArrayList<Path> paths = new ArrayList<Path>();
        private final ArrayList<Paint> paints = new ArrayList<Paint>();
    }

    private Drawing drawing = new Drawing();
    private File photoFile;
    private File editFile;
    private File tempFile;

    private int strokeColor = Color.RED;
    private int strokeWidth = 8;
    private boolean pencilMode = false;
    private boolean deleteMode = false;

    // The path being drawn or moved by the finger, and the finger's last point on the photo.
    private Path touchedPath;
    private PointF lastPoint;

    public AnnotatorSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Names the photo being edited and the file that save writes to. The photo is shown only while
     * none is shown yet; otherwise the shown photo and its drawings stay.
     */
    public void setPhotoForEdit(File photo, File editFile) {
        photoFile = photo;
        this.editFile = editFile;
        if (drawing.photo == null) {
            loadPhotoBitmap(photo);
        }
    }

    /**
     * Shows the photo afresh, without rotation or drawings.
     */
    public void loadPhotoBitmap(File photo) {
        drawing = new Drawing();
        drawing.photo = ImageUtils.resizeBitmap(photo.getAbsolutePath(), PHOTO_EDIT_WIDTH, PHOTO_EDIT_HEIGHT);
        invalidate();
    }

    public boolean isEditOriginal(File photo) {
        return photo.equals(photoFile);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setPencilMode(boolean pencilMode) {
        this.pencilMode = pencilMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setTempFile(File tempFile) {
        this.tempFile = tempFile;
    }

    public Drawing getPhotoDrawing() {
        return drawing;
    }

    public void setPhotoDrawing(Drawing drawing) {
        if (drawing != null) {
            this.drawing = drawing;
            invalidate();
        }
    }

    public void clearDrawings() {
        drawing.paths.clear();
        drawing.paints.clear();
        invalidate();
    }

    private Paint newPaint(Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    private void addPath(Path path, Paint paint) {
        drawing.paths.add(path);
        drawing.paints.add(paint);
        invalidate();
    }

    /**
     * Shapes are added in the middle of the photo, a third of its shorter side across. With no
     * photo shown yet, the tools add nothing.
     */
    private float shapeSize() {
        return Math.min(drawing.photo.getWidth(), drawing.photo.getHeight()) / 3f;
    }

    public void addCircle() {
        if (drawing.photo == null) {
            return;
        }
        Path path = new Path();
        path.addCircle(drawing.photo.getWidth() / 2f, drawing.photo.getHeight() / 2f, shapeSize() / 2, Path.Direction.CW);
        addPath(path, newPaint(Paint.Style.STROKE));
    }

    public void addRectangle() {
        if (drawing.photo == null) {
            return;
        }
        float centerX = drawing.photo.getWidth() / 2f;
        float centerY = drawing.photo.getHeight() / 2f;
        float half = shapeSize() / 2;
        Path path = new Path();
        path.addRect(centerX - half, centerY - half, centerX + half, centerY + half, Path.Direction.CW);
        addPath(path, newPaint(Paint.Style.STROKE));
    }

    /**
     * The outline of a ring of six circles around a middle one: a closed line of arcs.
     */
    public void addCloudPath() {
        if (drawing.photo == null) {
            return;
        }
        float centerX = drawing.photo.getWidth() / 2f;
        float centerY = drawing.photo.getHeight() / 2f;
        float radius = shapeSize() / 4;
        Path path = new Path();
        path.addCircle(centerX, centerY, radius, Path.Direction.CW);
        for (int i = 0; i < 6; i++) {
            double angle = i * Math.PI / 3;
            Path bump = new Path();
            bump.addCircle(centerX + (float) Math.cos(angle) * radius * 1.5f, centerY + (float) Math.sin(angle) * radius,
                    radius, Path.Direction.CW);
            path.op(bump, Path.Op.UNION);
        }
        addPath(path, newPaint(Paint.Style.STROKE));
    }

    /**
     * Asks for a text; OK adds its outline, filled in the current colour, in the middle of the
     * photo. An empty text adds nothing.
     */
    public void addTextPath() {
        if (drawing.photo == null) {
            return;
        }
        final EditText editText = new EditText(getContext());
        new AlertDialog.Builder(getContext())
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        if (text.length() > 0) {
                            Paint paint = newPaint(Paint.Style.FILL);
                            paint.setTextSize(shapeSize() / 3);
                            Path path = new Path();
                            paint.getTextPath(text, 0, text.length(),
                                    (drawing.photo.getWidth() - paint.measureText(text)) / 2,
                                    drawing.photo.getHeight() / 2f, path);
                            addPath(path, paint);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Turns the photo with its drawings a quarter left and writes it to the temp file as a PNG.
     *
     * @return the temp file's path, or null when there is no photo or it could not be written
     */
    public String rotateLeft90() {
        if (drawing.photo == null) {
            return null;
        }
        Bitmap turnedPhoto = ImageUtils.rotateImage(drawPhoto(1), -90);
        drawing = new Drawing();
        drawing.photo = turnedPhoto;
        invalidate();
        try {
            if (tempFile == null) {
                tempFile = File.createTempFile("rotated", ".png", getContext().getCacheDir());
            }
            ImageUtils.saveCanvas(tempFile, turnedPhoto);
        }
        catch (IOException e) {
            Log.e(TAG, "cannot write the turned photo", e);
            return null;
        }
        return tempFile.getAbsolutePath();
    }

    /**
     * Writes the photo with its drawings to the edit file as a PNG, scale times the photo's size.
     */
    public void saveDrawing(int scale) {
        try {
            ImageUtils.saveCanvas(editFile, drawPhoto(scale));
        }
        catch (IOException e) {
            Log.e(TAG, "cannot save " + editFile, e);
        }
    }

    private Bitmap drawPhoto(int scale) {
        Bitmap bitmap = Bitmap.createBitmap(drawing.photo.getWidth() * scale, drawing.photo.getHeight() * scale,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDensity(Bitmap.DENSITY_NONE);
        canvas.scale(scale, scale);
        drawPhoto(canvas);
        return bitmap;
    }

    private void drawPhoto(Canvas canvas) {
        canvas.drawBitmap(drawing.photo, 0, 0, null);
        for (int i = 0; i < drawing.paths.size(); i++) {
            canvas.drawPath(drawing.paths.get(i), drawing.paints.get(i));
        }
    }

    /**
     * Fits the photo in the middle of the view.
     */
    private Matrix photoMatrix() {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawing.photo.getWidth(), drawing.photo.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawing.photo != null) {
            canvas.save();
            canvas.concat(photoMatrix());
            drawPhoto(canvas);
            canvas.restore();
        }
    }

    /**
     * The topmost path whose bounds, widened by its stroke, hold the point, or -1.
     */
    private int findPathAt(PointF point) {
        RectF bounds = new RectF();
        for (int i = drawing.paths.size() - 1; i >= 0; i--) {
            drawing.paths.get(i).computeBounds(bounds, true);
            float margin = drawing.paints.get(i).getStrokeWidth();
            bounds.inset(-margin, -margin);
            if (bounds.contains(point.x, point.y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * In pencil mode a drag draws a line; in delete mode a tap removes the drawing under it;
     * otherwise a drag moves the drawing under the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawing.photo == null) {
            return false;
        }
        PointF point = ScreenDensityUtils.getDpiPointFromCanvas(photoMatrix(), new PointF(event.getX(), event.getY()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (pencilMode) {
                    touchedPath = new Path();
                    touchedPath.moveTo(point.x, point.y);
                    addPath(touchedPath, newPaint(Paint.Style.STROKE));
                }
                else {
                    int index = findPathAt(point);
                    touchedPath = (index < 0 || deleteMode) ? null : drawing.paths.get(index);
                    if (index >= 0 && deleteMode) {
                        drawing.paths.remove(index);
                        drawing.paints.remove(index);
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedPath != null) {
                    if (pencilMode) {
                        touchedPath.lineTo(point.x, point.y);
                    }
                    else {
                        touchedPath.offset(point.x - lastPoint.x, point.y - lastPoint.y);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                touchedPath = null;
                break;
        }
        lastPoint = point;
        return true;
    }
}
