package com.google.android.gms.common.api;

/** Stand-in for Google Play services' OAuth scope of a sign-in. */
public class Scope {
    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }
}
