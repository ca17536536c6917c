package com.tencent.calvaza.reader.segment.aidl;

import android.os.RemoteException;

/**
 * The binder end of the segment service's callback: it receives the service's "chapter loaded"
 * and "chapter segmented" calls and hands them to a plain {@link Callback}, so callers need not
 * extend the generated Stub themselves.
 */
public class SegStub extends ISegmentCallback.Stub {

    /** What the reader does when the segment service reports on a chapter. */
    public interface Callback {
        void segmentFinished(String bookId, int chapterUid) throws RemoteException;

        void chapterLoadFinish(String bookId, int chapterUid) throws RemoteException;
    }

    private final Callback mCallback;

    public SegStub(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void segmentFinished(String bookId, int chapterUid) throws RemoteException {
        if (mCallback != null) {
            mCallback.segmentFinished(bookId, chapterUid);
        }
    }

    @Override
    public void chapterLoadFinish(String bookId, int chapterUid) throws RemoteException {
        if (mCallback != null) {
            mCallback.chapterLoadFinish(bookId, chapterUid);
        }
    }
}
