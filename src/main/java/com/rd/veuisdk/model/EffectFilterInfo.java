/*
 * Adds a core filter id and a color to the shared resource record; both stay 0 until set. toString
 * joins these two fields with the parent's own description.
 */
package com.rd.veuisdk.model;

public class EffectFilterInfo extends IApiInfo {

	/**
	 * 滤镜id
	 */
	private int coreFilterId;
	private int color;

	public EffectFilterInfo(String name, String filePaht, String coverPath, long updateTime) {
		super(name, filePaht, coverPath, updateTime);
	}

	public int getCoreFilterId() {
		return coreFilterId;
	}

	public void setCoreFilterId(int coreFilterId) {
		this.coreFilterId = coreFilterId;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public String toString() {
		return "EffectFilterInfo{" + "coreFilterId=" + coreFilterId + ", color=" + color
				+ "super:" + super.toString() + '}';
	}
}
