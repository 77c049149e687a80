package com.evrenia.vhsmart.carema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalReportSenderTest {

    private static String waitForReports(File log, int count) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
            if (text.split("STACK_TRACE=", -1).length > count) {
                return text;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + count + " reports in " + log);
    }

    @Test
    public void errorsAreLoggedAndMailedWithTheAppNameToasted() throws Exception {
        File log = new File("sdcard/MyCameraApp/log.txt");
        log.delete();

        ACRA.getErrorReporter().handleException(new IllegalStateException("first failure"));
        waitForReports(log, 1);
        ACRA.getErrorReporter().handleException(new IllegalArgumentException("second failure"));
        String text = waitForReports(log, 2);

        assertTrue(text.contains("IllegalStateException: first failure"));
        assertTrue(text.contains("IllegalArgumentException: second failure"));
        for (String field : new String[] { "APP_VERSION_NAME=1.0", "APP_VERSION_CODE=1", "ANDROID_VERSION=",
                "PHONE_MODEL=" }) {
            assertTrue(field, text.contains(field));
        }
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("second failure"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                ShadowToast.getTextOfLatestToast());
    }
}
