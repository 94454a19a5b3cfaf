package com.google.android.gms.games.snapshot;

/** Stand-in for Play Games' contents of an open saved game. */
public class SnapshotContents {
    private byte[] mBytes;

    public SnapshotContents(byte[] bytes) {
        mBytes = bytes;
    }

    public byte[] readFully() throws java.io.IOException {
        return mBytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        mBytes = content.clone();
        return true;
    }

    public byte[] bytes() {
        return mBytes.clone();
    }
}
