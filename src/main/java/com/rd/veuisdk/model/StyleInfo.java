/*
 * Holds one caption or sticker style: ids and paths, text layout inside the sprite area, stroke
 * and shadow settings, rotation, a center point, time spans and keyframes. Most fields are public
 * and written directly, while enabled and included are fixed at construction. updateInterval
 * derives the frame interval from the first two keyframes, so it must run after frameArray is
 * filled. Otherwise getFrameInterval keeps its previous value, 100 at start. isSpecialStyle needs
 * both the special type and at least two keyframes.
 */
package com.rd.veuisdk.model;

import android.graphics.RectF;
import android.util.SparseArray;

import com.rd.veuisdk.utils.StyleUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 字幕
 */
public class StyleInfo {
	/**
	 * 位置
	 */
	public int index = 0;
	public int pid = 0, type = 0, duration;
	public String code, caption, icon;
	public String localPath, filter, other;
	public long time = 0;

	public boolean lashen = false, onlyOne = false, shadow = false,
			downloaded = false;
	public int strokeColor = 0, strokeWidth = 0;
	public double left, top, bottom, right;
	public RectF rectF;
	private boolean enabled = true;
	private boolean included = false;
	private int frameInterval = 100;
	private String hint = "";
	public float rotateAngle = 0f;
	public ArrayList<TimeSpan> timeArrays = new ArrayList<TimeSpan>();

	/**
	 * SparseArray keeps keys in ascending order, so valueAt(0) and valueAt(1) are the two lowest
	 * keys, which updateInterval relies on.
	 */
	public SparseArray<FrameInfo> frameArray = new SparseArray<>();
	/**
	 * Default bounds, 0.1 to 0.99 on each axis, until setBoundsRect swaps in another object.
	 */
	private RectF boundsRect = new RectF(0.1f, 0.1f, 0.99f, 0.99f);
	/**
	 * Default text rectangle, 0.01 to 0.99; setTextInfo keeps the current one when given null.
	 */
	private RectF textRectF = new RectF(0.01f, 0.01f, 0.99f, 0.99f);
	public double x = 0, y = 0, width, height;

	/**
	 * 中心点位置相对于精灵区域的坐标百分比
	 */
	public float[] centerXY = new float[] { 0.5f, 0.5f };
	public StyleUtils.StyleType style = StyleUtils.StyleType.sub;

	public RectF getTextRectF() {
		return textRectF;
	}

	/**
	 * Needs the special type and at least two keyframes, the same count updateInterval needs to
	 * derive an interval.
	 */
	public boolean isSpecialStyle() {
		return style == StyleUtils.StyleType.special && frameArray != null
				&& frameArray.size() >= 2;
	}

	public StyleInfo(boolean included, boolean enabled) {
		this.enabled = enabled;
		this.included = included;
	}

	public float displayFactor = 1;
	/**
	 * 文字在精灵区域内的坐标， 精灵区域的左上为为（0，0，）
	 */
	public int textLeft, textTop, textWidth, textHeight, textRight,textBottom;

	public RectF getBoundsRect() {
		return boundsRect;
	}

	public void setBoundsRect(RectF boundsRect) {
		this.boundsRect = boundsRect;
	}

	public String fontName;

	/**
	 * Hint and default color are always replaced; textRect replaces the current rectangle only
	 * when non-null.
	 */
	public void setTextInfo(String hint, int defaultColor, RectF textRect) {
		this.hint = hint;
		textDefaultColor = defaultColor;
		if (textRect != null) {
			textRectF = textRect;
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getHint() {
		return hint;
	}

	public int getFrameInterval() {
		return frameInterval;
	}

	/**
	 * Stays -1 until setTextInfo supplies a color.
	 */
	private int textDefaultColor = -1;
	/**
	 * Takes the time gap between the two lowest-keyed frames; e.g. frames at times 0 and 40 give
	 * 40. A null array or fewer than two frames falls back to 100.
	 */
	public void updateInterval() {
		frameInterval = frameArray != null && frameArray.size() >= 2 ? frameArray
				.valueAt(1).time - frameArray.valueAt(0).time : 100;
	}

	public int getTextDefaultColor() {
		return textDefaultColor;
	}

	public boolean isIncluded() {
		return included;
	}

	@Override
	public String toString() {
		return "StyleInfo{" + "index=" + index + ", code='" + code + '\''
				+ ", caption='" + caption + '\'' + ", mlocalpath='" + localPath
				+ '\'' + ", nTime=" + time + ", isdownloaded=" + downloaded
				+ ", left=" + left + ", top=" + top + ", right=" + right
				+ ", buttom=" + bottom + ", pid=" + pid + ", type=" + type
				+ ", filter=" + filter + ", lashen=" + lashen + ", onlyone="
				+ onlyOne + ", shadow=" + shadow + ", disf=" + displayFactor
				+ ", x=" + x + ", y=" + y + ", w=" + width + ", h=" + height
				+ ", rotateAngle=" + rotateAngle + ", du=" + duration
				+ ", tLeft=" + textLeft + ", tTop=" + textTop + ", tWidth="
				+ textWidth + ", tHeight=" + textHeight + ", tRight="
				+ textRight + ", tButtom=" + textBottom + ", tFont='"
				+ fontName + '\'' + ", frameArray=" + frameArray
				+ ", timeArrays=" + timeArrays + ", strokeColor=" + strokeColor
				+ ", strokeWidth=" + strokeWidth + ", hint='" + hint + '\''
				+ ", textDefaultColor=" + textDefaultColor + ", mTextRectF="
				+ textRectF + ", centerxy=" + Arrays.toString(centerXY)
				+ ", st=" + style + '}';
	}
}
