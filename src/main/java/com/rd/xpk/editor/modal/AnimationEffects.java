/*
 * An animated media object of type 7 that keeps its state partly in Java fields and partly in
 * numbered native slots. Show and clip rectangles and time-based clip points live in fields until
 * applyOutputRectangle scales them and writes slots 14–17 and native arrays 0 and 1. Filter ids
 * are recorded in filterTypes, while their parameters build up as one byte blob in slot 201.
 * addFilterTypeFinished then copies the first recorded id into the low half of slot 4, so each
 * series of addFilterType calls must end with that call. Angles with their anchor point and the
 * animation type with its easing are packed into slots 22 and 13. The object round-trips through a
 * Parcel.
 */
package com.rd.xpk.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.effect.shader.ParcelWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * An M of type 7 whose show and clip rectangles are fractions of the output size. They
 * become pixel rectangles only in applyOutputRectangle.
 */
public class AnimationEffects extends M implements
		OutputRectangleTarget {
	public static final Parcelable.Creator<AnimationEffects> CREATOR = new Parcelable.Creator<AnimationEffects>() {

		@Override
		public AnimationEffects createFromParcel(Parcel source) {
			// The no-argument constructor runs first, and readFromParcel then restores every field
			// in the order writeToParcel wrote them.
			AnimationEffects dto = new AnimationEffects();
			dto.readFromParcel(source);
			return dto;
		}

		@Override
		public AnimationEffects[] newArray(int size) {
			return new AnimationEffects[size];
		}

	};
	private RectF showRectangleStart, showRectEnd, clipRectangleStart;
	private RectF clipShowRectangleEnd;
	/**
	 * Each point pairs a fractional clip rectangle with a time. They are pushed to native arrays 0
	 * and 1 on every applyOutputRectangle call.
	 */
	private List<VideoObject.ClipPoint> clipPoints = new ArrayList<>();
	private List<Integer> filterTypes = new ArrayList<>();
	/**
	 * True once onApply has succeeded. It is cleared when the output size changes from an earlier
	 * non-zero size, so onApply runs again.
	 */
	private boolean applied;
	private long defaultFlags = 2L;
	private int defaultVersion = 1;

	public AnimationEffects(int type) {
		this(type, 0, 0);
	}

	public AnimationEffects(int type, int start, int end) {
		this(type, 0, start, end);
	}

	/**
	 * @param type
	 * @param filterParam 滤镜参数
	 * @param timeStart
	 * @param timeEnd
	 */
	public AnimationEffects(int type, int filterParam, int timeStart,
							int timeEnd) {
		// Width and height start at 0, so the first applyOutputRectangle never counts as a size
		// change.
		this();

		setTimelineRange(timeStart, timeEnd);
		setWidth(0);
		setHeight(0);

		/**
		 * rotate
		 */
		setShowAngle(0, 0);

		// setFilterType resets slot 201 and filterTypes, so this object starts with exactly this
		// one filter.
		setFilterType(type, filterParam);
	}

	public AnimationEffects(int timelineTo, AnimationType type,
							int timelineStart, int timelineEnd) {
		this(timelineTo, type, timelineStart, timelineEnd, null, null);
	}

	public AnimationEffects(AnimationType animationType, int timeFrom,
							int timeTo) {
		this(0, animationType, timeFrom, timeTo, null, null);
	}

	public AnimationEffects(int timelineTo, AnimationType type,
							int timelineStart, int timelineEnd, RectF rangeStart, RectF rangeEnd) {
		this();
		// A zero duration here makes getIntrinsicDuration fall back to the timeline span.
		setIntrinsicDuration(timelineTo);
		setAnimationType(type);
		setShowRectangle(rangeStart, rangeEnd);
		setTimelineRange(timelineStart, timelineEnd);
		setAppliedByMainVideo(true);
		setShowAngle(0, 0);
	}

	public AnimationEffects(int filter, VisualM.FilterParams fp, int start, int end) {
		this();
		setTimelineRange(start, end);
		setWidth(0);
		setHeight(0);

		/**
		 * rotate
		 */
		setShowAngle(0, 0);

		setFilterType(filter, fp);
	}

	protected AnimationEffects(AnimationEffects mo) {
		super(mo);
	}

	protected AnimationEffects() {
		// Every constructor except the copy constructor reaches this one, so new objects start
		// with flag 512 cleared.
		setBlendEnabled(false);
	}

	private int writeFilterParams(int filterId, VisualM.FilterParams fp, ParcelWriter byParcel, boolean init) {
		if (!init) {
			// On a reset the id is not written into the blob, because addFilterTypeFinished puts
			// it into slot 4 instead. A negative id is written as 0, but the id returned, and
			// later recorded, is unchanged. For example, -3 writes 0 and returns -3.
			byParcel.writeInt(filterId < 0 ? 0 : filterId);
		}

		if (fp == null)
			fp = new VisualM.FilterParams();
		fp.writeToParcel(byParcel);
		return filterId;
	}

	private int storeFilterParams(int filterId, VisualM.FilterParams params, boolean init) {
		ParcelWriter byParcel = ParcelWriter.obtain();

		if (init) {
			//重置
			try {
				// If clearing slot 201 with null throws, an empty marshalled blob is stored
				// instead, and a fresh writer is obtained for the new entry.
				native_setData(201, null);
			} catch (Throwable e) {
				native_setData(201, byParcel.marshall());
				byParcel.release();
				byParcel = ParcelWriter.obtain();
			}
		} else {
			final byte[] data = native_getByteArray(201);
			// When appending, the existing blob is copied first, so slot 201 becomes the old bytes
			// followed by the new id and parameters.
			if (data != null && data.length > 0)
				byParcel.write(data, 0, data.length);
		}

		filterId = writeFilterParams(filterId, params, byParcel, init);

		native_setData(201, byParcel.marshall());
		byParcel.release();
		return filterId;
	}

	private void setClipPointData(Rect clipRect, int time) {
		long lClipRange = rectToLong(clipRect);
		// Index -1 appends. The packed rectangle goes to array 0 and its time to array 1, so both
		// arrays stay the same length and their entries pair up by index.
		native_setArrayData(0, -1, lClipRange);
		native_setArrayData(1, -1, time);
	}

	/**
	 * 清除裁切区域数据
	 */
	private boolean removeClipData() {
		// Array 1 is cleared only if clearing array 0 returned a non-negative value.
		boolean rem = native_removeArrayData(0) >= 0
				&& native_removeArrayData(1) >= 0;
		return rem;
	}

	/**
	 * 按时间添加裁切区域
	 *
	 * @param showRange 裁切区域
	 * @param time      时间
	 */
	public void addClipTime(RectF showRange, int time) {
		clipPoints.add(new VideoObject.ClipPoint(showRange, time));
	}

	public AnimationEffects addFilterType(int filterType_xx) {
		return addFilterType(filterType_xx, null);
	}

	public AnimationEffects addFilterType(int filterType_xx,
										  VisualM.FilterParams fp) {
		return addFilterType(filterType_xx, fp, false);
	}

	/**
	 * @param init true 时重置已有的滤镜参数
	 */
	public AnimationEffects addFilterType(int filterType_xx,
										  VisualM.FilterParams params, boolean init) {
		int type = storeFilterParams(filterType_xx, params, init);
		// A reset clears the recorded ids first. Every id is recorded in filterTypes in the order
		// its bytes are added to slot 201.
		if (init) {
			filterTypes.clear();
		}
		filterTypes.add(type);
		return this;
	}

	public AnimationEffects addFilterTypeFinished() {
		// Filter 65556 is appended only while native array 5 has entries. It is added when slot
		// 201 is empty, or when ids exist and the last one differs. It is added as a reset only
		// when no ids are recorded yet. With a non-empty blob and no recorded ids, nothing is
		// added.
		if (native_getArrayDataSize(5) > 0) {
			byte[] data = native_getByteArray(201);
			if (data == null || filterTypes.size() > 0
					&& filterTypes.get(filterTypes.size() - 1)
					!= 65556) {
				addFilterType(65556,
						null, filterTypes.size() == 0);
			}
		}

		// The high 32 bits of slot 4 are kept and the low 32 bits replaced by the first recorded
		// id, or 0 when there is none. For example, 0x0000000500000000 with a first id of 3
		// becomes 0x0000000500000003.
		long data = native_getLong(4) & 0xFFFFFFFF00000000L;
		data = data | (long) (filterTypes.size() > 0 ? filterTypes.get(0) : 0);
		native_setData(4, data);
		return this;
	}

	@Override
	public void applyOutputRectangle(int width, int height, EnhanceVideoEditor dto) {
		synchronized (AnimationEffects.this) {
			// The applied flag is cleared only when a dimension that was already non-zero changes.
			// Setting the first size does not clear it.
			if (width != getWidth() && getWidth() != 0
					|| height != getHeight() && getHeight() != 0) {
				applied = false;
			}
			setWidth(width);
			setHeight(height);

			if (showRectangleStart != null) {
				// Fractions are scaled to pixels and rounded. For example, (0.25, 0, 0.75, 1) on
				// 1280×720 becomes (320, 0, 960, 720). An empty result is widened to the whole
				// frame, and a missing rectangle writes 0 to the slot.
				final Rect showRange = new Rect(Math.round(showRectangleStart.left * width), Math.round(showRectangleStart.top * height),
						Math.round(showRectangleStart.right * width), Math.round(showRectangleStart.bottom * height));

				if (showRange.isEmpty()) {
					showRange.set(0, 0, width, height);
				}

				long lShowRange = rectToLong(showRange);
				native_setData(14, lShowRange);
			} else {
				//重置显示区域
				native_setData(14, 0);
			}

			if (showRectEnd != null) {
				final Rect showRange = new Rect(Math.round(showRectEnd.left * width), Math.round(showRectEnd.top * height),
						Math.round(showRectEnd.right * width), Math.round(showRectEnd.bottom * height));

				if (showRange.isEmpty()) {
					showRange.set(0, 0, width, height);
				}

				long lShowRange = rectToLong(showRange);
				native_setData(15, lShowRange);
			} else {
				//重置显示区域
				native_setData(15, 0);
			}


			if (clipRectangleStart != null) {
				final Rect showRange = new Rect(Math.round(this.clipRectangleStart.left * width), Math.round(this.clipRectangleStart.top * height),
						Math.round(this.clipRectangleStart.right * width), Math.round(this.clipRectangleStart.bottom * height));

				if (showRange.isEmpty()) {
					showRange.set(0, 0, width, height);
				}

				long lClipRange = rectToLong(showRange);
				native_setData(16, lClipRange);
			} else {
				native_setData(16, 0);
			}

			if (clipShowRectangleEnd != null) {
				final Rect showRange = new Rect(Math.round(clipShowRectangleEnd.left * width), Math.round(clipShowRectangleEnd.top * height),
						Math.round(clipShowRectangleEnd.right * width), Math.round(clipShowRectangleEnd.bottom * height));
				if (showRange.isEmpty()) {
					showRange.set(0, 0, width, height);
				}

				long lClipRange = rectToLong(showRange);
				native_setData(17, lClipRange);
			} else {
				native_setData(17, 0);
			}

			//add time rect
			removeClipData();

			for (int i = 0; i < clipPoints.size(); i++) {
				Rect range = new Rect();
				RectF showRange = clipPoints.get(i).rectClip;

				range.set(Math.round(showRange.left * width), Math.round(showRange.top * height),
						Math.round(showRange.right * width), Math.round(showRange.bottom * height));

				setClipPointData(range, clipPoints.get(i).clipTime);
			}

			if (!applied) {
				// onApply is retried on each call until it returns true. The base version returns
				// true at once.
				applied = onApply(dto);
			}
		}
	}

	@Override
	public M clone() {
		throw new RuntimeException("Not support!");
	}

	public AnimationType getAnimationType() {
		// The type ordinal sits in the low 16 bits of slot 13, while the easing stored by
		// setAnimationType lies in bits 32–47.
		return AnimationType.valueOf(native_getInteger(13) & 0x0000FFFF);
	}

	public int getClipListSize() {
		return clipPoints.size();
	}

	public RectF getClipRectangleStart() {
		return clipRectangleStart;
	}

	public RectF getClipShowRectangleEnd() {
		return clipShowRectangleEnd;
	}

	public VideoObject.ClipPoint getClipTime(int index) {
		return clipPoints.get(index);
	}

	@Override
	public long getExternalProperty(int idx) {
		// Indexes are shifted by one before reaching the superclass, so index 0 here is the
		// superclass's index 1. setExternalProperty shifts the same way.
		return super.getExternalProperty(idx + 1);
	}

	public int getFilterType() {
		// Reads back only the first filter id, the value addFilterTypeFinished wrote.
		return (int) (native_getLong(4)
				& 0x00000000FFFFFFFFL);
	}

	@Override
	public int getIntrinsicDuration() {
		int duration = super.getIntrinsicDuration();
		// For example, with a stored duration of 0 and a timeline from 1000 to 4000, the result is
		// 3000.
		return duration == 0 ? getTimelineTo() - getTimelineFrom() : duration;
	}

	@Override
	public int getMediaObjectType() {
		// Calling this also overwrites the id with the object's hash code.
		setId(hashCode());
		return 7;
	}

	/**
	 * @see #setShowAngle(int, int) {@link #setShowAngle(int, int, PointF)}
	 */
	public int getShowAngleEnd() {
		int angle = (int) (native_getLong(22)
				& 0x000000000000FFFF);
		// This undoes the encoding in setShowAngle. For example, a stored 65445 is above 32767, so
		// it returns 65445 − 65535 = −90.
		return angle > Short.MAX_VALUE ? (angle - 0xFFFF) : angle;
	}

	/**
	 * @see #setShowAngle(int, int) {@link #setShowAngle(int, int, PointF)}
	 */
	public int getShowAngleStart() {
		// The start angle is stored in bits 16–31, above the end angle.
		int angle = (int) ((native_getLong(22) >> 16)
				& 0x000000000000FFFF);
		return angle > Short.MAX_VALUE ? (angle - 0xFFFF) : angle;
	}

	public RectF getShowRectangleEnd() {
		return showRectEnd;
	}

	public RectF getShowRectangleStart() {
		return showRectangleStart;
	}

	public boolean isAppliedByMainVideo() {
		return existsFlag(2L);
	}

	public boolean onApply(EnhanceVideoEditor dto) {

		return true;
	}


	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		applied = in.readByte() == 1;
		if (in.readByte() == 1) {
			showRectangleStart = in.readParcelable(getClass()
					.getClassLoader());
		}

		if (in.readByte() == 1)
			showRectEnd = in.readParcelable(getClass()
					.getClassLoader());
		if (in.readByte() == 1) {
			clipRectangleStart = in.readParcelable(getClass()
					.getClassLoader());
		}

		if (in.readByte() == 1) {
			clipShowRectangleEnd = in.readParcelable(getClass()
					.getClassLoader());
		}

		Parcelable[] clipPointArr = in
				.readParcelableArray(getClass().getClassLoader());
		clipPoints = new ArrayList<>();
		for (int i = 0; clipPointArr != null && i < clipPointArr.length; i++) {
			clipPoints.add((VideoObject.ClipPoint) clipPointArr[i]);
		}
	}

	public void removeAllClipPoints() {
		clipPoints.clear();
	}

	/**
	 * 匀速
	 *
	 * @param animType
	 */
	public void setAnimationType(AnimationType animType) {
		setAnimationType(animType, Easing.LINER);
	}

	public void setAnimationType(AnimationType animType,
								 Easing easing) {
		// Only ordinals are stored, so reordering AnimationType or Easing changes what stored
		// values mean.
		long lAnimType = animType.ordinal();

		lAnimType |= (((long) easing.ordinal()) << 32) & 0xFFFF00000000L;

		native_setData(13, lAnimType);
	}

	public void setAppliedByMainVideo(boolean applyFilter) {
		if (applyFilter)
			appendFlag(2L);
		else
			removeFlag(2L);
	}

	public void setBlendEnabled(boolean enable) {
		if (enable)
			appendFlag(512L);
		else
			removeFlag(512L);
	}

	public AnimationEffects setClipRectangle(RectF rangeStart, RectF rangeUp) {
		// Copies are taken, so later edits to the caller's rectangles have no effect until these
		// setters are called again.
		this.clipRectangleStart = new RectF(rangeStart);
		this.clipShowRectangleEnd = new RectF(rangeUp);
		return this;
	}

	@Override
	public void setExternalProperty(int idx, long value) {
		super.setExternalProperty(idx + 1, value);
	}

	public AnimationEffects setFilterType(int filterType) {
		return setFilterType(filterType, null);
	}

	/**
	 * 将当前素材的所有滤镜都进行替换
	 */
	public void setFilterType(int filterType_xx, int filterParamId) {
		setFilterType(filterType_xx, new VisualM.FilterParams(filterParamId));
	}

	public AnimationEffects setFilterType(int filterType_xx,
										  VisualM.FilterParams filterParam) {
		addFilterType(filterType_xx, filterParam, true);
		addFilterTypeFinished();
		return this;
	}

	/**
	 * 设置显示区域的起止旋转角度
	 */
	public void setShowAngle(int angleStart, int angleUp) {
		setShowAngle(angleStart, angleUp, new PointF(0.5f, 0.5f));
	}

	public void setShowAngle(int angleStart, int angleUp, PointF pointF) {
		long lAngleValue = 0;
		// Negative angles are stored as 0xFFFF + angle. For example, −90 becomes 65445, which the
		// getters turn back into −90.
		angleUp = (angleUp < 0 ? 0xFFFF + angleUp : angleUp);
		angleStart = (angleStart < 0 ? 0xFFFF + angleStart : angleStart);

		lAngleValue |= angleUp | ((long) angleStart << 16);

		// The anchor goes in bits 32–63. A point inside [0,1]² is scaled by 10000, so (0.5, 0.5)
		// becomes 5000<<16 | 5000. A point with both coordinates in 0–4999 is stored as whole
		// numbers. Anything else falls back to 5000, 5000.
		int rangeValue = (pointF.x >= 0 && pointF.x <= 1) && (pointF.y >= 0 && pointF.y <= 1) ? ((int) (pointF.x * 10000)) << 16 | (int) (pointF.y * 10000) :
				(pointF.x >= 0 && pointF.x <= 4999) && (pointF.y >= 0 && pointF.y <= 4999) ? ((int) pointF.x) << 16 | ((int) pointF.y) :
						5000 << 16 | 5000;

		lAngleValue |= ((long) rangeValue) << 32;
		native_setData(22, lAngleValue);
	}


	@Override
	public void setShowRectangle(RectF showRangeStart, RectF showRectEnd) {
		this.showRectangleStart = new RectF(showRangeStart);
		this.showRectEnd = new RectF(showRectEnd);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The field order written here must match readFromParcel exactly. Each rectangle is
		// preceded by a presence byte, and the clip points come last as an array.
		dest.writeByte((byte) (applied ? 1 : 0));
		dest.writeByte((byte) (showRectangleStart != null ? 1 : 0));
		if (showRectangleStart != null)
			dest.writeParcelable(showRectangleStart, flags);
		dest.writeByte((byte) (showRectEnd != null ? 1 : 0));
		if (showRectEnd != null)
			dest.writeParcelable(showRectEnd, flags);
		dest.writeByte((byte) (clipRectangleStart != null ? 1 : 0));
		if (clipRectangleStart != null)
			dest.writeParcelable(clipRectangleStart, flags);
		dest.writeByte((byte) (clipShowRectangleEnd != null ? 1 : 0));
		if (clipShowRectangleEnd != null)
			dest.writeParcelable(clipShowRectangleEnd, flags);

		VideoObject.ClipPoint[] clipPointArr = new VideoObject.ClipPoint[clipPoints.size()];
		clipPoints.toArray(clipPointArr);
		dest.writeParcelableArray(clipPointArr, flags);
	}
}
