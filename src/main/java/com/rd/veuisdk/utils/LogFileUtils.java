/*
 * Writes a crash report as text to a new file named crash_ plus the current time in ms, with the
 * log extension, in PathUtils' files folder. Write errors are printed and swallowed, so the caller
 * never gets an exception.
 */
package com.rd.veuisdk.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps crash reports on the device, one file per crash in the SDK's files folder.
 */
public class LogFileUtils {
    public static void writeCrashLog(String report) {
        File file = new File(PathUtils.getFilePath("crash_" + System.currentTimeMillis(), "log"));
        try {
            FileWriter writer = new FileWriter(file);
            try {
                writer.write(report);
            } finally {
                // Closing in finally releases the file even when write throws.
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
