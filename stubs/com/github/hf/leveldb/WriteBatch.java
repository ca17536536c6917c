// Stand-in for the Android LevelDB binding com.github.hf.leveldb (not served): a group of puts and deletes written together.
package com.github.hf.leveldb;

import java.util.ArrayList;
import java.util.List;

public abstract class WriteBatch {
    public static final class Operation {
        final byte[] key;
        final byte[] value; // null: delete

        Operation(byte[] key, byte[] value) {
            this.key = key;
            this.value = value;
        }

        public byte[] key() {
            return key;
        }

        public byte[] value() {
            return value;
        }

        public boolean isPut() {
            return value != null;
        }
    }

    protected final List<Operation> operations = new ArrayList<>();

    public WriteBatch put(byte[] key, byte[] value) {
        if (key == null) throw new IllegalArgumentException("key must not be null");
        if (value == null) throw new IllegalArgumentException("value must not be null");
        operations.add(new Operation(key, value));
        return this;
    }

    public WriteBatch del(byte[] key) {
        if (key == null) throw new IllegalArgumentException("key must not be null");
        operations.add(new Operation(key, null));
        return this;
    }

    public List<Operation> getAllOperations() {
        return operations;
    }

    public void clear() {
        operations.clear();
    }
}
