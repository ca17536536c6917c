// Stand-in for the maker's image loader default disk cache (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.util.cache;

import java.io.File;

/** A disk cache in one folder: one file per key (its safe name), written through a temp file. */
public class DirectoryDiskCache implements DiskCache {

    private final File directory;
    private final SafeKeyGenerator keys = new SafeKeyGenerator();
    private final DiskCacheWriteLocker locker = new DiskCacheWriteLocker();

    public DirectoryDiskCache(File directory) {
        this.directory = directory;
    }

    private File fileOf(Key key) {
        return new File(directory, keys.getSafeKey(key) + ".0");
    }

    @Override
    public File get(Key key) {
        File f = fileOf(key);
        return f.isFile() ? f : null;
    }

    @Override
    public void put(Key key, Writer writer) {
        locker.acquire(key);
        try {
            File target = fileOf(key);
            if (target.isFile()) {
                return;
            }
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File tmp = new File(directory, target.getName() + ".tmp");
            if (writer.write(tmp) && tmp.isFile()) {
                if (!tmp.renameTo(target)) {
                    tmp.delete();
                }
            } else {
                tmp.delete();
            }
        } finally {
            locker.release(key);
        }
    }

    @Override
    public void delete(Key key) {
        fileOf(key).delete();
    }

    @Override
    public void clear() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    @Override
    public long size() {
        long total = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                total += f.length();
            }
        }
        return total;
    }
}
