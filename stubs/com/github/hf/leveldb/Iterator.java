// Stand-in for the Android LevelDB binding com.github.hf.leveldb (not served): a cursor over the keys in order.
package com.github.hf.leveldb;

import com.github.hf.leveldb.exception.LevelDBClosedException;

import java.io.Closeable;

public abstract class Iterator implements Closeable {
    public abstract boolean isValid() throws LevelDBClosedException;

    public abstract void seekToFirst() throws LevelDBClosedException;

    public abstract void seekToLast() throws LevelDBClosedException;

    public abstract void seek(byte[] key) throws LevelDBClosedException;

    public abstract void next() throws LevelDBClosedException;

    public abstract void previous() throws LevelDBClosedException;

    public abstract byte[] key() throws LevelDBClosedException;

    public abstract byte[] value() throws LevelDBClosedException;

    @Override
    public abstract void close();

    public abstract boolean isClosed();
}
