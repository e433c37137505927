// Stand-in for a saved game's metadata: its unique name, which is also its id here.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final String uniqueName;

    public SnapshotMetadata(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getSnapshotId() {
        return uniqueName;
    }
}
