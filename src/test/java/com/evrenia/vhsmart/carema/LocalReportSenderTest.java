/*
 * Raises two exceptions through ACRA's error reporter and checks three effects of each: an entry
 * appended to sdcard/MyCameraApp/log.txt, an ACTION_SENDTO activity started with the report text,
 * and a toast with the app name. Because ACRA works on threads of its own, waitForReports polls
 * until all three have reached the expected count.
 */
package com.evrenia.vhsmart.carema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalReportSenderTest {
    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private final File log = new File("sdcard/MyCameraApp/log.txt");
    /**
     * Report texts of every email seen so far; the list keeps growing across calls, so the second
     * wait counts both reports.
     */
    private final List<String> emails = new ArrayList<String>();

    /** ACRA toasts and sends from threads of its own: waits for the log, the emails and the toasts. */
    private String waitForReports(int count) throws Exception {
        // At most 200 rounds 50 ms apart, about ten seconds, before giving up.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent email; (email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
                assertEquals(Intent.ACTION_SENDTO, email.getAction());
                emails.add(email.getStringExtra(Intent.EXTRA_TEXT));
            }
            String text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
            // Splitting with limit -1 keeps trailing empty pieces, so n occurrences of
            // STACK_TRACE= give n + 1 pieces; two reports give 3 pieces, which passes for count 2.
            if (text.split("STACK_TRACE=", -1).length > count && emails.size() >= count
                    && ShadowToast.shownToastCount() >= count) {
                return text;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + count + " reports in " + log);
    }

    @Test
    public void errorsAreLoggedAndMailedWithTheAppNameToasted() throws Exception {
        // Removes the log of an earlier run, so only this run's reports are counted.
        log.delete();

        ACRA.getErrorReporter().handleException(new IllegalStateException("first failure"));
        // Waiting for the first report before raising the second keeps the emails in order, which
        // the index checks below rely on.
        waitForReports(1);
        ACRA.getErrorReporter().handleException(new IllegalArgumentException("second failure"));
        String text = waitForReports(2);

        assertTrue(text.contains("IllegalStateException: first failure"));
        assertTrue(text.contains("IllegalArgumentException: second failure"));
        for (String field : new String[] { "APP_VERSION_NAME=1.0", "APP_VERSION_CODE=1", "ANDROID_VERSION=",
                "PHONE_MODEL=" }) {
            assertTrue(field, text.contains(field));
        }
        assertTrue(emails.get(0).contains("first failure"));
        assertTrue(emails.get(1).contains("second failure"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                ShadowToast.getTextOfLatestToast());
    }
}
