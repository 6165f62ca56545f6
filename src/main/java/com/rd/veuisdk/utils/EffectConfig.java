/*
 * Describes an adjustable effect. An implementation pairs an id and a VisualFilterConfig with the
 * effect's current integer value, each read and written through its own getter and setter.
 */
package com.rd.veuisdk.utils;

import com.rd.vecore.models.VisualFilterConfig;

/**
 * An adjustable effect: its id, the filter it applies and the value currently set.
 */
public interface EffectConfig {
    int getId();

    void setId(int id);

    void setFilterConfig(VisualFilterConfig filterConfig);

    VisualFilterConfig getFilterConfig();

    int getCurrent();

    void setCurrent(int current);
}
