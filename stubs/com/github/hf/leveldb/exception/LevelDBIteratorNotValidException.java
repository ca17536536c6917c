// Stand-in for the Android LevelDB binding com.github.hf.leveldb (not served): its LevelDBIteratorNotValidException.
package com.github.hf.leveldb.exception;

public class LevelDBIteratorNotValidException extends LevelDBException {
    public LevelDBIteratorNotValidException() {
        super();
    }

    public LevelDBIteratorNotValidException(String message) {
        super(message);
    }

    public LevelDBIteratorNotValidException(String message, Throwable cause) {
        super(message, cause);
    }
}
