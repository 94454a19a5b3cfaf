package com.google.android.gms.games.snapshot;

/** Stand-in for Play Games' description of a saved game: its name and when it was last modified. */
public class SnapshotMetadata {
    private final String mTitle;
    private final long mLastModifiedTimestamp;

    public SnapshotMetadata(String title, long lastModifiedTimestamp) {
        mTitle = title;
        mLastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getLastModifiedTimestamp() {
        return mLastModifiedTimestamp;
    }
}
