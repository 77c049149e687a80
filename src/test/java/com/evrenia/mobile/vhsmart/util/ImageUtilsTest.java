/*
 * Robolectric tests for the image and EXIF helpers. They cover shrinking a photo on disk with its
 * orientation and GPS tags, leaving small photos alone, writing and reading GPS in each
 * hemisphere, and resizing by sample size, rotating and saving as PNG. Each test draws a photo
 * that is red on the left and blue on the right into a temporary JPEG, so checking pixel positions
 * after a resize or turn shows which way the image moved. JPEG shifts colours slightly, so isRed
 * uses loose channel thresholds rather than exact values.
 */
package com.evrenia.mobile.vhsmart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** A photo whose left half is red and right half blue. */
    private File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // x covers only the left half; for an odd width, width / 2 rounds down.
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        File file = folder.newFile("photo.jpg");
        FileUtils.convertBitmapToFile(file, bitmap);
        return file;
    }

    private static boolean isRed(int pixel) {
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void largePhotoIsShrunkTurnedByItsOrientationAndKeepsItsGps() throws Exception {
        File photo = photo(2048, 1536);
        ExifUtils.writeGpsInfo(photo, 25.0330, 121.5654);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Tagging the file as turned by 90 is what makes the resize turn the pixels, as
        // findImageOrientation returning 90 confirms.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, ExifUtils.findImageOrientation(photo));

        // The return value is not checked. The file is rewritten in place: 2048x1536 is shrunk to
        // fit 1024x768, then turned to 768x1024.
        ImageUtils.resizeBitmapWithOrientationAndGps(photo.getPath(), 1024, 768);

        // Turned a quarter right: the red left half is now the top half.
        Bitmap resized = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(768, resized.getWidth());
        assertEquals(1024, resized.getHeight());
        // x=384 is mid-width; y=100 lies in the top half and y=900 in the bottom half.
        assertEquals(true, isRed(resized.getPixel(384, 100)));
        assertEquals(false, isRed(resized.getPixel(384, 900)));
        // Each write truncates to whole seconds, and the resize writes the read value again.
        exif = new ExifInterface(photo.getPath());
        assertEquals(25.0330, ExifUtils.getExifLatitude(exif), 2.0 / 3600);
        assertEquals(121.5654, ExifUtils.getExifLongitude(exif), 2.0 / 3600);
    }

    @Test
    public void photoThatFitsIsLeftAsItIs() throws Exception {
        File photo = photo(800, 600);
        long length = photo.length();
        // A null return and an unchanged file length show that a photo already within the limits
        // is not rewritten.
        assertEquals(null, ImageUtils.resizeBitmapWithOrientationAndGps(photo.getPath(), 1024, 768));
        assertEquals(length, photo.length());
    }

    @Test
    public void gpsIsWrittenAndReadBackSouthAndWest() throws Exception {
        File photo = photo(64, 48);
        ExifUtils.writeGpsInfo(photo, -33.8688, -151.2093);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // A southern latitude is stored with an S reference, and the getters turn S and W into
        // negative degrees.
        assertEquals("S", ExifUtils.getExifTag(exif, ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals(-33.8688, ExifUtils.getExifLatitude(exif), 1.0 / 3600);
        assertEquals(-151.2093, ExifUtils.getExifLongitude(exif), 1.0 / 3600);
        // A tag that was never written reads as an empty string, not null.
        assertEquals("", ExifUtils.getExifTag(exif, ExifInterface.TAG_MAKE));
        assertEquals(0, ExifUtils.findImageOrientation(photo));
        // Writing the GPS info also stamps the date and time in EXIF's colon-separated format.
        assertTrue(exif.getAttribute(ExifInterface.TAG_DATETIME).matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP).matches("\\d{4}:\\d\\d:\\d\\d"));
    }

    @Test
    public void resizesBySampleSizeRotatesAndSavesPng() throws Exception {
        File photo = photo(400, 300);
        Bitmap half = ImageUtils.resizeBitmap(photo.getPath(), 200, 150);
        assertEquals(200, half.getWidth());
        assertEquals(150, half.getHeight());

        Bitmap turned = ImageUtils.rotateImage(half, 90);
        assertEquals(150, turned.getWidth());
        assertEquals(200, turned.getHeight());

        File png = new File(folder.getRoot(), "turned.png");
        ImageUtils.saveCanvas(png, turned);
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        // After the turn, (75,20) lies in the red part. PNG is lossless, so the saved pixel equals
        // the one in memory exactly.
        assertEquals(turned.getPixel(75, 20), saved.getPixel(75, 20));
        assertEquals(true, isRed(saved.getPixel(75, 20)));
    }
}
