/*
 * A Button built from a context and XML attributes; it adds no behavior of its own.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ExtButton extends Button {

    public ExtButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
