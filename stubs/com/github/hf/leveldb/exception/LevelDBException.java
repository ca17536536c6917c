// Stand-in for the Android LevelDB binding com.github.hf.leveldb (not served): its LevelDBException.
package com.github.hf.leveldb.exception;

public class LevelDBException extends Exception {
    public LevelDBException() {
        super();
    }

    public LevelDBException(String message) {
        super(message);
    }

    public LevelDBException(String message, Throwable cause) {
        super(message, cause);
    }
}
