// Stand-in for the maker's image loader cache DiskCache (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.util.cache;

import java.io.File;

/** Files kept per key. */
public interface DiskCache {

    /** Fills the file the cache gives; true when it is complete. */
    interface Writer {
        boolean write(File file);
    }

    /** The file of the key, or null. */
    File get(Key key);

    void put(Key key, Writer writer);

    void delete(Key key);

    void clear();

    long size();
}
