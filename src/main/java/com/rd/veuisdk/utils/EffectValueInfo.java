/*
 * Mutable holder for one adjustable effect value: its id, a current value within a min/max range,
 * a default, offset, type and label, enabled and flagged states, and the filter config it applies.
 * Defaults are min 0, max 50, default 50 and type 1. No setter clamps current into the range.
 * copyFrom lets one instance take over another's full state.
 */
package com.rd.veuisdk.utils;

import com.rd.vecore.models.VisualFilterConfig;

public class EffectValueInfo implements EffectValueConfig {
	/**
	 * ID
	 */
	private int id;

	/**
	 * 当前值
	 */
	private int current = 0;

	/**
	 * 最小值
	 */
	private int minValue = 0;

	/**
	 * 是否启用
	 */
	private boolean enabled = false;

	/**
	 * 类型
	 */
	private int type = 1;

	/**
	 * 偏移量
	 */
	private int offset = 0;

	/**
	 * 特效标记(是否标记)
	 */
	private boolean flagged = false;

	/**
	 * 默认值
	 */
	private int defaultValue = 50;

	private String label;// 描述

	/**
	 * 滤镜内容
	 */
	private VisualFilterConfig filterConfig;

	/**
	 * 最大值
	 */
	private int maxValue = 50;

	@Override
	public int getMaxValue() {
		return maxValue;
	}

	@Override
	public int getMinValue() {
		return minValue;
	}

	@Override
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public boolean isFlagged() {
		return flagged;
	}

	@Override
	public int getDefaultValue() {
		return defaultValue;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void setType(int type, String description) {
		this.type = type;
		label = description;
	}

	@Override
	public void setFilterConfig(VisualFilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	public EffectValueInfo() {
	}

	/**
	 * Copies every field from another instance and does nothing on null. The filter config ends up
	 * shared rather than duplicated, since only the reference returned by getFilterConfig is
	 * assigned.
	 */
	public void copyFrom(EffectValueInfo infoImp) {
		if (infoImp != null) {
			this.id = infoImp.getId();
			this.minValue = infoImp.getMinValue();
			this.enabled = infoImp.isEnabled();
			this.current = infoImp.getCurrent();
			this.filterConfig = infoImp.getFilterConfig();
			this.type = infoImp.getType();
			this.maxValue = infoImp.getMaxValue();
			defaultValue = infoImp.getDefaultValue();
			flagged = infoImp.isFlagged();

			label = infoImp.getLabel();
			offset = infoImp.getOffset();
		}
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public VisualFilterConfig getFilterConfig() {
		return filterConfig;
	}

	@Override
	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public int getCurrent() {
		return current;
	}

	@Override
	public void setCurrent(int current) {
		this.current = current;
	}

	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}
}
