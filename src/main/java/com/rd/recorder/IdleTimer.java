/*
 * Static inactivity timer. touch records the time, and checkTimeout either triggers a reconnect
 * within 30 seconds of the last touch or reports a reconnect timeout.
 */
package com.rd.recorder;

/**
 * 摘要：无操作时间超时功能 30秒
 */

class IdleTimer {
    private static long lastTime;
    private static int timeoutMs=1000*30; //定时30秒

    static void touch( ) {
        lastTime=System.currentTimeMillis();
    }

    /**
     * lastTime starts at 0, so a check before any touch times out. Returns 1 after reconnect and 0
     * on timeout.
     */
    static int checkTimeout( ) {
        long newTime=System.currentTimeMillis();

        if ((newTime-lastTime)<timeoutMs) {
            RecorderManager.getInstance().reconnect();
            return 1;
        }
        RecorderManager.getInstance().onReconnectTimeout();

        return 0;  //超时
    }

    static int getTimeout() {
        return timeoutMs;
    }
}
