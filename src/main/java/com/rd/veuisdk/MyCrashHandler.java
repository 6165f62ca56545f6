/*
 * Process-wide uncaught-exception handler that logs a crash report and then passes the exception
 * on to the handler that was installed before it. getInstance gives the single instance, and init
 * stores the Context and installs the handler once. uncaughtException builds a report from the OS
 * version, app version, device name, the first "Caused by" section and the full stack trace. It
 * writes the report to logcat and the crash log file, then calls the earlier handler.
 */
package com.rd.veuisdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.rd.lib.utils.CoreUtils;
import com.rd.veuisdk.utils.LogFileUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private String versionInfo;
    private Context context;

    /**
     * Renders the full stack trace, including causes, into a string.
     */
    private String stackTraceToString(Throwable e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        printWriter.close();
        return result.toString();
    }

    private static MyCrashHandler instance;

    private MyCrashHandler() {

    }

    /**
     * Lazily creates the single instance, synchronized so concurrent first calls share one object.
     */
    public static synchronized MyCrashHandler getInstance() {
        if (instance == null) {
            instance = new MyCrashHandler();
        }
        return instance;
    }

    public static String getOsVersion(Context context) {
        String os_version = Build.VERSION.RELEASE;
        return os_version;
    }

    public void init(Context context) {
        this.context = context;
        // initSdk runs again after a late permission grant; this handler must not capture itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {

            final String crashReport = stackTraceToString(throwable);

            String last = "";

            // Takes the "Caused by:" line and the next two frames, split on newline-tab; with
            // fewer than three parts the indexing throws, the catch absorbs it and the earlier
            // handler still runs.
            final int i = crashReport.indexOf("Caused by:");
            if (i >= 0) {
                final String[] lines = crashReport.substring(i).split("\n\t");
                last = lines[0] + "\n\t" + lines[1] + "\n\t" + lines[2] + "\n\t";
            }

            versionInfo = MyCrashHandler.getOsVersion(context) + "\nversion:" + CoreUtils.getVersionName(context);
            StringBuilder sb = new StringBuilder();
            sb.append("Crached:\r\n").append("os_version:").append(versionInfo).append("\r\n").append("deviceid:").append(Build.MANUFACTURER + Build.PRODUCT).append("\r\n").append(last).append(crashReport);
            Log.w("CrashHandler", sb.toString());
            LogFileUtils.writeCrashLog(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Without an earlier handler the crash ends here after logging.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
