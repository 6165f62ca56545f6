/*
 * Contract for objects that react to the output size, with the editor passed along.
 */
package com.rd.xpk.editor.modal;

import com.rd.xpk.editor.EnhanceVideoEditor;

public abstract interface OutputRectangleTarget
{
  public abstract void applyOutputRectangle(int outputWidth, int outputHeight, EnhanceVideoEditor editor);
}
