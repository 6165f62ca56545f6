/*
 * Declares the calls a filter screen offers: select a filter, apply a config to a clip, report
 * filter type.
 */
package com.rd.veuisdk.fragment.helper;

import com.rd.vecore.models.VisualFilterConfig;
import com.rd.veuisdk.VideoEditorHandler;

public interface FilterActions extends VideoEditorHandler
{
    public void selectFilter(int type, int index);
    void applyFilter(VisualFilterConfig filterConfig, int mediaClipId);
    int getFilterType();
}
