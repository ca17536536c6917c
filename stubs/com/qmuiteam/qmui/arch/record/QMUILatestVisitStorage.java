// Stand-in for QMUI's QMUILatestVisitStorage (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.arch.record;

import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/** Where QMUILatestVisit keeps the last activity and fragment shown, with their arguments. */
public interface QMUILatestVisitStorage {
    void saveActivityRecordInfo(int recordId, Map<String, RecordArgumentEditor.Argument<?>> arguments);
    int getActivityRecordId();
    void getAndWriteActivityArgumentsToIntent(Intent intent);
    void clearActivityStorage();
    void saveFragmentRecordInfo(int recordId, Map<String, RecordArgumentEditor.Argument<?>> arguments);
    int getFragmentRecordId();
    void getAndWriteFragmentArgumentsToBundle(Bundle bundle);
    void clearFragmentStorage();
    void clearAll();
}
