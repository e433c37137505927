// Stand-in for the game services' saved games: snapshots live in memory by name. open makes an empty
// one where there is none, commitAndClose stores its bytes, delete removes it. A test that needs
// opening or deleting to fail, as offline, sets openFailure or deleteFailure; nothing else does.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    public static final Map<String, byte[]> saved = new HashMap<>();
    public static Exception openFailure = null;
    public static Exception deleteFailure = null;

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        if (openFailure != null)
            return Tasks.forException(openFailure);
        // This stub makes an empty snapshot even when createIfNotFound is false, where the real
        // client fails, and it never returns a conflict.
        byte[] bytes = saved.getOrDefault(name, new byte[0]);
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(new SnapshotMetadata(name), bytes)));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        try {
            saved.put(snapshot.getMetadata().getUniqueName(), snapshot.getSnapshotContents().readFully());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(snapshot.getMetadata());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public Task<String> delete(SnapshotMetadata metadata) {
        if (deleteFailure != null)
            return Tasks.forException(deleteFailure);
        saved.remove(metadata.getUniqueName());
        return Tasks.forResult(metadata.getSnapshotId());
    }
}
