package com.renvarel.evoland2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LauncherTest extends AppTestBase {

    @Test
    public void expansionFileInPlaceStartsTheGame() throws Exception {
        grantStorage();
        expansionFile(OBB_SIZE);
        Evoland2Loading loading = Robolectric.buildActivity(Evoland2Loading.class).setup().get();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Evoland2.class.getName(), started.getComponent().getClassName());
        assertTrue(loading.isFinishing());
        assertEquals(app.getObbDir().getPath(), Evoland2Loading.obbResourcesPath);
    }

    @Test
    public void expansionFileOfAnotherSizeDoesNotLaunch() throws Exception {
        grantStorage();
        expansionFile(OBB_SIZE - 1);
        Robolectric.buildActivity(Evoland2Loading.class).setup();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(XAPKDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
