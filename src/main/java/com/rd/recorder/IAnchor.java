/*
 * Package-private, so only classes in com.rd.recorder can implement or call it.
 */
package com.rd.recorder;

/**
 * 主播: decides whether a dropped live stream may be pushed again.
 */
interface IAnchor {
    boolean canRepush();
}
