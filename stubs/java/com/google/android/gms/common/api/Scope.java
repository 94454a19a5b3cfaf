package com.google.android.gms.common.api;

/** Stand-in for Google Play services' OAuth scope of a sign-in: the stand-in grants every scope. */
public class Scope {

    public Scope(String uri) {
    }
}
