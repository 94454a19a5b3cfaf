/*
 * Prints, rather than asserts, the values seen along one start. First come the launcher's status
 * line and the activity it starts. Then come the Utils answers in the game activity, and last a
 * sign-in, an achievement, a save and its load through GooglePlay.
 */
package com.renvarel.evoland2;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the launcher with the storage permission and the expansion file in place, then the
 * calls that the native engine makes in the game activity. Run with mvn test -Dtest=StartExample.
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        grantStorage();
        expansionFile(OBB_SIZE);
        Evoland2Loading loading = Robolectric.buildActivity(Evoland2Loading.class).setup().get();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The launcher's info TextView, read right after the launcher started the game.
        System.out.println("Status line: \"" + ((TextView) loading.findViewById(R.id.info)).getText() + "\"");
        System.out.println("Started: " + started.getComponent().getClassName());

        // The game activity is built from the very intent that the launcher started.
        Evoland2 game = Robolectric.buildActivity(Evoland2.class, started).setup().get();
        System.out.println("getResourcePath(res.pak) = " + Utils.getResourcePath("res.pak"));
        System.out.println("getDocumentPath(save.dat) = " + Utils.getDocumentPath("save.dat"));
        // res.pak resolves to the expansion file written above, so exists reports true.
        System.out.println("exists(res.pak) = " + Utils.exists("res.pak"));
        System.out.println("createDir(saves) = " + Utils.createDir("saves"));
        System.out.println("getLocaleLanguage() = " + Utils.getLocaleLanguage());
        System.out.println("isHapticReady() = " + Utils.isHapticReady());
        System.out.println("getVersionNumber() = " + Utils.getVersionNumber() + ", getBuildNumber() = "
                + Utils.getBuildNumber() + ", isRelease() = " + Utils.isRelease());

        GooglePlay.init(true);
        idle();
        // init(true) opens the sign-in screen; answering it with RESULT_OK and an account name
        // signs the player in.
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        System.out.println("Sign-in screen: " + signIn.getAction());
        shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
        idle();
        System.out.println("isSignedIn() = " + GooglePlay.isSignedIn());
        GooglePlay.unlockAchievement("COLLECTOR", 1, 1);
        GooglePlay.save("slot1", "level=3");
        idle();
        // The load writes slot1 to the document path, which the last line prints together with
        // exists.
        GooglePlay.loadSnapshot("slot1");
        idle();
        System.out.println("Save slot1 loaded into " + Utils.getDocumentPath("slot1") + ", exists(slot1) = " + Utils.exists("slot1"));
    }
}
