package com.rd.xpk.editor.modal;

/**
 * A scene of the SDK layer, measured like any other source when the output size is worked out.
 */
public interface SceneModal extends AspectRatioProvider {
}
