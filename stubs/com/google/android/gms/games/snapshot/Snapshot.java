/*
 * Stand-in for Google Play Games services' com.google.android.gms.games.snapshot.Snapshot (Play
 * services are not served on Maven Central): an opened saved game.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    /** Not in the real interface: the saved game uniqueName, opened with a copy of bytes. */
    public Snapshot(String uniqueName, byte[] bytes) {
        this.metadata = new SnapshotMetadata(uniqueName);
        this.contents = new SnapshotContents(bytes.clone());
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
