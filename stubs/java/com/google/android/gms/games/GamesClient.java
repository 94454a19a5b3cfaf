package com.google.android.gms.games;

import android.view.View;

/** Stand-in for Play Games' popups client: where its popups are shown. */
public class GamesClient {
    private View mViewForPopups;
    private int mGravityForPopups;

    public void setViewForPopups(View view) {
        mViewForPopups = view;
    }

    public void setGravityForPopups(int gravity) {
        mGravityForPopups = gravity;
    }
}
