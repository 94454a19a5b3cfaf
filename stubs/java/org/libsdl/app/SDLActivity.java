package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for SDL's Java side, which no registry serves: a plain activity whose static
 * getContext() gives the running one, the context of the native engine's calls.
 */
public class SDLActivity extends Activity {
    protected static SDLActivity mSingleton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleton = this;
    }

    public static Context getContext() {
        return mSingleton;
    }
}
