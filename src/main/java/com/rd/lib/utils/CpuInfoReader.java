/*
 * Caches the ABI list the device reports and checks it for an ARM entry. readCpuAllInfo must run
 * first, because until then the list is empty and isARMCPU returns false.
 */
package com.rd.lib.utils;

import android.os.Build;

/**
 * Reads the CPU architecture from the ABIs the device reports in android.os.Build.
 */
public class CpuInfoReader {
    private static String[] abis = new String[0];

    public static void readCpuAllInfo() {
        abis = Build.SUPPORTED_ABIS;
    }

    public static boolean isARMCPU() {
        for (String abi : abis) {
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }
}
