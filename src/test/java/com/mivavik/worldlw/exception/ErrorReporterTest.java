/*
 * Tests ErrorReporter against an ErrorCollectorStandIn on port 1338. One test checks that an
 * uncaught exception is posted to the collector, saved as a .stacktrace file in the app's files
 * directory and handed on to the previous default handler. The other checks that stored reports
 * found when the settings screen opens are offered in a dialog, deleted on Cancel and sent on OK.
 * setUp starts the collector; tearDown stops it and clears the default handler so that no reporter
 * carries into later tests.
 */
package com.mivavik.worldlw.exception;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.mivavik.worldlw.R;
import com.mivavik.worldlw.host.Host;
import com.mivavik.worldlw.ui.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.ErrorCollectorStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {
    private ErrorCollectorStandIn collector;
    private Application app;

    @Before
    public void setUp() throws Exception {
        collector = new ErrorCollectorStandIn(1338);
        collector.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        collector.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private String[] storedReports() {
        return app.getFilesDir().list((dir, name) -> name.endsWith(".stacktrace"));
    }

    @Test
    public void uncaughtExceptionIsStoredPostedAndPassedOn() throws Exception {
        // Before the test installs anything, the default handler is already an ErrorReporter.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
        Throwable[] passedOn = new Throwable[1];
        // A recording handler is set first and a new ErrorReporter installed over it, so
        // passedOn[0] receives whatever the reporter hands on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
        new ErrorReporter().install();

        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        crash.join();

        // Runs the main looper until the collector has a report, for at most 10000.
        assertTrue(Host.idleMainUntil(() -> !collector.received.isEmpty(), 10000));
        Map<String, String> report = collector.received.get(0);
        assertTrue(report.get("report").contains("java.lang.IllegalStateException: boom"));
        assertEquals("1.0", report.get("package_ver_code"));
        assertEquals("com.mivavik.worldlw", report.get("package_name"));
        assertTrue(passedOn[0] instanceof IllegalStateException);
        // Sending the report still leaves one stored copy on disk.
        assertEquals(1, storedReports().length);
    }

    /** Opens the settings screen with one stored report and answers the offer with the button. */
    private void answerOffer(int button) throws Exception {
        // The stored report is written before the activity starts, so the screen finds it when it
        // opens.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "stack-7.stacktrace"))) {
            out.write("stored crash".getBytes());
        }
        Robolectric.buildActivity(SettingsActivity.class).setup();
        AlertDialog offer = null;
        // Only a showing AlertDialog titled error_report_title counts, and if several match, the
        // last one is used.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && TextUtils.equals(
                    app.getString(R.string.error_report_title), shadowOf((AlertDialog) dialog).getTitle())) {
                offer = (AlertDialog) dialog;
            }
        }
        offer.getButton(button).performClick();
        // Either answer must leave no .stacktrace file behind.
        assertTrue(Host.idleMainUntil(() -> storedReports().length == 0, 10000));
    }

    @Test
    public void storedReportsAreDeletedOrSent() throws Exception {
        // Cancel deletes the first stored report without sending it; OK then sends the second, so
        // the collector must hold exactly one report.
        answerOffer(DialogInterface.BUTTON_NEGATIVE);
        answerOffer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(Host.idleMainUntil(() -> !collector.received.isEmpty(), 10000));
        assertEquals(1, collector.received.size());
        assertTrue(collector.received.get(0).get("report").contains("stored crash"));
    }
}
