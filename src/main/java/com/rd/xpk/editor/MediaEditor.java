package com.rd.xpk.editor;

/**
 * The editor as the SDK layer sees it when it adds sources.
 */
public interface MediaEditor extends IVideoEditor {
}
