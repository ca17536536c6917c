// Stand-in for the Android LevelDB binding com.github.hf.leveldb (not served): its LevelDBIOException.
package com.github.hf.leveldb.exception;

public class LevelDBIOException extends LevelDBException {
    public LevelDBIOException() {
        super();
    }

    public LevelDBIOException(String message) {
        super(message);
    }

    public LevelDBIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
