// Stand-in for the Android LevelDB binding com.github.hf.leveldb (not served): a write batch bound to its database.
package com.github.hf.leveldb.util;

import com.github.hf.leveldb.LevelDB;
import com.github.hf.leveldb.WriteBatch;
import com.github.hf.leveldb.exception.LevelDBException;

public class SimpleWriteBatch extends WriteBatch {
    private final LevelDB levelDB;

    public SimpleWriteBatch(LevelDB levelDB) {
        if (levelDB == null) throw new IllegalArgumentException("levelDB must not be null");
        this.levelDB = levelDB;
    }

    @Override
    public SimpleWriteBatch put(byte[] key, byte[] value) {
        super.put(key, value);
        return this;
    }

    @Override
    public SimpleWriteBatch del(byte[] key) {
        super.del(key);
        return this;
    }

    public void write() throws LevelDBException {
        write(false);
    }

    public void write(boolean sync) throws LevelDBException {
        levelDB.write(this, sync);
    }
}
