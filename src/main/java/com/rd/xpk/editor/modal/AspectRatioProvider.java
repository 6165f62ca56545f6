/*
 * Contract for supplying a display aspect ratio, given a default one.
 */
package com.rd.xpk.editor.modal;

public abstract interface AspectRatioProvider
{
    public abstract float getDisAspectRatio(float defaultRatio);
}
