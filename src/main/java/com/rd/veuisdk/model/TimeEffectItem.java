/*
 * Describes a time effect on the timeline: its type, start and end in seconds, a scale, an alpha
 * and a bounds rectangle. The color follows the type and is recomputed by setType through the
 * Context kept from construction. The bounds Rect is one object, updated in place and returned as
 * is.
 */
package com.rd.veuisdk.model;

import android.content.Context;
import android.graphics.Rect;

import com.rd.vecore.models.EffectType;

import status.deovi.statusvideo.maker.R;

public class TimeEffectItem {
	private Rect bounds = new Rect();

	public float getAlpha() {
		return alpha;
	}

	public Rect getBounds() {
		return bounds;
	}

	private EffectType type = EffectType.NONE;
	private float scale, alpha;

	public int getColor() {
		return color;
	}

	private int color;

	public TimeEffectItem(Context context) {
		this.context = context;
		initColor(context);
	}

	private Context context;

	/**
	 * A new item has type NONE, so color starts at 0; setType with any other type switches it to
	 * the resource color, and back to NONE resets it to 0.
	 */
	private void initColor(Context context) {
		color = (type == EffectType.NONE) ? 0 : context.getResources()
				.getColor(R.color.color_time_effect_bg);
	}

	public float getScale() {
		return scale;
	}

	public EffectType getType() {
		return type;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setBounds(int left, int top, int right, int bottom) {
		bounds.set(left, top, right, bottom);
	}

	public void setType(EffectType type) {
		this.type = type;
		initColor(context);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * The effect's range on the timeline, in seconds.
	 */
	private float startTime, endTime;

	public float getStartTime() {
		return startTime;
	}

	public void setStartTime(float startTime) {
		this.startTime = startTime;
	}

	public float getEndTime() {
		return endTime;
	}

	public void setEndTime(float endTime) {
		this.endTime = endTime;
	}

}
