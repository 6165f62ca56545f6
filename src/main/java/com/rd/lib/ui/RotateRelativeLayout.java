/*
 * Counter-rotates a RelativeLayout through the view's rotation property, which Rotatable callers
 * drive with an orientation in degrees.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout turned back by the orientation, so its children stay upright.
 */
public class RotateRelativeLayout extends RelativeLayout implements Rotatable {

    public RotateRelativeLayout(Context context) {
        super(context);
    }

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        // The angle is reduced to 0..359 before it is negated, so -90 becomes 270 and the view
        // turns to -270, while 450 becomes 90 and the view turns to -90.
        setRotation(-((orientation % 360 + 360) % 360));
    }
}
