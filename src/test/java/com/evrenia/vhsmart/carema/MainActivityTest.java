/*
 * Drives the camera screen MainActivity through Robolectric with shadowed camera, location, sensor
 * and toast services, saving photos under a temporary folder passed through the extra named by the
 * VHSmart_Camera_Folder string. The controller from start is kept, so tests can save state, pause,
 * recreate or restore the same activity. The lists original_photoPath, modified_photoPath and
 * selected_delete_photo are read from the intentBundle bundle inside the saved state. The camera,
 * the action mode and the preview are read by reflection under their field names. The tests cover
 * capture and its files, flash, zoom and focus, the camera across the pager, failures, delete
 * mode, results, recreation and the pager's buttons.
 */
package com.evrenia.vhsmart.carema;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrenia.mobile.vhsmart.util.ExifUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by start and replaced by tests that build another activity; savedList always reads the
     * current one.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start(Intent intent) {
        // setup() runs create, start and resume, and visible() also shows the window, which the
        // touch and view-size checks run on.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Intent cameraIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // The key of the folder extra is the text of the VHSmart_Camera_Folder string resource, so
        // it is read from resources here.
        return new Intent(context, MainActivity.class)
                .putExtra(context.getString(R.string.VHSmart_Camera_Folder), folder.getRoot().getPath());
    }

    private static Camera camera(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    private void capture(MainActivity activity) {
        activity.findViewById(R.id.button_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ArrayList<String> savedList(String name) {
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // Saves the state into a fresh Bundle and copies the named list out of its nested
        // intentBundle, so later captures don't change a list a test already holds; a missing list
        // makes the copy throw.
        return new ArrayList<String>(state.getBundle("intentBundle").getStringArrayList(name));
    }

    @Test
    public void startOpensTheBackCameraWithItsControls() {
        MainActivity activity = start(cameraIntent());

        assertTrue(RuntimeEnvironment.getApplication() instanceof LocalApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(ACRA.getErrorReporter() != null);
        // The expected start settings are an 800x600 picture size and auto flash, with the
        // matching flash background; the zoom labels run from level 0 as 1x to the top level 3 as
        // 4x.
        Camera.Size size = camera(activity).getParameters().getPictureSize();
        assertEquals(800, size.width);
        assertEquals(600, size.height);
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera(activity).getParameters().getFlashMode());
        assertEquals(R.drawable.button_flash_auto_style,
                shadowOf(activity.findViewById(R.id.button_flash).getBackground()).getCreatedFromResId());
        assertEquals("1x", ((TextView) activity.findViewById(R.id.tvMinZoomForSeekBar)).getText().toString());
        assertEquals("4x", ((TextView) activity.findViewById(R.id.tvMaxZoomForSeekBar)).getText().toString());
    }

    @Test
    public void capturesAreSavedWatermarkedWithGpsAndShownNewestFirst() throws Exception {
        MainActivity activity = start(cameraIntent().putExtra("watermarkDesc", "Site A"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0330);
        fix.setLongitude(-121.5654);
        fix.setTime(System.currentTimeMillis());
        // The GPS location reaches the shadow location manager before any capture, so it can be
        // written into the photo's EXIF.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        capture(activity);
        // The first capture's path is kept to show that the second capture goes in front of it.
        String first = savedList("modified_photoPath").get(0);
        capture(activity);

        ArrayList<String> originals = savedList("original_photoPath");
        ArrayList<String> modifieds = savedList("modified_photoPath");
        assertEquals(2, modifieds.size());
        assertEquals(first, modifieds.get(1));
        File original = new File(originals.get(0));
        File modified = new File(modifieds.get(0));
        assertEquals(new File(folder.getRoot(), "Original_Photo"), original.getParentFile());
        // An original is named IMG_, then 36 characters of digits, lowercase a to f and dashes,
        // then .jpg.
        assertTrue(original.getName().matches("IMG_[-0-9a-f]{36}\\.jpg"));
        // The modified copy lives in Modified_Photo and swaps the prefix: substring(4) drops the
        // four characters IMG_ and MOD_ takes their place.
        assertEquals(new File(folder.getRoot(), "Modified_Photo/MOD_" + original.getName().substring(4)), modified);
        // Right after capture, the two files are byte for byte the same.
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(modified.toPath()));

        ExifInterface exif = new ExifInterface(original.getPath());
        // A tolerance of 1/3600 degree is one second of arc.
        assertEquals(25.0330, ExifUtils.getExifLatitude(exif), 1.0 / 3600);
        assertEquals(-121.5654, ExifUtils.getExifLongitude(exif), 1.0 / 3600);

        // The gray frame comes back turned like the preview, with the white watermark at its top left.
        Bitmap photo = BitmapFactory.decodeFile(original.getPath());
        // Width 600 and height 800 are the 800x600 picture size turned on its side.
        assertEquals(600, photo.getWidth());
        assertEquals(800, photo.getHeight());
        int whitePixels = 0;
        for (int x = 28; x < 300; x++) {
            for (int y = 4; y < 62; y++) {
                // Masking with 0xFF takes the blue channel of the ARGB pixel; a value above 0xE0
                // counts as white for the watermark, inside x 28 to 299 and y 4 to 61.
                if ((photo.getPixel(x, y) & 0xFF) > 0xE0) {
                    whitePixels++;
                }
            }
        }
        assertTrue(whitePixels > 100);
        // Below 0xA0 in blue, the centre at (300, 400) shows the gray frame there is not white.
        assertTrue((photo.getPixel(300, 400) & 0xFF) < 0xA0);
    }

    @Test
    public void flashButtonCyclesAutoOnOffAuto() {
        MainActivity activity = start(cameraIntent());
        Button flash = (Button) activity.findViewById(R.id.button_flash);
        String[] modes = { Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_AUTO };
        int[] backgrounds = { R.drawable.button_flash_on_style, R.drawable.button_flash_off_style,
                R.drawable.button_flash_auto_style };
        // Each click moves one step, auto to on to off and back to auto, changing the camera's
        // flash mode and the button background together.
        for (int i = 0; i < modes.length; i++) {
            flash.performClick();
            assertEquals(modes[i], camera(activity).getParameters().getFlashMode());
            assertEquals(backgrounds[i], shadowOf(flash.getBackground()).getCreatedFromResId());
        }
    }

    /**
     * Builds one event with a pointer per spread, ids counting up from 0, each at y 150 and x 150
     * plus its spread, so spreads 0 and 100 put two fingers 100 apart; the 1, 1 arguments are the
     * x and y precisions.
     */
    private static MotionEvent touch(int action, float... spreads) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[spreads.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[spreads.length];
        for (int i = 0; i < spreads.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 150 + spreads[i];
            coords[i].y = 150;
        }
        return MotionEvent.obtain(0, 0, action, spreads.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers go down `from` apart, each other spread moves them, then both lift. */
    private static void pinch(Activity activity, float from, float... spreads) {
        // The second finger's down and up carry pointer index 1 shifted into the action, which is
        // how Android tells which pointer changed.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, from));
        for (float spread : spreads) {
            activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, spread));
        }
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, spreads[spreads.length - 1]));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
    }

    @Test
    public void zoomBarPinchAndTapFocus() {
        MainActivity activity = start(cameraIntent());
        VerticalSeekBar bar = (VerticalSeekBar) activity.findViewById(R.id.vsb_Zoom);
        TextView label = (TextView) activity.findViewById(R.id.txtZoom);

        // 0 is at the bottom of the bar: a touch at four fifths down is zoom level 1 of 0..3.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 0.8f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, bar.getHeight() * 0.8f, 0));
        assertEquals(1, camera(activity).getParameters().getZoom());
        assertEquals("2x", label.getText().toString());

        // Each move steps once, and the steps stop at 0 and at the max.
        pinch(activity, 100, 80, 60);
        // From level 1, the two closing moves step down to 0 and then stay there.
        assertEquals(0, camera(activity).getParameters().getZoom());
        pinch(activity, 20, 40, 60, 80, 100);
        // From 0, the four opening moves step to 1, 2 and 3, and the last is held at the top; the
        // bar and the 4x label follow.
        assertEquals(3, camera(activity).getParameters().getZoom());
        assertEquals(3, bar.getProgress());
        assertEquals("4x", label.getText().toString());

        ImageView frame = (ImageView) activity.findViewById(R.id.ivFocusIndicatior);
        // A one-finger tap at (150, 150) focuses: the frame is shown green, then hidden again once
        // 500 ms of main-looper time have passed.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        assertEquals(R.drawable.frame_focus_green, shadowOf(frame.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, frame.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, frame.getVisibility());
    }

    /** The previews in the layout; the activity's own is one of them. */
    private static int previewsShown(MainActivity activity) {
        // assertSame makes sure the activity's own preview sits in this frame before every
        // CameraPreview child in it is counted.
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.camera_preview);
        assertSame(frame, ((View) ReflectionHelpers.getField(activity, "mCameraPreview")).getParent());
        int previews = 0;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof CameraPreview) {
                previews++;
            }
        }
        return previews;
    }

    @Test
    public void oneShownPreviewAndTheCameraIsLetGoWhileThePagerIsOpen() {
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The rotation-vector sensor is added before start, so it already exists in the sensor
        // manager when the activity starts; an event is sent to it before the capture.
        shadowOf(sensors).addSensor(rotation);
        MainActivity activity = start(cameraIntent());
        Camera first = camera(activity);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[] { 0, 0, 0, 1, 0 }).setTimestamp(1).build());
        capture(activity);
        // Capturing keeps the same camera object and one preview.
        assertSame(first, camera(activity));
        assertEquals(1, previewsShown(activity));

        ((Gallery) activity.findViewById(R.id.gallery_capture)).performItemClick(null, 0, 0);
        Intent pager = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Stopping the activity while the pager is open must release the camera.
        controller.pause().stop();
        assertTrue(shadowOf(first).isReleased());
        controller.restart();
        // The pager's result arrives between restart and resume, as Android delivers results
        // before onResume; afterwards there is still one preview and the flash works on the camera
        // in use.
        shadowOf(activity).receiveResult(pager, Activity.RESULT_OK, new Intent());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, previewsShown(activity));
        activity.findViewById(R.id.button_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(activity).getParameters().getFlashMode());
    }

    @Test
    public void aCameraHeldElsewhereIsToldAndItsControlsDoNotCrash() {
        // Opening camera 0 first keeps it busy, so the activity's own open fails. The failure
        // toast is shown, the flash and capture buttons must not throw, and nothing is saved.
        Camera elsewhere = Camera.open(0);
        MainActivity activity = start(cameraIntent());
        assertEquals(activity.getString(R.string.Capture_Failure_Error_Message), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.button_flash).performClick();
        capture(activity);
        assertEquals(0, savedList("modified_photoPath").size());
        elsewhere.release();
    }

    @Test
    public void aCaptureThatCannotBeSavedIsToldAndAddsToNoList() throws Exception {
        // A plain file takes the name Modified_Photo where the folder is needed, so the modified
        // copy cannot be written; the toast appears and neither list gains an entry.
        assertTrue(new File(folder.getRoot(), "Modified_Photo").createNewFile());
        MainActivity activity = start(cameraIntent());
        capture(activity);
        assertEquals(activity.getString(R.string.Capture_Failure_Error_Message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedList("original_photoPath").size());
        assertEquals(0, savedList("modified_photoPath").size());
    }

    @Test
    public void deleteModeMarksPhotosAndDeletesTheChosenOnes() {
        MainActivity activity = start(cameraIntent());
        for (int i = 0; i < 3; i++) {
            capture(activity);
        }
        ArrayList<String> originals = savedList("original_photoPath");
        ArrayList<String> modifieds = savedList("modified_photoPath");
        Gallery gallery = (Gallery) activity.findViewById(R.id.gallery_capture);

        // A long press on item 0 starts the action mode with that item marked.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 0, 0);
        ActionMode mode = ReflectionHelpers.getField(activity, "mActionMode");
        assertEquals("1 selected", mode.getTitle());
        gallery.performItemClick(null, 2, 2);
        assertEquals("2 selected", mode.getTitle());
        // Clicking item 1 twice marks and then unmarks it, so the count stays at 2 and the marks
        // read T, F, T.
        gallery.performItemClick(null, 1, 1);
        gallery.performItemClick(null, 1, 1);
        assertEquals("2 selected", mode.getTitle());
        assertEquals(Arrays.asList("T", "F", "T"), savedList("selected_delete_photo"));

        // Delete removes the files and list entries of items 0 and 2 and keeps item 1.
        mode.getMenu().performIdentifierAction(R.id.action_item_menus_delete, 0);
        assertEquals(Arrays.asList(modifieds.get(1)), savedList("modified_photoPath"));
        assertEquals(Arrays.asList(originals.get(1)), savedList("original_photoPath"));
        for (int i : new int[] { 0, 2 }) {
            assertFalse(new File(originals.get(i)).exists());
            assertFalse(new File(modifieds.get(i)).exists());
        }
        assertTrue(new File(modifieds.get(1)).exists());

        capture(activity);
        // A new capture goes to the front, so the kept photo is at position 1; finishing the
        // action mode then clears every mark, leaving F, F.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 1, 1);
        ((ActionMode) ReflectionHelpers.getField(activity, "mActionMode")).finish();
        assertEquals(Arrays.asList("F", "F"), savedList("selected_delete_photo"));
    }

    @Test
    public void deleteMarksShowAfterAProcessRestore() {
        MainActivity activity = start(cameraIntent());
        capture(activity);
        capture(activity);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        controller.pause().stop().destroy();
        // A restore after the process ended reads each mark back as a new string.
        ArrayList<String> marks = new ArrayList<String>();
        for (String mark : state.getBundle("intentBundle").getStringArrayList("selected_delete_photo")) {
            // new String gives each mark its own identity, so the activity finds a mark only by
            // comparing content, not references.
            marks.add(new String(mark));
        }
        state.getBundle("intentBundle").putStringArrayList("selected_delete_photo", marks);
        // setup(state) builds a new activity restored from the saved bundle.
        controller = Robolectric.buildActivity(MainActivity.class, cameraIntent()).setup(state);

        Gallery gallery = (Gallery) controller.get().findViewById(R.id.gallery_capture);
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 0, 0);
        int[] boxes = { R.drawable.selected_delete_photo_checkbox_style, R.drawable.unselected_delete_photo_checkbox_style };
        // After the long press on item 0, its box shows selected and item 1's shows unselected,
        // read through views the adapter builds.
        for (int i = 0; i < boxes.length; i++) {
            View item = gallery.getAdapter().getView(i, null, gallery);
            assertEquals(boxes[i], shadowOf(item.findViewById(R.id.itemCheckBox).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void okHandsBackBothListsNewestFirst() {
        // With package and class extras set, OK finishes with RESULT_OK and hands back both lists
        // in the same newest-first order the state holds.
        MainActivity activity = start(cameraIntent().putExtra("package", "com.example.caller")
                .putExtra("class", "com.example.caller.Report"));
        capture(activity);
        capture(activity);
        ArrayList<String> originals = savedList("original_photoPath");
        ArrayList<String> modifieds = savedList("modified_photoPath");

        shadowOf(activity).clickMenuItem(R.id.action_item_menus_OK);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(originals, result.getStringArrayListExtra("original_photoPath"));
        assertEquals(modifieds, result.getStringArrayListExtra("modified_photoPath"));
    }

    /**
     * Without package and class extras, back finishes and leaves the result at RESULT_CANCELED.
     */
    @Test
    public void backWithoutACallerSetsNoResult() {
        MainActivity activity = start(cameraIntent());
        capture(activity);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void photosSurviveARecreation() {
        MainActivity activity = start(cameraIntent());
        capture(activity);
        capture(activity);
        ArrayList<String> modifieds = savedList("modified_photoPath");

        // After recreate the list is unchanged and the gallery adapter still holds both photos.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(modifieds, savedList("modified_photoPath"));
        assertEquals(2, ((Gallery) controller.get().findViewById(R.id.gallery_capture)).getAdapter().getCount());
    }

    /** The page on the screen. */
    private static View shownPage(ImagePagerActivity pager) {
        // The page on screen is the child whose left edge equals the pager's horizontal scroll;
        // null if none lines up.
        ViewGroup pages = (ViewGroup) pager.findViewById(R.id.pager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                return pages.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the pager on a thumbnail, then taps a button of the page on the screen. */
    private ImagePagerActivity openPagerAndTap(MainActivity activity, int position, int button) {
        ((Gallery) activity.findViewById(R.id.gallery_capture)).performItemClick(null, position, position);
        // A thumbnail opens the pager with request code 1 and the tapped position as an extra.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(position, started.intent.getIntExtra("position", -1));
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shownPage(pager).findViewById(button).performClick();
        // The pager's result is handed to the camera screen only when the button finished the
        // pager, as Android does on return.
        if (pager.isFinishing()) {
            shadowOf(activity).receiveResult(started.intent, shadowOf(pager).getResultCode(),
                    shadowOf(pager).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
        }
        return pager;
    }

    @Test
    public void pagerReturnsToTheCameraEditsAndDeletesAPhoto() {
        MainActivity activity = start(cameraIntent());
        capture(activity);
        capture(activity);
        ArrayList<String> originals = savedList("original_photoPath");
        ArrayList<String> modifieds = savedList("modified_photoPath");

        // Back to camera returns without changing the lists.
        openPagerAndTap(activity, 1, R.id.btn_back_camera);
        assertEquals(modifieds, savedList("modified_photoPath"));

        ImagePagerActivity pager = openPagerAndTap(activity, 1, R.id.btn_image_edit);
        ShadowActivity.IntentForResult edit = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(ImageAnnotatorActivity.class.getName(), edit.intent.getComponent().getClassName());
        // Edit starts the annotator with the modified file as both filePath and editFilePath, and
        // the original as originalFilePath.
        assertEquals(modifieds.get(1), edit.intent.getStringExtra("filePath"));
        assertEquals(modifieds.get(1), edit.intent.getStringExtra("editFilePath"));
        assertEquals(originals.get(1), edit.intent.getStringExtra("originalFilePath"));
        shadowOf(pager).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        // An OK from the annotator keeps the pager on page 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());

        // Delete removes photo 1 from both lists and its two files from disk.
        openPagerAndTap(activity, 1, R.id.btn_image_delete);
        assertEquals(Arrays.asList(modifieds.get(0)), savedList("modified_photoPath"));
        assertEquals(Arrays.asList(originals.get(0)), savedList("original_photoPath"));
        assertFalse(new File(originals.get(1)).exists());
        assertFalse(new File(modifieds.get(1)).exists());
    }

    @Test
    public void pagerKeepsAPagesFitAndItsEditedPageAcrossARecreation() {
        MainActivity activity = start(cameraIntent());
        capture(activity);
        capture(activity);
        ArrayList<String> modifieds = savedList("modified_photoPath");
        ArrayList<String> originals = savedList("original_photoPath");
        // A third entry with null paths is added to both lists, and the pager opens at position 1.
        modifieds.add(null);
        originals.add(null);
        ActivityController<ImagePagerActivity> pager = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent(activity, ImagePagerActivity.class).putExtra("modifiedFilePath", modifieds)
                        .putExtra("originalFilePath", originals).putExtra("position", 1)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // A tap leaves the page's fit-to-screen transform as it is.
        ImageView image = (ImageView) shownPage(pager.get()).findViewById(R.id.pager_image);
        // Copied, so the comparison after the tap is against the value before it.
        Matrix fit = new Matrix(image.getImageMatrix());
        // A non-identity matrix shows the page was fitted to the screen.
        assertFalse(fit.isIdentity());
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals(fit, image.getImageMatrix());

        shownPage(pager.get()).findViewById(R.id.btn_image_edit).performClick();
        // Edit is tapped and the pager recreated before the result comes; the result then reaches
        // the new instance, which must still show page 1.
        pager.recreate();
        pager.get().onActivityResult(0, Activity.RESULT_OK, new Intent());
        assertEquals(1, ((android.support.v4.view.ViewPager) pager.get().findViewById(R.id.pager)).getCurrentItem());
    }
}
