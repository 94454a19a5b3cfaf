/*
 * Checks Utils as the engine calls it from the game activity that startGame opens. It covers
 * resource and document paths, file and directory checks, the locale string and haptic patterns
 * read back from Robolectric's vibrator. It also covers the store link and the version values.
 */
package com.renvarel.evoland2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Locale;

/** The engine's calls to Utils, with the game activity running. */
public class UtilsTest extends AppTestBase {

    @Test
    public void resourceAndDocumentPaths() throws Exception {
        Evoland2 game = startGame();
        String obbDir = app.getObbDir().getAbsolutePath();
        String filesDir = game.getFilesDir().getAbsolutePath();

        // "res.pak" maps to the expansion file itself, other relative names sit under the OBB dir,
        // and absolute paths come back unchanged.
        assertEquals(obbDir + "/" + Evoland2Loading.OBB_NAME, Utils.getResourcePath("res.pak"));
        assertEquals(obbDir + "/music/theme.ogg", Utils.getResourcePath("music/theme.ogg"));
        assertEquals("/data/res.pak", Utils.getResourcePath("/data/res.pak"));
        // Document names resolve under the activity's files dir; absolute paths again come back
        // unchanged.
        assertEquals(filesDir + "/save.dat", Utils.getDocumentPath("save.dat"));
        assertEquals("/data/save.dat", Utils.getDocumentPath("/data/save.dat"));

        // True because startGame wrote the expansion file; save.dat exists only once it is
        // created.
        assertTrue(Utils.exists("res.pak"));
        assertFalse(Utils.exists("save.dat"));
        new File(filesDir, "save.dat").createNewFile();
        assertTrue(Utils.exists("save.dat"));

        // createDir also makes the missing parent dir and returns false when the directory already
        // exists.
        assertTrue(Utils.createDir("saves/slot1"));
        assertTrue(new File(filesDir, "saves/slot1").isDirectory());
        assertFalse(Utils.createDir("saves/slot1"));
    }

    @Test
    public void localeLanguageFollowsTheDefaultLocale() {
        // The result is the default locale's string form: language and country joined by an
        // underscore.
        Locale.setDefault(Locale.FRANCE);
        assertEquals("fr_FR", Utils.getLocaleLanguage());
    }

    private static int[] amplitudes() {
        // Robolectric keeps the last effect's steps in a private static list; each amplitude, a
        // float from 0 to 1, is scaled back to 0 to 255 and rounded.
        List<StepSegment> segments = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
        int[] amplitudes = new int[segments.size()];
        for (int i = 0; i < amplitudes.length; i++) {
            amplitudes[i] = Math.round(segments.get(i).getAmplitude() * 255);
        }
        return amplitudes;
    }

    @Test
    public void hapticsPlayTheTableScaledByIntensity() throws Exception {
        Evoland2 game = startGame();
        ShadowVibrator vibrator = shadowOf(game.getSystemService(Vibrator.class));
        // Haptics count as ready only when the vibrator has amplitude control.
        vibrator.setHasAmplitudeControl(false);
        assertFalse(Utils.isHapticReady());
        vibrator.setHasAmplitudeControl(true);
        assertTrue(Utils.isHapticReady());

        Utils.startHaptic(0, 0.5f, false);
        // Pattern 0 at intensity 0.5 has six steps alternating 200 and 100 ms, with amplitudes
        // rising from 50 to 125 and back, and repeat -1 means no loop.
        assertArrayEquals(new long[]{200, 100, 200, 100, 200, 100}, vibrator.getPattern());
        assertArrayEquals(new int[]{50, 75, 100, 125, 100, 75}, amplitudes());
        assertEquals(-1, vibrator.getRepeat());

        Utils.startHaptic(0, 1f, true);
        // Intensity 1 doubles each amplitude, for example 50 to 100; looping sets repeat to 0, the
        // pattern's first step.
        assertArrayEquals(new int[]{100, 150, 200, 250, 200, 150}, amplitudes());
        assertEquals(0, vibrator.getRepeat());

        Utils.startHaptic(1, 0.5f, false);
        // Pattern 1 is a ten-step ramp that rises by about 12.5 per step to 125 at half intensity.
        assertArrayEquals(new int[]{12, 25, 37, 50, 62, 75, 87, 100, 112, 125}, amplitudes());

        Utils.startHaptic(-1, 0.5f, false);
        // Index -1 gives this four-step pattern with amplitudes 255, 255, 128 and 0 even at
        // intensity 0.5, and index 2 gives the same pattern.
        assertArrayEquals(new long[]{100, 500, 500, 100}, vibrator.getPattern());
        assertArrayEquals(new int[]{255, 255, 128, 0}, amplitudes());

        Utils.startHaptic(2, 0.5f, false);
        assertArrayEquals(new long[]{100, 500, 500, 100}, vibrator.getPattern());

        Utils.endHaptic();
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void storePageOpensTheStoreAppOrElseTheWebPage() throws Exception {
        startGame();
        Utils.sendToStorePage();
        assertEquals("market://details?id=com.renvarel.evoland2", shadowOf(app).getNextStartedActivity().getDataString());

        String web = "https://play.google.com/store/apps/details?id=com.renvarel.evoland2";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, starting an intent that no activity resolves throws; only the
        // web URL has a resolver, so the store page falls back to it.
        shadowOf(app).checkActivities(true);
        Utils.sendToStorePage();
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void versionAndBuildComeFromTheManifest() throws Exception {
        startGame();
        assertEquals("1.0", Utils.getVersionNumber());
        assertEquals("76", Utils.getBuildNumber());
        assertTrue(Utils.isRelease());
    }
}
