package com.google.android.gms.games.snapshot;

import java.util.List;

/** Stand-in for Play Games' list of saved games. */
public class SnapshotMetadataBuffer {
    private final List<SnapshotMetadata> mList;

    public SnapshotMetadataBuffer(List<SnapshotMetadata> list) {
        mList = list;
    }

    public int getCount() {
        return mList.size();
    }

    public SnapshotMetadata get(int i) {
        return mList.get(i);
    }

    /** Nothing native is held by this stand-in. */
    public void release() {
    }
}
