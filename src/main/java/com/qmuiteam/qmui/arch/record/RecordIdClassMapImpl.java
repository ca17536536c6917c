/*
 * Keeps a two-way mapping between record classes and integer ids, filled with one pair so each map
 * is the other's inverse.
 */
package com.qmuiteam.qmui.arch.record;

import com.tencent.calvaza.CalvaZaFragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class RecordIdClassMapImpl implements RecordIdClassMap {

    private Map<Class, Integer> mClassToIdMap = new HashMap<>();
    private Map<Integer, Class> mIdToClassMap = new HashMap<>();

    public RecordIdClassMapImpl() {

        mClassToIdMap.put(CalvaZaFragmentActivity.class, 225056579);
        mIdToClassMap.put(225056579, CalvaZaFragmentActivity.class);
    }

    @Override
    public int getIdByRecordClass(Class<?> clazz) {
        // For an unmapped class the map returns null, and unboxing it to int throws
        // NullPointerException.
        return mClassToIdMap.get(clazz);
    }

    @Override
    public Class<?> getRecordClassById(int id) {
        return mIdToClassMap.get(id);
    }
}
