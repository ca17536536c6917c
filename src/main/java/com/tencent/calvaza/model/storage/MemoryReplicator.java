/*
 * Keeps an in-memory SQLite copy of chosen tables from a target database and moves changes between
 * the two. replica attaches the target, creates each domain's table in memory, copies its rows and
 * registers the table. The hook from onConfigure sees writes to the memory copy: it notifies the
 * cache, sends deletes to the target and queues other rows, which startTargetDBSyncer writes in
 * one transaction per run. updateHook copies changes from a given database into memory, and the
 * two AtomicBoolean flags keep each direction from echoing the other's writes.
 */
package com.tencent.calvaza.model.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.common.b.c_2;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.moai.database.sqlite.SQLiteOpenHelper;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.modulecontext.ProcessManager;
import com.tencent.calvaza.util.rdm.WRCrashReport;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import moai.concurrent.Threads;
import moai.storage.Cache;
import moai.storage.Domain;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.internal.util.RxThreadFactory;
import rx.schedulers.Schedulers;

public class MemoryReplicator extends SQLiteOpenHelper {

  private static final String TAG = "Replicator";

  final SQLiteOpenHelper mTargetHelper;

  final Cache mCache;

  {
    // Instance initializers run before the constructor body, so the queue, scheduler and table map
    // exist before any database work; the single-thread executor runs hook deletes and row reads
    // one at a time, in submission order.
    tasks = new ConcurrentLinkedQueue<DBSyncTask>();
    dbScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("Replicator #")));
    domainMap = new HashMap<String, Class<? extends Domain>>();
  }

  // In-memory copy of the target database; changes are written back periodically.
  public MemoryReplicator(Context context, SQLiteOpenHelper helper) {
    // A SQLite URI name opens a private in-memory database, e.g. target "dir/reader.db" gives
    // "file:reader.db?mode=memory".
    super(context, "file:" + baseName(helper) + "?mode=memory", null, 1);
    Cache.create(context, this, baseName(helper) + "-Replicator");
    // The update hook reads mCache and mTargetHelper only when a change fires, so both must be set
    // before the first write; the syncer starts last so its first run finds mTargetHelper.
    mCache = Cache.from(getReadableDatabase());
    mTargetHelper = helper;
    startTargetDBSyncer(1000);
  }

  @NonNull
  private static String baseName(SQLiteOpenHelper helper) {
    return helper.getDatabaseName().substring(helper.getDatabaseName().lastIndexOf('/') + 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

  private final HashMap<String, Class<? extends Domain>> domainMap;
  final ConcurrentLinkedQueue<DBSyncTask> tasks;
  final Scheduler dbScheduler;
  final StringBuilder logSb = new StringBuilder();
  final AtomicBoolean isSyncFromTarget = new AtomicBoolean(false);
  final AtomicBoolean isSyncToTarget = new AtomicBoolean(false);

  public void updateHook(final SQLiteDatabase db, SQLiteDatabase.HookType ht, final String dbName,
                         final String tableName, final int rowId) {
    // Ignores changes while a flush to the target is running, and changes to tables never passed
    // to replica.
    if (isSyncToTarget.get() || !domainMap.containsKey(tableName)) {
      return;
    }
    final SQLiteDatabase writableDatabase = getWritableDatabase();
    // The delete runs synchronously on subscribe, with isSyncFromTarget set so this copy's own
    // hook does not send it back to the target.
    if (ht == SQLiteDatabase.HookType.DELETE) {
      delete(writableDatabase, dbName, tableName, rowId)
          .doOnSubscribe(new Action0() {
            @Override
            public void call() {
              isSyncFromTarget.set(true);
            }
          })
          .doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
              isSyncFromTarget.set(false);
            }
          }).doOnCompleted(new Action0() {
        @Override
        public void call() {
          isSyncFromTarget.set(false);
        }
      }).subscribe();
    } else {
      // Reads the full row from db by rowid and replaces it here under the same flag; if the row
      // is gone, nothing is emitted and nothing is written.
      updateOrReplace(db, dbName, tableName, rowId).subscribe(new Action1<ContentValues>() {
        @Override
        public void call(ContentValues cv) {
          isSyncFromTarget.set(true);
          try {
            writableDatabase.replace(tableName, null, cv);
          } finally {
            isSyncFromTarget.set(false);
          }
        }
      });
    }
  }

  public Observable<Void> delete(final SQLiteDatabase db, final String dbName,
                                 final String tableName, final int rowId) {
    return Observable.create(new Observable.OnSubscribe<Void>() {
      @Override
      public void call(Subscriber<? super Void> subscriber) {
        db.delete(dbName + "." + tableName, "rowid=?", new String[]{String.valueOf(rowId)});
        subscriber.onCompleted();
      }
    });
  }

  final Observable<ContentValues> updateOrReplace(final SQLiteDatabase db, final String dbName,
                                                  final String tableName, final int rowId) {
    return Observable.create(new Observable.OnSubscribe<ContentValues>() {
      @Override
      public void call(Subscriber<? super ContentValues> subscriber) {
        String sql = "SELECT * FROM " + dbName + "." + tableName + " WHERE rowid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(rowId)});
        if (cursor.moveToFirst()) {
          ContentValues values = new ContentValues(cursor.getColumnCount());
          for (String column : cursor.getColumnNames()) {
            // Each column is copied through getString, so values reach the replace as text.
            values.put(column, cursor.getString(cursor.getColumnIndex(column)));
          }
          cursor.close();
          subscriber.onNext(values);
        } else {
          cursor.close();
        }
        subscriber.onCompleted();
      }
    });
  }

  // Flushes queued changes into the target database, then schedules the next run.
  final void startTargetDBSyncer(final long periodTime) {
    Threads.runInBackground(new Runnable() {
      @Override
      public void run() {
        if (tasks.size() > 0) {
          logSb.setLength(0);
          // Works on a snapshot of the queue; logSb records it only for the crash report.
          DBSyncTask[] toReplaces = tasks.toArray(new DBSyncTask[tasks.size()]);
          if (toReplaces.length > 0) {
            for (DBSyncTask task : toReplaces) {
              logSb.append("tableName:").append(task.tableName).append("contentValue:").append(task.contentValues);
            }
          }
          try {
            SQLiteDatabase writableDatabase = mTargetHelper.getWritableDatabase();
            // While set, updateHook ignores incoming changes, so rows written here are not
            // mirrored back into memory.
            isSyncToTarget.set(true);
            writableDatabase.beginTransactionNonExclusive();
            try {
              for (DBSyncTask task : toReplaces) {
                writableDatabase.replace(task.tableName, null, task.contentValues);
              }
              writableDatabase.setTransactionSuccessful();
              // The queue is cleared only after a successful commit; if a replace throws,
              // endTransaction rolls back, the error is reported and the tasks stay queued for the
              // next run.
              tasks.clear();
            } finally {
              writableDatabase.endTransaction();
              isSyncToTarget.set(false);
            }
          } catch (Exception e) {
            WRCrashReport.reportToRDM("MemoryReplicator crash:" + "tks:" + logSb.toString() + " crash:" + e.getMessage() + " process: " + WRApplicationContext.getProcessType());
          }
          new StringBuilder().append("synced ").append(toReplaces.length).append(" to target db.");
        }
        // Rescheduled after every run, success or failure, giving a chain of one-shot delayed runs
        // rather than a fixed-rate timer.
        startTargetDBSyncer(periodTime);
      }
    }, periodTime);
  }

  @Override
  public void onConfigure(final SQLiteDatabase db) {
    db.addUpdateHook(new SQLiteDatabase.UpdateHook() {
      @Override
      public void callback(SQLiteDatabase.HookType ht, final String dbName, final String tableName, final int rowId) {
        // Skips writes made by updateHook and any write outside the main process, so only
        // main-process changes reach the target.
        if (isSyncFromTarget.get()) {
          return;
        }
        if (WRApplicationContext.getProcessType() != ProcessManager.Process.main) {
          return;
        }
        mCache.updateHook(tableName, rowId);
        if (ht == SQLiteDatabase.HookType.DELETE) {
          // Deletes go straight to the target on dbScheduler instead of through the queue.
          SQLiteDatabase writableDatabase = mTargetHelper.getWritableDatabase();
          delete(writableDatabase, dbName, tableName, rowId)
              .subscribeOn(dbScheduler)
              .subscribe();
        } else {
          // The row is read back from the memory copy on dbScheduler and queued for the next
          // flush.
          updateOrReplace(db, dbName, tableName, rowId)
              .subscribeOn(dbScheduler)
              .subscribe(new Action1<ContentValues>() {
                @Override
                public void call(ContentValues contentValues) {
                  tasks.add(new DBSyncTask(tableName, contentValues));
                }
              });
        }
      }
    });
  }

  @SafeVarargs
  public final void replica(Class<? extends Domain>... domains) {
    SQLiteDatabase writableDatabase = getWritableDatabase();
    writableDatabase.execSQL("attach database '" + mTargetHelper.getDatabaseName() + "' as actual");
    for (Class<? extends Domain> domain : domains) {
      try {
        domain.getDeclaredMethod("createTable", new Class[]{SQLiteDatabase.class}).invoke(null, writableDatabase);
        String tableName = domain.getDeclaredField("tableName").get(null).toString();
        writableDatabase.execSQL("replace into main." + tableName + " select * from actual." + tableName);
        domainMap.put(tableName, domain);
        mCache.setStrategy(domain, new Cache.CacheStrategy() {
          @Override
          public com.google.common.cache.CacheBuilder<Object, Object> builder() {
            return c_2.pp().builder();
          }
        });
      } catch (Exception e) {
        // Any reflection or SQL failure is rethrown unchecked, stopping at that domain.
        throw new RuntimeException(e);
      }
    }
    writableDatabase.execSQL("detach " + "actual");
  }

  public Cache cache() {
    return mCache;
  }

  /**
   * One pending replace for the target: the table name plus the full row read from memory.
   */
  static class DBSyncTask {
    final String tableName;
    final ContentValues contentValues;

    DBSyncTask(String tableName, ContentValues contentValues) {
      this.tableName = tableName;
      this.contentValues = contentValues;
    }
  }
}
