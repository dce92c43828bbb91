/*
 * Stand-in for Google Play Games services' com.google.android.gms.games.SnapshotsClient (Play
 * services are not served on Maven Central): saved games, kept by name in Games.snapshots.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public class SnapshotsClient {
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SNAPSHOT_NOT_FOUND = 26570;

    private final GoogleSignInAccount account;

    SnapshotsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Never holds a conflict here; the real result may carry a conflict to resolve instead of
     * data.
     */
    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    /** Saved games need the app folder scope. A snapshot opened holds a copy of what was saved. */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        if (!account.getGrantedScopes().contains(new Scope(Scopes.DRIVE_APPFOLDER)))
            return Task.forException(new ApiException(SIGN_IN_REQUIRED));
        byte[] saved = Games.snapshots.get(fileName);
        if (saved == null && !createIfNotFound) return Task.forException(new ApiException(SNAPSHOT_NOT_FOUND));
        return Task.forResult(new DataOrConflict<>(new Snapshot(fileName, saved == null ? new byte[0] : saved)));
    }

    /** Saves the snapshot's contents under its name. */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        // metadataChange is ignored here; the real call applies it to the saved game's metadata.
        try {
            Games.snapshots.put(snapshot.getMetadata().getUniqueName(), snapshot.getSnapshotContents().readFully());
        } catch (IOException e) {
            return Task.forException(e);
        }
        return Task.forResult(snapshot.getMetadata());
    }

    /** Closes the snapshot, saving nothing. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Task.forResult(null);
    }
}
