/*
 * Checks what the launcher does at start-up. With the storage permission and an expansion file of
 * exactly OBB_SIZE, it starts the game and finishes. With a file of another size, it starts the
 * download service instead. Without the permission, it explains why, requests it and, after a
 * refusal, offers the app's settings page.
 */
package com.renvarel.evoland2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class LauncherTest extends AppTestBase {
    /**
     * The single permission the launcher asks for, in the array form that requestPermissions and
     * its result use.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void expansionFileInPlaceStartsTheGame() throws Exception {
        grantStorage();
        expansionFile(OBB_SIZE);
        Evoland2Loading loading = Robolectric.buildActivity(Evoland2Loading.class).setup().get();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Evoland2.class.getName(), started.getComponent().getClassName());
        assertTrue(loading.isFinishing());
        // Starting the game also stores the OBB dir's path in the static obbResourcesPath.
        assertEquals(app.getObbDir().getPath(), Evoland2Loading.obbResourcesPath);
    }

    @Test
    public void expansionFileOfAnotherSizeDoesNotLaunch() throws Exception {
        grantStorage();
        // A file one byte short of OBB_SIZE counts as missing: no game starts, and the download
        // service starts instead.
        expansionFile(OBB_SIZE - 1);
        Robolectric.buildActivity(Evoland2Loading.class).setup();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(XAPKDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void storagePermissionIsExplainedRequestedAndCanBeGrantedInSettings() throws Exception {
        // Without grantStorage the launcher first shows the permissionInfo explanation; OK then
        // requests the permission with PERMISSION_STORAGE_WRITE_REQUEST_CODE.
        ActivityController<Evoland2Loading> controller = Robolectric.buildActivity(Evoland2Loading.class).setup();
        Evoland2Loading loading = controller.get();
        idle();
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permissionInfo), shadowOf(explanation).getMessage());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(loading).getLastRequestedPermission();
        assertEquals(Evoland2Loading.PERMISSION_STORAGE_WRITE_REQUEST_CODE, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // A denial brings up a button labelled settings, which opens the app's details page
        // through a package: URI.
        loading.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        click(loading, R.string.settings);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Granted in the settings: coming back runs init again.
        grantStorage();
        expansionFile(OBB_SIZE);
        controller.pause().resume();
        assertEquals(Evoland2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedPermissionGoesOnToTheDownload() {
        Evoland2Loading loading = Robolectric.buildActivity(Evoland2Loading.class).setup().get();
        // Service starts recorded while the launcher ran without the permission are cleared, so
        // the check below sees only the start that the granted result causes.
        shadowOf(app).clearStartedServices();
        grantStorage();
        loading.onRequestPermissionsResult(Evoland2Loading.PERMISSION_STORAGE_WRITE_REQUEST_CODE, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(XAPKDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
