/*
 * Drives ImageAnnotatorActivity through Robolectric, using solid-colour 300x200 PNG photos in a
 * temporary folder that are passed in as intent extras or picked through a media store provider.
 * Tools are used by clicking their buttons and touching the canvas at photo coordinates. Results
 * are read from the canvas's photo drawing by reflection on its paths, paints and photo fields,
 * and also from the result intent, the saved file and shared preferences. Every click and dialog
 * answer is followed by idling the main looper, so posted work is done before the next check.
 */
package com.evrenia.vhsmart.carema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.evrenia.mobile.vhsmart.annotatorlib.AnnotatorSurfaceView;
import com.evrenia.mobile.vhsmart.annotatorlib.StyleDialog;
import com.evrenia.mobile.vhsmart.annotatorlib.StyleIconDrawable;

import device.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageAnnotatorActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** A 300x200 photo of one colour, as a PNG under a .jpg name. */
    private File photo(String name, int color) throws Exception {
        // PNG is lossless, so every pixel reads back as exactly the given colour, which the colour
        // checks rely on.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private ImageAnnotatorActivity start(Intent intent) {
        // setup() runs the activity through create, start and resume; idling the main looper then
        // runs whatever it posted along the way.
        ImageAnnotatorActivity activity = Robolectric.buildActivity(ImageAnnotatorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Started as the pager starts it: the modified photo is both filePath and editFilePath. */
    private ImageAnnotatorActivity startOnPhotos() throws Exception {
        // MOD_1.jpg is written in blue and named again as the edit file, while the original
        // IMG_1.jpg is yellow, so the colour shows which file is on screen or saved.
        return start(new Intent().putExtra("filePath", photo("MOD_1.jpg", Color.BLUE).getPath())
                .putExtra("editFilePath", new File(folder.getRoot(), "MOD_1.jpg").getPath())
                .putExtra("originalFilePath", photo("IMG_1.jpg", Color.YELLOW).getPath()));
    }

    private static void tap(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AnnotatorSurfaceView canvas(Activity activity) {
        return (AnnotatorSurfaceView) activity.findViewById(R.id.annotatorSurfaceView);
    }

    private static ArrayList<Path> paths(Activity activity) {
        // The field names paths, paints and photo are looked up by reflection, so renaming them in
        // the drawing class breaks these helpers at run time.
        return ReflectionHelpers.getField(canvas(activity).getPhotoDrawing(), "paths");
    }

    /**
     * The paint of the most recently added shape; throws if nothing has been drawn yet.
     */
    private static Paint lastPaint(Activity activity) {
        ArrayList<Paint> paints = ReflectionHelpers.getField(canvas(activity).getPhotoDrawing(), "paints");
        return paints.get(paints.size() - 1);
    }

    private static Bitmap shownPhoto(Activity activity) {
        return ReflectionHelpers.getField(canvas(activity).getPhotoDrawing(), "photo");
    }

    /** Touches the canvas at a point of the 300x200 photo, which it shows fitted in its middle. */
    private static void touch(Activity activity, int action, float x, float y) {
        AnnotatorSurfaceView view = canvas(activity);
        // The photo is scaled by the smaller of the two ratios and centred: a 600x600 view gives
        // scale 2 with offsets 0 and (600 - 400) / 2 = 100, so photo point (20, 20) becomes the
        // touch at (40, 140).
        float scale = Math.min(view.getWidth() / 300f, view.getHeight() / 200f);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (view.getWidth() - 300 * scale) / 2 + x * scale,
                (view.getHeight() - 200 * scale) / 2 + y * scale, 0));
    }

    private static void typeText(String text) {
        // The most recent alert dialog must be the text prompt, with an EditText as its view; the
        // positive button confirms the typed text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toolsDrawMoveDeleteAndRotateThenSaveWritesTheEditFile() throws Exception {
        ImageAnnotatorActivity activity = startOnPhotos();
        assertEquals(Color.BLUE, shownPhoto(activity).getPixel(10, 10));

        tap(activity, R.id.circleButton);
        tap(activity, R.id.rectangleButton);
        tap(activity, R.id.cloudButton);
        tap(activity, R.id.textButton);
        typeText("Leak");
        tap(activity, R.id.textButton);
        typeText("");
        // Circle, rectangle, cloud and the text Leak each add a path, while the confirmed empty
        // text adds none, which gives 4.
        assertEquals(4, paths(activity).size());

        tap(activity, R.id.pencilButton);
        touch(activity, MotionEvent.ACTION_DOWN, 20, 20);
        touch(activity, MotionEvent.ACTION_MOVE, 60, 40);
        touch(activity, MotionEvent.ACTION_UP, 60, 40);
        // The pencil stroke from (20, 20) to (60, 40) becomes the fifth path.
        assertEquals(5, paths(activity).size());

        tap(activity, R.id.handButton);
        // Grabbing the stroke at (40, 30) and dragging 100 down moves the whole stroke, so its top
        // goes from 20 to 120.
        touch(activity, MotionEvent.ACTION_DOWN, 40, 30);
        touch(activity, MotionEvent.ACTION_MOVE, 40, 130);
        touch(activity, MotionEvent.ACTION_UP, 40, 130);
        RectF line = new RectF();
        paths(activity).get(4).computeBounds(line, true);
        assertEquals(120, line.top, 1);

        tap(activity, R.id.deleteButton);
        // A tap at (40, 130), the midpoint of the moved stroke, removes it and leaves the four
        // shapes.
        touch(activity, MotionEvent.ACTION_DOWN, 40, 130);
        touch(activity, MotionEvent.ACTION_UP, 40, 130);
        assertEquals(4, paths(activity).size());

        tap(activity, R.id.rotateButton);
        tap(activity, R.id.saveButton);
        // Saving returns RESULT_OK and hands back editFilePath, the MOD_1.jpg path it was started
        // with.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String editFilePath = shadowOf(activity).getResultIntent().getStringExtra("editFilePath");
        assertEquals(new File(folder.getRoot(), "MOD_1.jpg").getPath(), editFilePath);
        // Turned left: the photo's point (x, y) is now at (y, 300 - x).
        Bitmap saved = BitmapFactory.decodeFile(editFilePath);
        // The turn swaps the sides, so the saved image is 200 wide and 300 high.
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // The red shape at photo point (117, 100) maps to (100, 183), and (20, 20) maps back to
        // photo point (280, 20), which no shape covers, so it stays blue.
        assertEquals(Color.RED, saved.getPixel(100, 300 - 117));
        assertEquals(Color.BLUE, saved.getPixel(20, 20));
    }

    /**
     * Back throws away the shapes and the turn and swaps in the original photo; save then writes
     * that photo, with a new shape on it, to the edit file.
     */
    @Test
    public void backShowsTheOriginalPhotoWithoutDrawingsOrRotationAndSaveWritesIt() throws Exception {
        ImageAnnotatorActivity activity = startOnPhotos();
        tap(activity, R.id.circleButton);
        tap(activity, R.id.rotateButton);
        tap(activity, R.id.backButton);

        assertEquals(0, paths(activity).size());
        // Width 300 shows the turn is undone, and yellow shows the original photo is on screen.
        assertEquals(300, shownPhoto(activity).getWidth());
        assertEquals(Color.YELLOW, shownPhoto(activity).getPixel(10, 10));
        tap(activity, R.id.rectangleButton);
        tap(activity, R.id.saveButton);
        Bitmap saved = BitmapFactory.decodeFile(new File(folder.getRoot(), "MOD_1.jpg").getPath());
        assertEquals(300, saved.getWidth());
        assertEquals(Color.YELLOW, saved.getPixel(10, 10));
        // Without a turn, the rectangle's red at (117, 100) sits at the same place in the saved
        // file.
        assertEquals(Color.RED, saved.getPixel(117, 100));
    }

    /**
     * Returns the AlertDialog of the fragment tagged StyleDialog, which the style button opens.
     */
    private static AlertDialog openStyleDialog(ImageAnnotatorActivity activity) {
        tap(activity, R.id.styleButton);
        StyleDialog styleDialog = (StyleDialog) activity.getSupportFragmentManager().findFragmentByTag("StyleDialog");
        return (AlertDialog) styleDialog.getDialog();
    }

    @Test
    public void styleDialogOkAppliesAndStoresTheStyleAndCancelChangesNothing() throws Exception {
        ImageAnnotatorActivity activity = startOnPhotos();
        int[] colors = activity.getResources().getIntArray(R.array.style_colors);

        AlertDialog dialog = openStyleDialog(activity);
        GridView grid = (GridView) dialog.findViewById(R.id.colorGridView);
        SeekBar size = (SeekBar) dialog.findViewById(R.id.strokeSizeSeekBar);
        assertEquals(colors.length, grid.getAdapter().getCount());
        // The seek bar counts from a minimum size of 5: max 15 means sizes 5 to 20, and progress 3
        // means the default 8, so size 15 is set below as progress 10.
        assertEquals(20 - 5, size.getMax());
        assertEquals(8 - 5, size.getProgress());
        // Item 6 of the grid selects colors[6] from the style_colors array.
        grid.performItemClick(null, 6, 6);
        size.setProgress(15 - 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences preferences = activity.getSharedPreferences(ImageAnnotatorActivity.PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        // OK stores the colour and size under STROKECOLOR and STROKESIZE, updates the preview icon
        // and applies both to the next shape drawn.
        assertEquals(colors[6], preferences.getInt("STROKECOLOR", 0));
        assertEquals(15, preferences.getInt("STROKESIZE", 0));
        ImageView preview = (ImageView) activity.findViewById(R.id.ivStylePreview);
        assertEquals(colors[6], ((StyleIconDrawable) preview.getDrawable()).getPaint().getColor());
        tap(activity, R.id.circleButton);
        assertEquals(colors[6], lastPaint(activity).getColor());
        assertEquals(15, lastPaint(activity).getStrokeWidth(), 0);

        dialog = openStyleDialog(activity);
        ((GridView) dialog.findViewById(R.id.colorGridView)).performItemClick(null, 0, 0);
        // Cancel after picking colour 0 leaves the stored colour at colors[6].
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(colors[6], preferences.getInt("STROKECOLOR", 0));

        // A new screen reads the stored style.
        ImageAnnotatorActivity next = startOnPhotos();
        // A second activity draws with the stored colour, so the style is read back from
        // preferences when the screen starts.
        tap(next, R.id.rectangleButton);
        assertEquals(colors[6], lastPaint(next).getColor());
    }

    /**
     * With no photo extras, the activity asks for an image through ACTION_PICK. The answer is a
     * content URI of a media store row whose DATA column holds the file path. Save writes the edit
     * into the app folder on external storage, named after the picked file with _edited before
     * .jpg.
     */
    @Test
    public void photoPickedFromTheGalleryIsEditedIntoTheAppFolder() throws Exception {
        ImageAnnotatorActivity activity = start(new Intent());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // Registers the MediaStoreProvider under the MediaStore authority, so both the insert and
        // the activity's lookup of the picked URI reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo("holiday.jpg", Color.GREEN).getPath());
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        tap(activity, R.id.circleButton);
        tap(activity, R.id.saveButton);

        File edited = new File(Environment.getExternalStorageDirectory(),
                activity.getString(R.string.app_folder) + "/holiday_edited.jpg");
        assertEquals(edited.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("editFilePath"));
        Bitmap saved = BitmapFactory.decodeFile(edited.getPath());
        assertEquals(Color.GREEN, saved.getPixel(10, 10));
    }

    /**
     * A URI that no provider answers, followed by a cancelled pick, leaves no photo loaded; every
     * tool and save then do nothing, no path is drawn and the activity keeps running.
     */
    @Test
    public void aCancelledPickOrOneWithNoPathLeavesTheToolsAndSaveDoingNothing() throws Exception {
        ImageAnnotatorActivity activity = start(new Intent());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nowhere/images/1")));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        for (int tool : new int[] { R.id.circleButton, R.id.rectangleButton, R.id.cloudButton, R.id.rotateButton,
                R.id.saveButton }) {
            tap(activity, tool);
        }
        assertEquals(0, paths(activity).size());
        assertFalse(activity.isFinishing());
    }
}
