// Stand-in for the Android LevelDB binding com.github.hf.leveldb (not served): its LevelDBCorruptionException.
package com.github.hf.leveldb.exception;

public class LevelDBCorruptionException extends LevelDBException {
    public LevelDBCorruptionException() {
        super();
    }

    public LevelDBCorruptionException(String message) {
        super(message);
    }

    public LevelDBCorruptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
