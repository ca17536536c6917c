/*
 * Checks how much usable space is left on the volume that holds the app's private files directory
 * and sorts it into three levels: normal, notify (under 100 MB) or exit (under 20 MB).
 * checkStorage turns that level into feedback for the user once per process. The notify level
 * shows a toast, and the exit level shows a dialog whose dismissal kills the process. hasNeedSpace
 * caches whether the level is above exit, so the first answer is reused for the rest of the
 * process.
 */
package com.tencent.calvaza.util.monitor.storage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.tencent.calvaza.crashreport.WRCrashReport;
import com.tencent.calvaza.toastutil.Toasts;
import com.tencent.calvaza.util.WRLog;

import java.io.File;

/**
 * 监测Device存储空间
 */

public class DeviceStorageMonitor {
   private static final int STORAGE_NORMAL = 0;
   private static final int STORAGE_NOTIFY = 1;
   public static final int STORAGE_EXIT = 2;
   /**
    * Both thresholds are in whole megabytes and are compared against usable space after integer
    * division. The exit threshold must stay below the notify threshold for the if/else order in
    * the check to make sense.
    */
   private static final long INTERNAL_STORAGE_USABLE_MEMORY_NOTIFY_THRESHOLD = 100; //100M
   private static final long INTERNAL_STORAGE_USABLE_MEMORY_EXIT_THRESHOLD = 20; //20M
   /**
    * The flag is set before the check runs, so a check that throws is not retried in the same
    * process.
    */
   private static boolean isCheck = false;
   private static final String TAG = "DeviceStorageMonitor";
   /**
    * Null means the answer has not been computed yet; after that it holds the result of the first
    * call.
    */
   private static Boolean hasNeedSpace = null;


   //检测手机剩余存储空间
   public static Integer checkAvailableSpaceInInternalStorage(Context ctx) {
      File dataDir = ctx.getFilesDir();
      long storageUsableSpace = dataDir.getUsableSpace();
      long storageTotalSpace = dataDir.getTotalSpace();

      // Integer division rounds down: for example, 20,971,519 bytes becomes 19 MB, which is below
      // 20 and returns STORAGE_EXIT.
      long usableSpaceM = storageUsableSpace / 1024 / 1024;
      long totalSpaceM = storageTotalSpace / 1024 / 1024;
      WRLog.log(Log.INFO, TAG, " usableSpace " + usableSpaceM + " MB  totalSpace " + totalSpaceM + "MB in InternalStorage");

      // The exit test must come first, because any value under 20 is also under 100.
      if (usableSpaceM < INTERNAL_STORAGE_USABLE_MEMORY_EXIT_THRESHOLD) {
         WRLog.log(Log.ERROR, TAG, "left space is below " + INTERNAL_STORAGE_USABLE_MEMORY_EXIT_THRESHOLD + "MB in InternalStorage");
         return STORAGE_EXIT;
      } else if (usableSpaceM < INTERNAL_STORAGE_USABLE_MEMORY_NOTIFY_THRESHOLD) {
         WRLog.log(Log.ERROR, TAG, "left space is below " + INTERNAL_STORAGE_USABLE_MEMORY_NOTIFY_THRESHOLD + "MB in InternalStorage");
         return STORAGE_NOTIFY;
      }
      return STORAGE_NORMAL;
   }

   public static void checkStorage(Activity context) {
      if (isCheck) {
        return;
      }
      isCheck = true;
      try {
        int status = DeviceStorageMonitor.checkAvailableSpaceInInternalStorage(context);
        if (status == DeviceStorageMonitor.STORAGE_EXIT) {
          // 手机空间不足，弹窗关闭后结束进程
          QMUIDialog dialog = new QMUIDialog.MessageDialogBuilder(context)
                  .setTitle("存储空间不足，无法使用")
                  .setMessage("剩余存储空间不足，微信读书无法正常运行，请清理储存空间")
                  .addAction("确认",
                          (dialog1, index) -> dialog1.dismiss())
                  .create();
          // The confirm button only dismisses the dialog, and the kill sits in the dismiss
          // listener, so every way of closing the dialog ends the process.
          dialog.setOnDismissListener(
                  dialog1 -> android.os.Process.killProcess(android.os.Process.myPid()));
          dialog.show();
        } else if (status == DeviceStorageMonitor.STORAGE_NOTIFY) {
          // 磁盘空间不足提醒
          Toasts.INSTANCE.s("磁盘空间不足,可能影响软件正常使用，建议清理一下磁盘空间");
        }
      } catch (Exception e) {
        // Failures are reported and swallowed, so an exception here does not propagate to the
        // calling activity.
        WRCrashReport.INSTANCE.reportToRDM("check storage failed "+e.getMessage());
      }
   }

   public static boolean hasNeedSpace(Context context) {
    if (hasNeedSpace != null) {
      return hasNeedSpace;
    }
    // The result is stored only on the first call, so later changes in free space are not seen.
    hasNeedSpace = checkAvailableSpaceInInternalStorage(context) != STORAGE_EXIT;
    return hasNeedSpace;
  }
}
