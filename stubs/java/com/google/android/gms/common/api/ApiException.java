package com.google.android.gms.common.api;

/** Stand-in for Google Play services' failure of a call, with its status code. */
public class ApiException extends Exception {
    private final int mStatusCode;

    public ApiException(int statusCode) {
        super("statusCode: " + statusCode);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
