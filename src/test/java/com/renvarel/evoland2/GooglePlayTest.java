/*
 * Drives GooglePlay from the running game activity as the engine would. Each sign-in screen it
 * opens is answered with a named account or a cancel. The tests then check the sign-in state, the
 * unlocked list of the achievements view and the save files written to the document path. Each
 * call is followed by idle so that work posted to the main looper runs before the checks.
 */
package com.renvarel.evoland2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The engine's calls to GooglePlay, with the game activity running. */
public class GooglePlayTest extends AppTestBase {

    /** Answers the sign-in screen that GooglePlay opened, as Android hands the result to the game. */
    private static void answerSignIn(Evoland2 game, String account) {
        // Every sign-in screen is started for result with GooglePlay.RC_SIGN_IN; a null account
        // answers it as cancelled, with no data.
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GooglePlay.RC_SIGN_IN, signIn.requestCode);
        Intent result = account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        shadowOf(game).receiveResult(signIn.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        idle();
    }


    private static String savedFile(String name) throws Exception {
        File file = new File(Utils.getDocumentPath(name));
        // A missing file reads as null, which lets the last test tell a deleted save from an empty
        // one.
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
    }

    @Test
    public void signInScreenWhenNobodyIsSignedInAndToggleConnection() throws Exception {
        Evoland2 game = startGame();
        // init(true) opens the sign-in screen at once; cancelling it leaves the player signed out.
        GooglePlay.init(true);
        idle();
        answerSignIn(game, null);
        assertFalse(GooglePlay.isSignedIn());

        // While signed out, toggleConnection opens the sign-in screen again; while signed in, it
        // signs out without any screen.
        GooglePlay.toggleConnection();
        idle();
        answerSignIn(game, "ana@example.com");
        assertTrue(GooglePlay.isSignedIn());

        GooglePlay.toggleConnection();
        idle();
        assertFalse(GooglePlay.isSignedIn());
    }

    @Test
    public void achievementsAreSentOnlyWhenCompleteAndSignedIn() throws Exception {
        Evoland2 game = startGame();
        GooglePlay.init(false);
        // COLLECTOR is complete at 3 of 3 and FIRST_CHAPTER is not at 1 of 2; "unknown" matches no
        // achievement string.
        GooglePlay.unlockAchievement("COLLECTOR", 3, 3);
        GooglePlay.unlockAchievement("FIRST_CHAPTER", 1, 2);
        GooglePlay.unlockAchievement("unknown", 1, 1);
        GooglePlay.showAchievementView();
        idle();
        // init(false) opens no sign-in screen, and while signed out showAchievementView starts
        // nothing.
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        GooglePlay.toggleConnection();
        idle();
        answerSignIn(game, "bo@example.com");
        GooglePlay.showAchievementView();
        idle();
        ShadowActivity.IntentForResult view = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GooglePlay.RC_UNUSED, view.requestCode);
        // The unlock made before sign-in still arrives after it, while the half-done achievement
        // and the unknown name are absent.
        assertEquals(Arrays.asList(app.getString(R.string.achievement_collector)),
                view.intent.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED));

        // Reaching 2 of 2 completes FIRST_CHAPTER, which then follows COLLECTOR in the unlocked
        // list.
        GooglePlay.unlockAchievement("FIRST_CHAPTER", 2, 2);
        GooglePlay.showAchievementView();
        idle();
        assertEquals(Arrays.asList(app.getString(R.string.achievement_collector), app.getString(R.string.achievement_first_chapter)),
                shadowOf(game).getNextStartedActivityForResult().intent.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED));
    }

    @Test
    public void savesComeBackToNativeCode() throws Exception {
        Evoland2 game = startGame();
        GooglePlay.init(true);
        idle();
        answerSignIn(game, "cy@example.com");
        GooglePlay.save("slot1", "level=3");
        GooglePlay.save("slot2", "level=9");
        idle();
        GooglePlay.loadSnapshot("slot1");
        GooglePlay.loadSnapshot("slot2");
        idle();

        // loadSnapshot writes each snapshot's text to the file of the same name under the document
        // path.
        assertEquals("level=3", savedFile("slot1"));
        assertEquals("level=9", savedFile("slot2"));
    }

    @Test
    public void connectingLoadsTheSavesDeletesOldOnesAndTakesTheNewestOfAConflict() throws Exception {
        Evoland2 game = startGame();
        GooglePlay.init(true);
        idle();
        answerSignIn(game, "di@example.com");
        GooglePlay.save("InputData", "old");
        // Both are opened before either is committed, so the save keeps two versions.
        GooglePlay.save("slot", "first");
        GooglePlay.save("slot", "second");
        idle();
        GooglePlay.toggleConnection();
        idle();

        GooglePlay.toggleConnection();
        idle();
        answerSignIn(game, "di@example.com");
        // The reconnection alone writes "slot", keeping the later of its two versions, with no
        // loadSnapshot call.
        assertEquals("second", savedFile("slot"));
        GooglePlay.loadSnapshot("InputData");
        idle();
        // The save named InputData is deleted on connecting, so loading it writes no file.
        assertNull(savedFile("InputData"));
    }
}
