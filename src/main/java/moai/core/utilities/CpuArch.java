/*
 * Maps the device CPU to a coarse Arch by substring tests on the primary ABI string, falling back
 * to the os.arch system property when no ABI can be read.
 */
package moai.core.utilities;

import android.os.Build;

import d.c.b.a.StringUtils;

public class CpuArch {
  public enum Arch {
    armeabi,        //armv5
    armeabi_v7a,    //armv7
    arm64_v8a,      //aarch64
    x86,
    unknown
  }

  static Arch systemArch = null;

  public static Arch getSystemCpuArch() {
    if (systemArch != null) return systemArch;

    String abi = "";
    try {
      // Any failure reading the array, such as an empty array or a missing field, is swallowed and
      // leaves abi empty.
      abi = Build.SUPPORTED_ABIS[0];
    } catch (Throwable e) {
    }

    if (StringUtils.isEmpty(abi))//处理lollipop以下
      abi = System.getProperty("os.arch");

    if (StringUtils.isEmpty(abi))
      return Arch.unknown;


    abi = abi.toLowerCase();

    if (abi.contains("arm")) {
      // The v8 test comes before v7: "arm64-v8a" gives arm64_v8a, "armeabi-v7a" gives armeabi_v7a,
      // and plain "armeabi" gives armeabi.
      if (abi.contains("v8")) return Arch.arm64_v8a;
      if (abi.contains("v7")) return Arch.armeabi_v7a;

      return Arch.armeabi;
    }

    // "x86_64" also contains "x86" and so maps to x86.
    if (abi.contains("x86")) {
      return Arch.x86;
    }

    return Arch.unknown;
  }

}
