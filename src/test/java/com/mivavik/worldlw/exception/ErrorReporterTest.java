package com.mivavik.worldlw.exception;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.mivavik.worldlw.R;
import com.mivavik.worldlw.host.Host;
import com.mivavik.worldlw.host.ShadowAssetList;
import com.mivavik.worldlw.host.ShadowGLES20WithRenderer;
import com.mivavik.worldlw.host.ShadowWallpaperEngine;
import com.mivavik.worldlw.ui.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.ErrorCollectorStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWallpaperEngine.class, ShadowGLES20WithRenderer.class, ShadowAssetList.class})
public class ErrorReporterTest {
    private ErrorCollectorStandIn collector;
    private Application app;

    @Before
    public void setUp() throws Exception {
        System.err.println("TIMINGS " + System.currentTimeMillis());
        collector = new ErrorCollectorStandIn(1338);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        System.err.println("TIMINGE " + System.currentTimeMillis());
        collector.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
        Host.resetParse();
    }

    private String[] storedReports() {
        return app.getFilesDir().list((dir, name) -> name.endsWith(".stacktrace"));
    }

    @Test
    public void uncaughtExceptionIsStoredPostedAndPassedOn() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
        Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
        new ErrorReporter().install();

        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        crash.join();

        assertTrue(Host.idleMainUntil(() -> !collector.received.isEmpty(), 10000));
        Map<String, String> report = collector.received.get(0);
        assertTrue(report.get("report").contains("java.lang.IllegalStateException: boom"));
        assertEquals("1.0", report.get("package_ver_code"));
        assertEquals("com.mivavik.worldlw", report.get("package_name"));
        assertTrue(passedOn[0] instanceof IllegalStateException);
        assertEquals(1, storedReports().length);
    }

    /** Opens the settings screen with one stored report and answers the offer with the button. */
    private void answerOffer(int button) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "stack-7.stacktrace"))) {
            out.write("stored crash".getBytes());
        }
        System.err.println("TIMING0 " + System.currentTimeMillis());
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ErrorReporter r = new ErrorReporter(); r.init(a); r.CheckErrorAndSendMail(a); // SCRATCH
        System.err.println("TIMING1 " + System.currentTimeMillis());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && TextUtils.equals(
                    app.getString(R.string.error_report_title), shadowOf((AlertDialog) dialog).getTitle())) {
                ((AlertDialog) dialog).getButton(button).performClick();
            }
        }
        assertTrue(Host.idleMainUntil(() -> storedReports().length == 0, 10000));
        System.err.println("TIMING2 " + System.currentTimeMillis());
    }

    @Test
    public void storedReportsAreSentOrDeleted() throws Exception {
        answerOffer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.idleMainUntil(() -> !collector.received.isEmpty(), 10000));
        assertTrue(collector.received.get(0).get("report").contains("stored crash"));

        answerOffer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, collector.received.size());
    }
}
