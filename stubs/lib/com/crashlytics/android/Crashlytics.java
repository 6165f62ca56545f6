// Stand-in for Crashlytics, a crash-reporting service (not served here): a kit that reports nothing.
package com.crashlytics.android;

/**
 * Empty here, whereas the real Crashlytics has static logging methods such as logException.
 */
public class Crashlytics {
}
