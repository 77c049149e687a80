/*
 * Robolectric tests for small library helpers: the app folder service, document viewing, device
 * and network info, and string joining. Each test sets up the emulated environment through
 * shadows, such as storage state, granted permissions, the device id, secure settings and the
 * active network. It then checks what the helper returns or which intent it starts.
 */
package com.evrenia.mobile.vhsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evrenia.mobile.vhsmart.file.BaseFolderService;
import com.evrenia.mobile.vhsmart.util.ActivityUtils;
import com.evrenia.mobile.vhsmart.util.StringUtils;
import com.evrenia.mobile.vhsmart.util.SystemInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {

    @Test
    public void appFolderHasNomediaAndSubfolders() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An anonymous subclass supplies the folder name that the service builds its paths from.
        BaseFolderService service = new BaseFolderService() {
            @Override
            public String getAppFolderName() {
                return "Survey";
            }
        };
        File photos = service.getAppSubFolder("photos");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Survey/photos"), photos);
        assertTrue(photos.isDirectory());
        // The .nomedia file sits in the app folder, which is the parent of photos, not in the
        // sub-folder itself.
        assertTrue(new File(photos.getParentFile(), ".nomedia").isFile());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Once storage is reported as removed, the same call returns null instead of a folder.
        assertEquals(null, service.getAppSubFolder("photos"));
    }

    @Test
    public void viewDocumentOpensTheFileWithTheMimeTypeOfItsExtension() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The extension is upper case, and the expected type shows that the lookup ignores case.
        File document = new File(activity.getCacheDir(), "report.PDF");
        document.createNewFile();

        ActivityUtils.viewDocument(document, activity);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(document), view.getData());
        assertEquals("application/pdf", view.getType());

        // Passing the cache folder instead of a file starts no activity.
        ActivityUtils.viewDocument(activity.getCacheDir(), activity);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void systemInfoReadsTheDeviceIdsAndTheNetwork() {
        Application application = RuntimeEnvironment.getApplication();
        // The permission is granted first because reading the device id requires READ_PHONE_STATE.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        assertEquals("356938035643809", SystemInfo.getIMEI(application));
        assertEquals("9774d56d682e549c", SystemInfo.getAndroidId(application));
        // Robolectric's default active network counts as online; clearing it makes isOnline false.
        assertTrue(SystemInfo.isOnline(application));
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(SystemInfo.isOnline(application));
    }

    @Test
    public void joinPutsTheGlueBetweenItems() {
        assertEquals("a, b, c", StringUtils.join(new String[] { "a", "b", "c" }, ", "));
        // An empty array joins to an empty string, with no glue.
        assertEquals("", StringUtils.join(new String[0], ", "));
    }
}
