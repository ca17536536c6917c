// Stand-in for the Android LevelDB binding com.github.hf.leveldb (not served): the database, handing on to the served Java port
// org.iq80.leveldb (Iq80DBFactory). Errors come back as this binding's LevelDB*Exception kinds.
package com.github.hf.leveldb;

import com.github.hf.leveldb.exception.LevelDBClosedException;
import com.github.hf.leveldb.exception.LevelDBCorruptionException;
import com.github.hf.leveldb.exception.LevelDBException;
import com.github.hf.leveldb.exception.LevelDBIOException;
import com.github.hf.leveldb.exception.LevelDBSnapshotOwnershipException;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.DBIterator;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.ReadOptions;
import org.iq80.leveldb.WriteOptions;
import org.iq80.leveldb.impl.Iq80DBFactory;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.NoSuchElementException;

public class LevelDB implements Closeable {
    public static class Configuration {
        private boolean createIfMissing = true;
        private boolean exceptionIfExists;
        private boolean paranoidChecks;
        private long cacheSize = 8L << 20;
        private int writeBufferSize = 4 << 20;
        private int blockSize = 4 << 10;

        public Configuration createIfMissing(boolean value) {
            createIfMissing = value;
            return this;
        }

        public Configuration exceptionIfExists(boolean value) {
            exceptionIfExists = value;
            return this;
        }

        public Configuration paranoidChecks(boolean value) {
            paranoidChecks = value;
            return this;
        }

        public Configuration cacheSize(long value) {
            cacheSize = value;
            return this;
        }

        public Configuration cacheSize(int value) {
            return cacheSize((long) value);
        }

        public Configuration writeBufferSize(int value) {
            writeBufferSize = value;
            return this;
        }

        public Configuration blockSize(int value) {
            blockSize = value;
            return this;
        }

        Options toOptions() {
            return new Options().createIfMissing(createIfMissing).errorIfExists(exceptionIfExists)
                    .paranoidChecks(paranoidChecks).cacheSize(cacheSize).writeBufferSize(writeBufferSize)
                    .blockSize(blockSize);
        }
    }

    private final String path;
    private volatile DB db;

    protected LevelDB(String path, DB db) {
        this.path = path;
        this.db = db;
    }

    public static Configuration configure() {
        return new Configuration();
    }

    public static LevelDB open(String path) throws LevelDBException {
        return open(path, configure());
    }

