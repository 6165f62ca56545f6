/*
 * A mutable holder of public per-frame rendering values, including a GL2Renderer.
 */
package com.rd.recorder;

class RecorderFrameInfo
{
	public float[] matrixValues;
	public int quality;
	public double ratio;// 比率
	public GL2Renderer renderer;
	public int[] dimensions;
	public int[] viewport;
    public int frameWidth;
}
