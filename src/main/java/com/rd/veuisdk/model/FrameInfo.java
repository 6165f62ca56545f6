/*
 * Holds one keyframe: its time and the local path of its picture, both public and set directly.
 */
package com.rd.veuisdk.model;

/**
 * 关键帧的结构体对象，每个对象包括两个成员： time时间信息 pic本地图片实际路径
 */
public class FrameInfo {
	public int time;
	public String pic;

	@Override
	public String toString() {
		return "FrameInfo [time=" + time + ", pic=" + pic + "]";
	}
}
