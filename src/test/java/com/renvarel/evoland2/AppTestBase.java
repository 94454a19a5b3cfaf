package com.renvarel.evoland2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/** The app as Android runs it: its download service bound when asked for, the expansion file made on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final long OBB_SIZE = 499484086L;

    Application app;
    XAPKDownloaderService service;

    @Before
    public void setUpApp() {
        // The device's shared storage, which holds the OBB dir.
        ShadowEnvironment.addExternalDir("sdcard");
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps the shared storage between tests: no expansion file yet.
        new File(app.getObbDir(), Evoland2Loading.OBB_NAME).delete();
        // Each test is a new process for the app's static state.
        GooglePlay.isConnected = false;
        Utils.vibrator = null;
        service = Robolectric.setupService(XAPKDownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, XAPKDownloaderService.class), service.onBind(null));
    }

    void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A sparse expansion file of the given size in the OBB dir. */
    void expansionFile(long size) throws IOException {
        File file = new File(app.getObbDir(), Evoland2Loading.OBB_NAME);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
    }

    /** Clicks the button with this text in the activity's window. */
    static void click(Activity activity, int textResId) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(textResId), View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        idle();
    }

    /** Presses a button of the latest dialog. */
    static void answerDialog(int whichButton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(whichButton).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher with the permission and the expansion file, then the game activity it starts. */
    Evoland2 startGame() throws IOException {
        grantStorage();
        expansionFile(OBB_SIZE);
        Robolectric.buildActivity(Evoland2Loading.class).setup();
        Intent game = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        Evoland2 activity = Robolectric.buildActivity(Evoland2.class, game).setup().get();
        idle();
        return activity;
    }
}
