/*
 * A timeline that also reports its duration and draws itself onto a canvas at a given time.
 */
package com.rd.vecore.models.internal;

import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.models.AEFragmentInfo;

public interface RenderableTimeLine extends AEFragmentInfo.TimeLine {
    float getDuration();
    void render(Canvas canvas, float currentTime);
}
