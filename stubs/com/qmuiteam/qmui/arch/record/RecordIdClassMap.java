// Stand-in for QMUI's RecordIdClassMap (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.arch.record;

/** Maps recorded classes to stable ids and back. */
public interface RecordIdClassMap {
    int getIdByRecordClass(Class<?> clazz);
    Class<?> getRecordClassById(int id);
}
