package com.google.android.gms.games.snapshot;

/** Stand-in for Play Games' change of a saved game's metadata on commit. */
public class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();
}
