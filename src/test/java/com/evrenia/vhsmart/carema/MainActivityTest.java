package com.evrenia.vhsmart.carema;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.evrenia.mobile.vhsmart.util.ExifUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.acra.ACRA;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> controller;

    private MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Intent cameraIntent() {
        Context context = RuntimeEnvironment.getApplication();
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
        return state.getBundle("intentBundle").getStringArrayList(name);
    }

    @Test
    public void startOpensTheBackCameraWithItsControls() {
        MainActivity activity = start(cameraIntent());

        assertTrue(RuntimeEnvironment.getApplication() instanceof LocalApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(ACRA.getErrorReporter() != null);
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
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        capture(activity);
        String first = savedList("modified_photoPath").get(0);
        capture(activity);

        ArrayList<String> originals = savedList("original_photoPath");
        ArrayList<String> modifieds = savedList("modified_photoPath");
        assertEquals(2, modifieds.size());
        assertEquals(first, modifieds.get(1));
        File original = new File(originals.get(0));
        File modified = new File(modifieds.get(0));
        assertEquals(new File(folder.getRoot(), "Original_Photo"), original.getParentFile());
        assertTrue(original.getName().matches("IMG_[-0-9a-f]{36}\\.jpg"));
        assertEquals(new File(folder.getRoot(), "Modified_Photo/MOD_" + original.getName().substring(4)), modified);
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(modified.toPath()));

        ExifInterface exif = new ExifInterface(original.getPath());
        assertEquals(25.0330, ExifUtils.getExifLatitude(exif), 1.0 / 3600);
        assertEquals(-121.5654, ExifUtils.getExifLongitude(exif), 1.0 / 3600);

        // The gray frame comes back turned like the preview, with the white watermark at its top left.
        Bitmap photo = BitmapFactory.decodeFile(original.getPath());
        assertEquals(600, photo.getWidth());
        assertEquals(800, photo.getHeight());
        int whitePixels = 0;
        for (int x = 28; x < 300; x++) {
            for (int y = 4; y < 62; y++) {
                if ((photo.getPixel(x, y) & 0xFF) > 0xE0) {
                    whitePixels++;
                }
            }
        }
        assertTrue(whitePixels > 100);
        assertTrue((photo.getPixel(300, 400) & 0xFF) < 0xA0);
    }
}
