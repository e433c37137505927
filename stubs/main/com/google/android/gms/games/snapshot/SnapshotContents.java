// Stand-in for a saved game's contents, held in memory.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        // Writing never fails here.
        return true;
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }
}
