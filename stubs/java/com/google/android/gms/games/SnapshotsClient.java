package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Play Games' saved games, which no registry serves: each player's saves by name,
 * kept in memory. A commit of a snapshot opened before another commit of the same save keeps both
 * versions, and the next open gives their conflict, unless its policy takes the newest.
 */
public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MANUAL = -1;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    private static final Map<String, Map<String, List<Snapshot>>> sSaves = new HashMap<>();
    private static long sLastModified;

    /** The committed versions of each save, oldest first: more than one is a conflict. */
    private final Map<String, List<Snapshot>> mSaves;

    SnapshotsClient(String player) {
        if (!sSaves.containsKey(player)) {
            sSaves.put(player, new TreeMap<String, List<Snapshot>>());
        }
        mSaves = sSaves.get(player);
    }

    public static class DataOrConflict<T> {
        private final T mData;
        private final SnapshotConflict mConflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            mData = data;
            mConflict = conflict;
        }

        public boolean isConflict() {
            return mConflict != null;
        }

        public T getData() {
            return mData;
        }

        public SnapshotConflict getConflict() {
            return mConflict;
        }
    }

    public static class SnapshotConflict {
        private final Snapshot mSnapshot;
        private final Snapshot mConflictingSnapshot;

        SnapshotConflict(Snapshot snapshot, Snapshot conflictingSnapshot) {
            mSnapshot = snapshot;
            mConflictingSnapshot = conflictingSnapshot;
        }

        public Snapshot getSnapshot() {
            return mSnapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return mConflictingSnapshot;
        }
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        return open(fileName, createIfNotFound, RESOLUTION_POLICY_MANUAL);
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        List<Snapshot> versions = mSaves.get(fileName);
        if (versions == null) {
            if (!createIfNotFound) {
                return new Task<>(null, new IllegalStateException("No save named " + fileName));
            }
            versions = new ArrayList<>();
            versions.add(version(fileName, new byte[0]));
            mSaves.put(fileName, versions);
        }
        Snapshot newest = versions.get(versions.size() - 1);
        if (versions.size() > 1 && conflictPolicy != RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED) {
            SnapshotConflict conflict = new SnapshotConflict(opened(versions.get(0)), opened(newest));
            return new Task<>(new DataOrConflict<Snapshot>(null, conflict), null);
        }
        versions.retainAll(Collections.singleton(newest));
        return new Task<>(new DataOrConflict<>(opened(newest), null), null);
    }

    /** Replaces the version it was opened from, or is kept beside a version committed since. */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        List<Snapshot> versions = mSaves.get(snapshot.getMetadata().getTitle());
        Snapshot committed = version(snapshot.getMetadata().getTitle(), snapshot.getSnapshotContents().bytes());
        if (versions.size() == 1 && versions.get(0).getMetadata() == snapshot.getMetadata()) {
            versions.clear();
        }
        versions.add(committed);
        return new Task<>(committed.getMetadata(), null);
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return new Task<>(null, null);
    }

    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        List<SnapshotMetadata> list = new ArrayList<>();
        for (List<Snapshot> versions : mSaves.values()) {
            list.add(versions.get(versions.size() - 1).getMetadata());
        }
        return new Task<>(new AnnotatedData<>(new SnapshotMetadataBuffer(list)), null);
    }

    public Task<String> delete(SnapshotMetadata metadata) {
        mSaves.remove(metadata.getTitle());
        return new Task<>(metadata.getTitle(), null);
    }

    /** A new version, modified after every earlier one. */
    private static Snapshot version(String title, byte[] data) {
        sLastModified = Math.max(System.currentTimeMillis(), sLastModified + 1);
        return new Snapshot(new SnapshotMetadata(title, sLastModified), new SnapshotContents(data));
    }

    /** An open copy of a version: it keeps the version's metadata, so a commit knows its origin. */
    private static Snapshot opened(Snapshot version) {
        return new Snapshot(version.getMetadata(), new SnapshotContents(version.getSnapshotContents().bytes()));
    }
}
