/*
 * Adds to EffectConfig the numeric range, default value, offset, and the type with its description
 * label that an adjustable effect value exposes.
 */
package com.rd.veuisdk.utils;

public interface EffectValueConfig extends EffectConfig {
	/**
	 * 获取最大值
	 */
	public int getMaxValue();

	/**
	 * 获取最小值
	 */
	public int getMinValue();

	/**
	 * 设置最大值
	 */
	public void setMaxValue(int maxValue);

	/**
	 * 获取默认值
	 */
	public int getDefaultValue();

	/**
	 * 设置类型和描述
	 */
	public void setType(int type, String description);

	/**
	 * 获取类型
	 */
	public int getType();

	/**
	 * 获取偏移量
	 */
	public int getOffset();

	/**
	 * 设置最小值
	 */
	public void setMinValue(int minValue);

	/**
	 * 获取特效描述
	 */
	public String getLabel();

	/**
	 * 设置偏移量
	 */
	public void setOffset(int offset);
}
