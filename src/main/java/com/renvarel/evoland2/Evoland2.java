package com.renvarel.evoland2;

import android.content.Intent;

import org.libsdl.app.SDLActivity;

/**
 * The game activity. The native engine runs in it, and its getContext() is the context of the
 * engine's calls to Utils and GooglePlay.
 */
public class Evoland2 extends SDLActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in screen answers here.
        GooglePlay.onActivityResult(requestCode, resultCode, data);
    }
}
