// Stand-in for QMUI's QMUILatestVisit (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qmuiteam.qmui.arch.record.QMUILatestVisitStorage;
import com.qmuiteam.qmui.arch.record.RecordIdClassMap;
import com.qmuiteam.qmui.arch.record.RecordIdClassMapImpl;

/** Records the last activity shown (through a storage) and rebuilds the intent that reopens it. */
public final class QMUILatestVisit {
    private static QMUILatestVisit sInstance;
    private final RecordIdClassMap mRecordMap = new RecordIdClassMapImpl();
    private QMUILatestVisitStorage mStorage;

    private QMUILatestVisit(Context context) {}

    public static synchronized QMUILatestVisit getInstance(Context context) {
        if (sInstance == null) sInstance = new QMUILatestVisit(context);
        return sInstance;
    }

    public void setLatestVisitStorage(QMUILatestVisitStorage storage) { mStorage = storage; }

    /** The intent that reopens the recorded activity with its arguments, or null when nothing is recorded. */
    public static Intent intentOfLatestVisit(Activity activity) {
        return getInstance(activity).getLatestVisitIntent(activity);
    }

    private Intent getLatestVisitIntent(Context context) {
        if (mStorage == null) return null;
        int id = mStorage.getActivityRecordId();
        if (id == -1) return null;
        Class<?> cls = mRecordMap.getRecordClassById(id);
        if (cls == null) return null;
        Intent intent = new Intent(context, cls);
        mStorage.getAndWriteActivityArgumentsToIntent(intent);
        return intent;
    }

    /** Records [activity] (when its class has an id) with no arguments. */
    public void performLatestVisitRecord(Activity activity) {
        if (mStorage == null) return;
        Class<?> cls = activity.getClass();
        if (cls.getAnnotation(com.qmuiteam.qmui.arch.annotation.LatestVisitRecord.class) == null) return;
        try {
            mStorage.saveActivityRecordInfo(mRecordMap.getIdByRecordClass(cls), null);
        } catch (NullPointerException notRegistered) {
            // The class has no id in the map.
        }
    }
}
