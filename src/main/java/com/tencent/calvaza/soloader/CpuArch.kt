/*
 * Maps the device's preferred ABI string to a coarse Arch value, which NativeSafeLoader uses to
 * choose an APK library folder. Build.SUPPORTED_ABIS is read first and the os.arch property is the
 * fallback.
 */
package com.tencent.calvaza.soloader

import android.os.Build
import java.util.Locale

object CpuArch {
    enum class Arch {
        armeabi,
        armeabi_v7a,
        arm64_v8a,
        x86,
        unknown
    }

    private var systemArch: Arch? = null


    /**
     * 获取目前系统支持的最优so版本
     */
    fun getSystemCpuArch(): Arch {
        systemArch?.let { return it }

        var systemCpuAbi: String? = ""
        try {
           // The first entry is the ABI the device prefers most; the catch covers an empty array
           // or a missing field.
           systemCpuAbi = Build.SUPPORTED_ABIS[0];
        } catch (e: Throwable) {
        }

        if (systemCpuAbi.isNullOrEmpty()) {
            systemCpuAbi = System.getProperty("os.arch")
        }

        if (systemCpuAbi.isNullOrEmpty()) {
            return Arch.unknown
        }

        systemCpuAbi = systemCpuAbi.lowercase(Locale.getDefault())

        // The check order matters: arm64-v8a contains v8 and gives arm64_v8a, armeabi-v7a gives
        // armeabi_v7a, and plain armeabi gives armeabi. x86_64 maps to x86 below.
        if (systemCpuAbi.contains("arm")) {
            if (systemCpuAbi.contains("v8")) {
                return Arch.arm64_v8a
            } else if (systemCpuAbi.contains("v7")) {
                return Arch.armeabi_v7a
            } else {
                return Arch.armeabi
            }
        }

        if (systemCpuAbi.contains("x86")) {
            return Arch.x86
        }

        return Arch.unknown
    }
}
