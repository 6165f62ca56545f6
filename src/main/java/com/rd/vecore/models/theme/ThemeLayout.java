/*
 * Mutable static bounds, both starting at 0, shared by all theme title layouts.
 */
package com.rd.vecore.models.theme;

/**
 * The layout limits of theme titles: the smallest top and left a centred title may take.
 */
class ThemeLayout {
    static int minTop = 0;
    static int minLeft = 0;
}
