// Stand-in for Crashlytics' native-crash kit (not served here): reports nothing.
package com.crashlytics.android.ndk;

/**
 * Empty here; the real class is a kit that captures native crashes.
 */
public class CrashlyticsNdk {
}
