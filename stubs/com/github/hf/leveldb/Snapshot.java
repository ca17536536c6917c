// Stand-in for the Android LevelDB binding com.github.hf.leveldb (not served): a read snapshot, handing on to a snapshot of the
// served Java port org.iq80.leveldb.
package com.github.hf.leveldb;

public class Snapshot {
    final org.iq80.leveldb.Snapshot inner;
    final LevelDB owner;
    private volatile boolean released;

    Snapshot(org.iq80.leveldb.Snapshot inner, LevelDB owner) {
        this.inner = inner;
        this.owner = owner;
    }

    public boolean isReleased() {
        return released;
    }

    void markReleased() {
        released = true;
    }
}
