/*
 * Describes one filter effect on the timeline: filter id, color, start and end time, and a
 * rectangle. The rectangle is created once and reused: setSpecialRect overwrites it in place, and
 * getSpecialRect returns that same instance, so edits through it show here. The type stays NONE,
 * since nothing here assigns it.
 */
package com.rd.veuisdk.model;

import android.graphics.Rect;

import com.rd.vecore.models.EffectType;

public class FilterEffectItem {
	private float startTime, endTime;
	private Rect specialRect = new Rect();
	private EffectType type = EffectType.NONE;
	private int color, filterId = -1;

	/**
	 * The third argument, startEnd, becomes endTime; filterId is overwritten here, so its -1
	 * default only shows if this changes.
	 */
	public FilterEffectItem(int filterId, float startTime, float startEnd, int color) {
		this.filterId = filterId;
		this.startTime = startTime;
		this.endTime = startEnd;
		this.color = color;
	}

	public float getStartTime() {
		return startTime;
	}

	public int getFilterId() {
		return filterId;
	}

	public void setStartTime(float startTime) {
		this.startTime = startTime;
	}

	public void setSpecialRect(int left, int top, int right, int bottom) {
		specialRect.set(left, top, right, bottom);
	}

	public float getEndTime() {
		return endTime;
	}

	public Rect getSpecialRect() {
		return specialRect;
	}

	public EffectType getType() {
		return type;
	}

	public int getColor() {
		return color;
	}

	public void setEndTime(float endTime) {
		this.endTime = endTime;
	}

	@Override
	public String toString() {
		return "FilterEffectItem{" + "type=" + type + ", color=" + color
				+ ", startTime=" + startTime + ", endTime=" + endTime
				+ ", specialRect=" + specialRect + ", filterId=" + filterId
				+ '}';
	}
}
