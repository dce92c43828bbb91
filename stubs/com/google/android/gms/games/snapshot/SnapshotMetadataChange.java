/*
 * Stand-in for Google Play Games services' com.google.android.gms.games.snapshot.SnapshotMetadataChange
 * (Play services are not served on Maven Central). The stand-in keeps no metadata beyond the name,
 * so only the empty change is offered.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

    private SnapshotMetadataChange() {
    }
}
