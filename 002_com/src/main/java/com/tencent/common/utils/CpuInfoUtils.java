/*
 * Reports the CPU family from the device's first supported ABI and, for 32-bit ARM only, a bit set
 * of features, so callers can tell whether the ARM-only native code can run.
 */
package com.tencent.common.utils;

import android.os.Build;

import java.io.File;

/** The CPU family and features, numbered as Android's cpu-features library numbers them. */
public class CpuInfoUtils {
    public static final int CPU_FAMILY_UNKNOWN = 0;
    public static final int CPU_FAMILY_ARM = 1;
    public static final int CPU_FAMILY_X86 = 2;
    public static final int CPU_FAMILY_ARM64 = 4;
    public static final int CPU_FAMILY_X86_64 = 5;
    /**
     * Feature values are single bits, meant to be OR-ed together into the result of
     * getCpuFeatures.
     */
    public static final long CPU_ARM_FEATURE_ARMv7 = 1;
    public static final long CPU_ARM_FEATURE_VFPv3 = 2;
    public static final long CPU_ARM_FEATURE_NEON = 4;

    public static int getCpuFamily() {
        // The first ABI is the device's preferred one; an empty list gives "" and so
        // CPU_FAMILY_UNKNOWN.
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        if (abi.startsWith("arm64")) {
            return CPU_FAMILY_ARM64;
        }
        if (abi.startsWith("armeabi")) {
            return CPU_FAMILY_ARM;
        }
        if (abi.equals("x86_64")) {
            return CPU_FAMILY_X86_64;
        }
        if (abi.equals("x86")) {
            return CPU_FAMILY_X86;
        }
        return CPU_FAMILY_UNKNOWN;
    }

    /** For 32-bit ARM, the ARMv7, VFPv3 and NEON bits read from /proc/cpuinfo; 0 elsewhere. */
    public static long getCpuFeatures() {
        if (getCpuFamily() != CPU_FAMILY_ARM) {
            return 0;
        }
        long features = 0;
        byte[] data = FileUtils.read(new File("/proc/cpuinfo"));
        String info = data == null ? "" : new String(data);
        // SUPPORTED_ABIS has a first entry here, since getCpuFamily returned ARM from it; the
        // ARMv7 bit comes from the ABI name, not from cpuinfo.
        if (Build.SUPPORTED_ABIS[0].equals("armeabi-v7a")) {
            features |= CPU_ARM_FEATURE_ARMv7;
        }
        // Plain case-sensitive substring checks: an armeabi-v7a device whose cpuinfo lists both
        // neon and vfpv3 gives 1 | 2 | 4 = 7.
        if (info.contains("vfpv3")) {
            features |= CPU_ARM_FEATURE_VFPv3;
        }
        if (info.contains("neon")) {
            features |= CPU_ARM_FEATURE_NEON;
        }
        return features;
    }

    /** The web core's native code is built for ARM only. */
    public static boolean isSupportedCPU() {
        int family = getCpuFamily();
        return family == CPU_FAMILY_ARM || family == CPU_FAMILY_ARM64;
    }
}
