package com.google.android.gms.games;

import android.view.View;

/** Stand-in for Play Games' popups client: the stand-in shows no popups. */
public class GamesClient {

    public void setViewForPopups(View view) {
    }

    public void setGravityForPopups(int gravity) {
    }
}
