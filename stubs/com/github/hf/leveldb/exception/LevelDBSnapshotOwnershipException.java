// Stand-in for the Android LevelDB binding com.github.hf.leveldb (not served): its LevelDBSnapshotOwnershipException.
package com.github.hf.leveldb.exception;

public class LevelDBSnapshotOwnershipException extends LevelDBException {
    public LevelDBSnapshotOwnershipException() {
        super();
    }

    public LevelDBSnapshotOwnershipException(String message) {
        super(message);
    }

    public LevelDBSnapshotOwnershipException(String message, Throwable cause) {
        super(message, cause);
    }
}
