/*
 * Lets an MV show a theme through its icon.
 */
package com.rd.vecore.models.theme;

/**
 * A theme's resources as an MV shows them.
 */
public interface ThemeResource {
    String getIcon();
}
