/*
 * Client side of the SegmentService, reached through the ISegmentService AIDL interface.
 * initSegmentService (or warmUp) binds the service, and mSegmentService is set only when
 * onServiceConnected fires; at that point SegmentServiceStateWatcher observers are notified. It is
 * set back to null on disconnect. While no service is connected, calls to it are skipped and
 * queries fall back to defaults: null for book titles and emails, an empty array for URLs, and a
 * zero-length unknown-type range for select. Most exceptions from the service are caught, so a
 * failed call yields the same fallback.
 */
package com.tencent.calvaza.reader.segment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.segment.aidl.ISegmentCallback;
import com.tencent.calvaza.reader.segment.aidl.ISegmentService;
import com.tencent.calvaza.reader.segment.aidl.SegmentService;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WeTeX;

import java.util.HashSet;
import java.util.Set;

import moai.core.watcher.Watchers;
import moai.ik.Lexeme;

public class ContentSegment {
    static String TAG = "ContentSegment";
    private Context mContext;
    private ISegmentService mSegmentService;
    private ServiceConnection mSegmentServiceConn;
    /**
     * Keys of book and chapter pairs whose callback was already registered; nothing in this class
     * removes them, so each pair registers at most once per instance.
     */
    private Set<String> registeredCallbacks = new HashSet<String>();

    public ContentSegment(Context context) {
        mContext = context;
    }

    /**
     * For example, book id "b1" and chapter 3 give "b1_3".
     */
    private String key(String bookId, int chapterUid) {
        return bookId + "_" + chapterUid;
    }

    public void clearBook(String bookId) {
        if (mSegmentService != null) {
            try {
                mSegmentService.clear(bookId);
            } catch (Exception e) {
                // ignore;
            }
        }
    }

    public int[] getAllBookTitle(String bookId, int chapterUid) {
        try {
            if (mSegmentService != null) {
                return mSegmentService.getAllBookTitle(bookId, chapterUid);
            }
        } catch (Exception e) {
            // ignore;
        }
        return null;
    }

    public int[] getAllEmail(String bookId, int chapterUid) {
        try {
            if (mSegmentService != null) {
                return mSegmentService.getAllEmail(bookId, chapterUid);
            }
        } catch (Exception e) {
            // ignore;
        }
        return null;
    }

    public int[] getAllUrl(String bookId, int chapterUid) {
        try {
            if (mSegmentService != null) {
                return mSegmentService.getAllUrl(bookId, chapterUid);
            }
        } catch (Exception e) {
            // ignore;
        }
        return new int[0];
    }

    public void initSegmentService() {
        // Each call creates a new connection and binds again, replacing the stored connection
        // reference.
        mSegmentServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mSegmentService = ISegmentService.Stub.asInterface(service);
                // Listeners learn here that the service is usable; before this point
                // mSegmentService is still null.
                Watchers.of(SegmentServiceStateWatcher.class).onSegmentServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                mSegmentService = null;
            }
        };
        Intent segmentService = new Intent(mContext, SegmentService.class);
        // Binding is asynchronous, so calls made right after this still see a null service and
        // return their fallbacks.
        mContext.bindService(segmentService, mSegmentServiceConn, Context.BIND_AUTO_CREATE);
    }

    /** Gets the segment service ready ahead of the first selection: binds it (see initSegmentService). */
    public void warmUp() {
        initSegmentService();
    }

    public void registerCallback(String bookId, int chapterUid, ISegmentCallback callback) {
        try {
            if (mSegmentService != null) {
                if (!registeredCallbacks.contains(key(bookId, chapterUid))) {
                    // The key is recorded before the remote call, so if the call throws, the pair
                    // is not registered again later.
                    registeredCallbacks.add(key(bookId, chapterUid));
                    mSegmentService.registerCallback(callback);
                }
            }
        } catch (Exception e) {
            // ignore;
        }
    }

    public void segmentChapter(String bookId, int chapterUid, int[] pages, int length) {
        if (mSegmentService != null) {
            try {
                mSegmentService.segmentChapter(bookId, chapterUid, pages, length);
            } catch (Exception e) {
                // Of the service calls, only this failure is logged; the others are swallowed
                // silently.
                WRLog.log(Log.ERROR, TAG, "segmentChapter " + chapterUid + " fail", e);
            }
        }
    }

    public int[] select(String bookId, int chapterUid, int pos) {
        // Chapter uids that isRealChapterUid rejects never reach the service.
        if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
            try {
                if (mSegmentService != null) {
                    return mSegmentService.select(bookId, chapterUid, pos);
                }
            } catch (Exception e) {
                // ignore;
            }
        }
        // Fallback for a position such as 42: {42, 42, TYPE_CJK_UNKNOWN.ordinal()}, a zero-length
        // range at that position.
        return new int[]{pos, pos, Lexeme.Type.TYPE_CJK_UNKNOWN.ordinal()};
    }

    public void unRegisterCallback(ISegmentCallback callback) {
        try {
            if (mSegmentService != null) {
                mSegmentService.unRegisterCallback(callback);
            }
        } catch (RemoteException e) {
        }
    }

    public void unbindBook(String bookId) {
        if (mSegmentService != null) {
            // Book data is cleared on the service before the connection is dropped.
            clearBook(bookId);
        }
        if (mSegmentServiceConn != null) {
            try {
                // Unbinds and then stops the service, building the stop intent from
                // WeTeX.getContext(). Neither mSegmentService nor mSegmentServiceConn is reset by
                // this method.
                mContext.unbindService(mSegmentServiceConn);
                Intent segmentService = new Intent(WeTeX.getContext(), SegmentService.class);
                mContext.stopService(segmentService);
            } catch (Exception e) {
                WeTeX.WTLog.log(3, TAG, "unbindBook fail:" + e.toString());
            }
        }
    }

    public void unloadChapter(String bookId, int chapterUid) {
        if (mSegmentService != null) {
            try {
                mSegmentService.unload(bookId, chapterUid);
            } catch (Exception e) {
                // ignore;
            }
        }
    }
}
