/*
 * Runs a native-library load action and recovers when it throws. It pulls a .so name from the
 * error text, extracts that entry from the installed APK into nativeLibDir, and loads it with
 * System.load. The flow runs safeLoadLibrary, then handle, then the regex finders, then copySo,
 * libraryPath and ZipUtil.unzip. If recovery fails, the original throwable is rethrown. Every step
 * reports through the shared static loaderLogger.
 */
package moai.core.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import d.a.a.a.StrUtils;
import d.c.b.a.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeSafeLoader {
  public interface SafeLoaderLogger {
    void log(String event);
  }

  /**
   * The default sink discards every event; assign another to trace each recovery step.
   */
  public static SafeLoaderLogger loaderLogger = new SafeLoaderLogger() {
    public void log(String event) {
    }
  };


  /**
   * Deletes only the direct children; a missing path or a non-directory makes listFiles return
   * null and nothing is done, and a non-empty subdirectory stays because File.delete fails on it.
   */
  public static void clearRecoverLib(String recoverLibPath) {
    File[] files = new File(recoverLibPath).listFiles();
    if (files == null) return;
    for (File file : files) {
      file.delete();
    }
  }

  /**
   * Picks the APK folder that holds soname: arm64-v8a only on an arm64 device, else armeabi-v7a,
   * else armeabi. An unreadable APK or no match falls back to armeabi-v7a. For example, an x86
   * device whose APK has the library in both v7a and armeabi gets v7a.
   */
  @SuppressWarnings("deprecation")
  private static String libraryPath(String apkfile, String soname) {
    JarFile jarFile = null;
    try {
      jarFile = new JarFile(apkfile);
      String s_armeabi = "lib" + File.separator + "armeabi" + File.separator;
      String s_a64v8 = "lib" + File.separator + "arm64-v8a" + File.separator;
      String s_armeabi_v7 = "lib" + File.separator + "armeabi-v7a" + File.separator;

      if ((CpuArch.getSystemCpuArch() == CpuArch.Arch.arm64_v8a) && jarFile.getEntry(s_a64v8 + soname) != null) {
        loaderLogger.log("libraryPath exist:" + s_a64v8);
        return s_a64v8;
      } else if (jarFile.getEntry(s_armeabi_v7 + soname) != null) {
        loaderLogger.log("libraryPath exist:" + s_armeabi_v7);
        return s_armeabi_v7;
      } else if (jarFile.getEntry(s_armeabi + soname) != null) {
        loaderLogger.log("libraryPath exist:" + s_armeabi);
        return s_armeabi;
      }
    } catch (Exception ignore) {
    } finally {
      // Closing in finally releases the APK handle on the early returns and on a swallowed
      // exception alike.
      if (jarFile != null) {
        try {
          jarFile.close();
        } catch (IOException e) {
        }
      }
    }
    loaderLogger.log("libraryPath default");
    return "lib" + File.separator + "armeabi-v7a" + File.separator;
  }

  /**
   * Extracts lib/<abi>/soname from the APK at sourceDir to nativeLibDir/soname and returns the
   * unzip result. It returns false when package info is unavailable or extraction throws, and in
   * that case deletes any partial output first.
   */
  private static boolean copySo(Context context, String nativeLibDir, String soname) {
    loaderLogger.log("try copySo:" + soname);

    PackageManager packageManager = context.getPackageManager();

    PackageInfo packageInfo = null;
    try {
      packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      loaderLogger.log("copySo getPackageInfo err:" + e.toString());
    }
    if (packageInfo == null) return false;
    String dst_filename = StrUtils.join(nativeLibDir, File.separator, soname);
    try {
      String src_filename = packageInfo.applicationInfo.sourceDir;
      String dir_prefix = libraryPath(src_filename, soname);
      return ZipUtil.unzip(src_filename, dir_prefix + soname, dst_filename);
    } catch (Throwable e) {
      if (StrUtils.exists(dst_filename))
        new File(dst_filename).delete();
      loaderLogger.log("copy so fail:" + e.toString());
    }
    return false;
  }

  /**
   * Returns the requested group of the first match, or an empty string, never null, when nothing
   * matches.
   */
  private static String find(Pattern pattern, String msg, int group) {
    Matcher matcher = pattern.matcher(msg);

    if (matcher.find()) {
      String so = matcher.toMatchResult().group(group);
      loaderLogger.log("found so name:" + so);
      return so;
    }

    return "";
  }

  /**
   * Group 1 is greedy up to the last " from loader", so "Couldn't load foo from loader x" yields
   * "foo".
   */
  private static String findSoNameNoLib(String msg) {
    // engine-record" couldn't.......dilvik/system/PathClassloader[....]']"
    String id = "Couldn't load (\\w.*) from loader";
    Pattern pattern = Pattern.compile(id);

    return find(pattern, msg, 1);
  }

  /**
   * First looks for a quoted name made of word characters, such as "libfoo.so", and strips the
   * quotes. Otherwise it falls back to an unquoted match that runs from the first "lib" to the
   * last ".so" in the text.
   */
  private static String findLibSoName(String msg) {
    String id = "\"lib\\w{1,}?\\.so\"";
    Pattern p = Pattern.compile(id);
    String result = find(p, msg, 0);

    if (result != null && !result.equals(""))
      return result.replaceAll("\"", "");

    return find(Pattern.compile("lib\\w.*\\.so"), msg, 0);
  }

  /**
   * Joins the throwable's message and its direct cause's message with a space; a null message
   * appears as the text "null", and a null throwable gives an empty string.
   */
  private static String getMessageFromException(Throwable tr) {
    String msg = "";
    if (tr != null) {
      msg += tr.getMessage() + " ";
      if (tr.getCause() != null)
        msg += tr.getCause().getMessage();
    }
    return msg;
  }

  @SuppressWarnings("SdCardPath")
  private static boolean handle(Context context, String nativeLibDir, Throwable tr) {
    String errorMsg = getMessageFromException(tr);
    loaderLogger.log("safeLoadLibrary fail err:" + errorMsg);

    // 寻找 so 名字
    String soName = findLibSoName(errorMsg);
    if (StringUtils.isEmpty(soName)) {
      // engine-record\" couldn't.......dilvik/system/PathClassloader[....]']"
      String soNameNoLib = findSoNameNoLib(errorMsg);
      if (!StringUtils.isEmpty(soNameNoLib)) {
        // For example, a captured "foo" becomes "libfoo.so".
        soName = StrUtils.join("lib", soNameNoLib, ".so");
      } else {
        soName = null;
      }
    }

    // A copy failure ends recovery at once; when no name was found, no copy is attempted.
    if (!StringUtils.isEmpty(soName)) {
      if (!copySo(context, nativeLibDir, soName))
        return false;
    }

    String filename = StrUtils.join(nativeLibDir, File.separator, soName);
    if (StrUtils.exists(filename)) {
      loaderLogger.log("safeLoadLibrary retry load path:" + filename);
      try {
        System.load(filename);
      } catch (Throwable t) {
        // Removing the failed copy means the next recovery extracts it again instead of finding
        // the same file in place.
        new File(filename).delete();
        throw t;
      }
      loaderLogger.log("safeLoadLibrary retry load end");
      return true;
    }
    return false;
  }

  /**
   * Convenience form whose load action is System.loadLibrary(libname).
   */
  public static void safeLoadLibrary(Context contex, String nativeLibDir, final String libname) {
    safeLoadLibrary(contex, nativeLibDir, new Runnable() {
      @Override
      public void run() {
        System.loadLibrary(libname);
      }
    });
  }

  /**
   * Rejects a null context before running r; any throwable from r goes to handle, and the original
   * one is rethrown when handle returns false.
   */
  public static void safeLoadLibrary(Context context, String nativeLibDir, Runnable r) {
    if (context == null)
      throw new RuntimeException("context should not be null");

    try {
      r.run();
    } catch (Throwable t) {

      if (!handle(context, nativeLibDir, t))
        throw t;
    }
  }
}
