package com.renvarel.evoland2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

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
