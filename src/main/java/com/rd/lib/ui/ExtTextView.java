/*
 * A TextView built from a context and XML attributes; it adds no behavior of its own.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExtTextView extends TextView {

    public ExtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
