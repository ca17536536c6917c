// Stand-in for the Android LevelDB binding com.github.hf.leveldb (not served): its LevelDBClosedException.
package com.github.hf.leveldb.exception;

public class LevelDBClosedException extends LevelDBException {
    public LevelDBClosedException() {
        super();
    }

    public LevelDBClosedException(String message) {
        super(message);
    }

    public LevelDBClosedException(String message, Throwable cause) {
        super(message, cause);
    }
}
