/*
 * Stand-in for Google Play Games services' com.google.android.gms.games.snapshot.SnapshotContents
 * (Play services are not served on Maven Central): the bytes of an opened saved game.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        // Always true here; the real write returns false when it fails.
        return true;
    }
}
