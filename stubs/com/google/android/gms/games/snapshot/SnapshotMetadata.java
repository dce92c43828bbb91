/*
 * Stand-in for Google Play Games services' com.google.android.gms.games.snapshot.SnapshotMetadata
 * (Play services are not served on Maven Central): a saved game's name.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final String uniqueName;

    SnapshotMetadata(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }
}