    public static LevelDB open(String path, Configuration configuration) throws LevelDBException {
        try {
            File dir = new File(path);
            DB db = Iq80DBFactory.factory.open(dir, (configuration == null ? configure() : configuration).toOptions());
            return new LevelDB(path, db);
        } catch (IOException e) {
            throw new LevelDBIOException(String.valueOf(e.getMessage()), e);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public static void destroy(String path) throws LevelDBException {
        try {
            Iq80DBFactory.factory.destroy(new File(path), new Options());
        } catch (IOException e) {
            throw new LevelDBIOException(String.valueOf(e.getMessage()), e);
        }
    }

    static LevelDBException translate(RuntimeException e) {
        String name = e.getClass().getSimpleName();
        String message = String.valueOf(e.getMessage());
        if (name.contains("Corrupt") || message.contains("orrupt")) {
            return new LevelDBCorruptionException(message, e);
        }
        if (e.getCause() instanceof IOException) {
            return new LevelDBIOException(message, e);
        }
        return new LevelDBException(message, e);
    }

    DB db() throws LevelDBClosedException {
        DB d = db;
        if (d == null) {
            throw new LevelDBClosedException("the database at " + path + " is closed");
        }
        return d;
    }

    public String getPath() {
        return path;
    }

    public boolean isClosed() {
        return db == null;
    }

    @Override
    public synchronized void close() {
        DB d = db;
        db = null;
        if (d != null) {
            try {
                d.close();
            } catch (IOException ignored) {
                // closing twice or a failed flush leaves nothing to do
            }
        }
    }

    public void put(byte[] key, byte[] value) throws LevelDBException {
        put(key, value, false);
    }

    public void put(byte[] key, byte[] value, boolean sync) throws LevelDBException {
        if (key == null) throw new IllegalArgumentException("key must not be null");
        if (value == null) throw new IllegalArgumentException("value must not be null");
        try {
            db().put(key, value, new WriteOptions().sync(sync));
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public byte[] get(byte[] key) throws LevelDBException {
        return get(key, null);
    }

    public byte[] get(byte[] key, Snapshot snapshot) throws LevelDBException {
        if (key == null) throw new IllegalArgumentException("key must not be null");
        checkSnapshot(snapshot);
        try {
            return db().get(key, readOptions(snapshot));
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public void del(byte[] key) throws LevelDBException {
        del(key, false);
    }

    public void del(byte[] key, boolean sync) throws LevelDBException {
        if (key == null) throw new IllegalArgumentException("key must not be null");
        try {
            db().delete(key, new WriteOptions().sync(sync));
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public void write(WriteBatch batch) throws LevelDBException {
        write(batch, false);
    }

    public void write(WriteBatch batch, boolean sync) throws LevelDBException {
        if (batch == null) throw new IllegalArgumentException("batch must not be null");
        DB d = db();
        org.iq80.leveldb.WriteBatch inner = d.createWriteBatch();
        try {
            for (WriteBatch.Operation op : batch.getAllOperations()) {
                if (op.isPut()) inner.put(op.key(), op.value()); else inner.delete(op.key());
            }
            d.write(inner, new WriteOptions().sync(sync));
        } catch (RuntimeException e) {
            throw translate(e);
        } finally {
            try {
                inner.close();
            } catch (IOException ignored) {
                // an in-memory batch holds nothing to release
            }
        }
    }

    public Iterator iterator() throws LevelDBClosedException {
        return iterator(null);
    }

    public Iterator iterator(Snapshot snapshot) throws LevelDBClosedException {
        return new PortIterator(db().iterator(readOptions(snapshot)));
    }

    public Snapshot obtainSnapshot() throws LevelDBClosedException {
        return new Snapshot(db().getSnapshot(), this);
    }

    public void releaseSnapshot(Snapshot snapshot) throws LevelDBException {
        if (snapshot == null || snapshot.isReleased()) {
            return;
        }
        checkSnapshot(snapshot);
        try {
            snapshot.inner.close();
        } catch (IOException e) {
            throw new LevelDBIOException(String.valueOf(e.getMessage()), e);
        } finally {
            snapshot.markReleased();
        }
    }

    private void checkSnapshot(Snapshot snapshot) throws LevelDBSnapshotOwnershipException {
        if (snapshot != null && snapshot.owner != this) {
            throw new LevelDBSnapshotOwnershipException("the snapshot belongs to another database");
        }
    }

    private static ReadOptions readOptions(Snapshot snapshot) {
        ReadOptions options = new ReadOptions();
        if (snapshot != null && !snapshot.isReleased()) {
            options.snapshot(snapshot.inner);
        }
        return options;
    }

    /** A cursor over the port's iterator, which only walks forward: previous steps back by seeking. */
    private final class PortIterator extends Iterator {
        private final DBIterator inner;
        private Map.Entry<byte[], byte[]> current;
        private boolean closed;

        PortIterator(DBIterator inner) {
            this.inner = inner;
        }

        private void checkOpen() throws LevelDBClosedException {
            if (closed || LevelDB.this.isClosed()) {
                throw new LevelDBClosedException("the iterator is closed");
            }
        }

        private void advance() {
            current = inner.hasNext() ? inner.next() : null;
        }

        @Override
        public boolean isValid() throws LevelDBClosedException {
            checkOpen();
            return current != null;
        }

        @Override
        public void seekToFirst() throws LevelDBClosedException {
            checkOpen();
            inner.seekToFirst();
            advance();
        }

        @Override
        public void seekToLast() throws LevelDBClosedException {
            checkOpen();
            // the port walks forward only: the last entry is found by walking to the end
            inner.seekToFirst();
            // Unlike the native binding, which jumps straight to the last entry, this visits every
            // entry, so the cost grows with the size of the database. An empty database leaves the
            // cursor invalid.
            Map.Entry<byte[], byte[]> last = null;
            while (inner.hasNext()) last = inner.next();
            if (last == null) {
                current = null;
            } else {
                inner.seek(last.getKey());
                advance();
            }
        }

        @Override
        public void seek(byte[] key) throws LevelDBClosedException {
            checkOpen();
            inner.seek(key);
            advance();
        }

        @Override
        public void next() throws LevelDBClosedException {
            checkOpen();
            if (current == null) throw new NoSuchElementException("the iterator is not valid");
            advance();
        }

        @Override
        public void previous() throws LevelDBClosedException {
            checkOpen();
            if (current == null) throw new NoSuchElementException("the iterator is not valid");
            // The port's iterator cannot step back, so unlike the native binding, whose iterator
            // moves back in place, this rescans from the first entry to find the entry just before
            // the current key. Each step back therefore costs time that grows with the number of
            // entries ahead of it. When no entry comes before, the cursor becomes invalid.
            byte[] key = current.getKey();
            inner.seekToFirst();
            Map.Entry<byte[], byte[]> before = null;
            while (inner.hasNext()) {
                Map.Entry<byte[], byte[]> e = inner.next();
                if (java.util.Arrays.equals(e.getKey(), key)) break;
                before = e;
            }
            if (before == null) {
                current = null;
            } else {
                inner.seek(before.getKey());
                advance();
            }
        }

        @Override
        public byte[] key() throws LevelDBClosedException {
            checkOpen();
            if (current == null) throw new NoSuchElementException("the iterator is not valid");
            return current.getKey();
        }

        @Override
        public byte[] value() throws LevelDBClosedException {
            checkOpen();
            if (current == null) throw new NoSuchElementException("the iterator is not valid");
            return current.getValue();
        }

        @Override
        public void close() {
            if (!closed) {
                closed = true;
                try {
                    inner.close();
                } catch (IOException ignored) {
                    // nothing is left to release
                }
            }
        }

        @Override
        public boolean isClosed() {
            return closed;
        }
    }
}
