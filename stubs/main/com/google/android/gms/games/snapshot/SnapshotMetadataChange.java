// Stand-in for the change to a saved game's metadata that goes with a commit.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    long progressValue;
    long playedTimeMillis;
    String description;

    public static class Builder {
        private final SnapshotMetadataChange change = new SnapshotMetadataChange();

        public Builder setProgressValue(long progressValue) {
            change.progressValue = progressValue;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            change.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setDescription(String description) {
            change.description = description;
            return this;
        }

        /**
         * Returns one shared object each call; the library's build makes a new one.
         */
        public SnapshotMetadataChange build() {
            return change;
        }
    }
}
