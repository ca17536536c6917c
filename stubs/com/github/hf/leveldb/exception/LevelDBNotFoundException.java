// Stand-in for the Android LevelDB binding com.github.hf.leveldb (not served): its LevelDBNotFoundException.
package com.github.hf.leveldb.exception;

public class LevelDBNotFoundException extends LevelDBException {
    public LevelDBNotFoundException() {
        super();
    }

    public LevelDBNotFoundException(String message) {
        super(message);
    }

    public LevelDBNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
