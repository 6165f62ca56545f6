/*
 * Builds keyframe lists of AnimationObject for a picture placed at rectF over a clip of the given
 * duration, chosen by an integer mode. Modes 1 to 8 each build a start keyframe at time 0, a
 * middle one at duration/2 and an end one at duration. Each of those branches appends only the
 * first two; the end keyframe is appended after the branch chain. Modes 100, 101 and 102, and any
 * other value, return their own list directly. scaleRect is the only helper, shrinking a rectangle
 * about its center for the zoom-style modes.
 */
package com.rd.veuisdk.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.rd.vecore.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

public class AnimHandler {
	String tag = "AnimHanlder";

	/**
	 * Returns a new rectangle scaled by scale about the center of rectF, so the center stays put.
	 * For example, a 0,0,1,1 rect at scale 0.01 maps to about 0.495,0.495,0.505,0.505. A negative
	 * scale returns an unscaled copy, and rectF itself is never modified.
	 */
	private RectF scaleRect(RectF rectF, float scale) {
		if (scale < 0) {
			return new RectF(rectF);
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale, rectF.centerX(), rectF.centerY());

		RectF endRectF = new RectF();
		matrix.mapRect(endRectF, rectF);
		return endRectF;
	}

	/**
	 * 设置 动画参数
	 * 
	 * @param mode
	 *            动画模式
	 * @param rectF
	 *            图片位置
	 * @param duration
	 *            当前时长
	 */
	public List<AnimationObject> createAnimations(int mode, RectF rectF,
			float duration) {
		List<AnimationObject> animationObjects = new ArrayList<AnimationObject>();
		AnimationObject object;
		// The start keyframe sits one rect height below the target and the middle keyframe reaches
		// the target at half duration. The third keyframe, appended after the chain, goes to the
		// lowered rect shifted by 0.5, 0.2.
		if (mode == 1) {// 从下方移入再移出
			object = new AnimationObject(0);
			RectF rectFrom = new RectF(rectF);
			rectFrom.offset(0, rectFrom.height());
			object.setAlpha(1f);
			object.setRectPosition(rectFrom);
			animationObjects.add(object);
			object = new AnimationObject(duration / 2);
			object.setRectPosition(rectF);
			object.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
			object.setAlpha(0.5f);
			animationObjects.add(object);
			object = new AnimationObject(duration);
			rectFrom = new RectF(rectFrom);
			object.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
			rectFrom.offset(0.5f, 0.2f);
			object.setRectPosition(rectFrom);
			object.setAlpha(0.9f);
		
		} else if (mode == 2) {// 缩放
			object = new AnimationObject(0);
			// Starts from the target shrunk to 1% about its center, grows to full size at half
			// duration and shrinks back to the 1% rect by the end.
			RectF rectFrom = scaleRect(rectF, 0.01f);

			object.setAlpha(0.2f);
			object.setRectPosition(rectFrom);
			animationObjects.add(object);

			object = new AnimationObject(duration / 2);
			object.setRectPosition(new RectF(rectF));
			object.setAlpha(0.9f);
			animationObjects.add(object);

			object = new AnimationObject(duration);
			object.setRectPosition(new RectF(rectFrom));
			object.setAlpha(0.3f);

		} else if (mode == 3) {// 从左侧缩放移入，向右侧移出
			object = new AnimationObject(0);
			RectF rectFrom = new RectF(rectF);
			object.setAlpha(0.25f);
			// Shifts one width left, then shrinks to 1% about that shifted center; the end
			// keyframe mirrors this one width to the right at 10%.
			rectFrom.offset(-rectFrom.width(), 0);
			object.setRectPosition(scaleRect(rectFrom, 0.01f));
			animationObjects.add(object);

			object = new AnimationObject(duration / 2);
			object.setAlpha(0.5f);
			object.setRectPosition(new RectF(rectF));
			animationObjects.add(object);

			object = new AnimationObject(duration);
			rectFrom = new RectF(rectF);
			rectFrom.offset(rectFrom.width(), 0);
			object.setRectPosition(scaleRect(rectFrom, 0.1f));
		} else if (mode == 4) {// 旋转动画
			// Only this first keyframe sets a rect; the later two change rotation from 0 to 180
			// and back to 0.
			object = new AnimationObject(0);
			object.setRotate(0);
			RectF rectFrom = new RectF(rectF);
			object.setRectPosition(rectFrom);
			animationObjects.add(object);
			object = new AnimationObject(duration / 2);
			object.setRotate(180);
			animationObjects.add(object);

			object = new AnimationObject(duration);
			object.setRotate(0);
		} else if (mode == 6) {// 淡入淡出
			object = new AnimationObject(0);
			object.setAlpha(0);
			animationObjects.add(object);
			object = new AnimationObject(duration / 2);
			object.setAlpha(1);
			animationObjects.add(object);

			object = new AnimationObject(duration);
			object.setAlpha(0);
		} else if (mode == 7) {// 右侧偏移并旋转45度
			// Built with the no-argument constructor, so setAtTime(0) supplies the start time that
			// the other branches pass to the constructor.
			object = new AnimationObject();
			object.setAtTime(0);
			object.setRotate(45);
			RectF rectFrom = new RectF(rectF);
			rectFrom.offset(rectFrom.width(), 0);
			object.setRectPosition(new RectF(rectFrom));
			animationObjects.add(object);
			object = new AnimationObject(duration / 2);
			object.setRotate(45);
			animationObjects.add(object);
			object = new AnimationObject(duration);
			object.setRectPosition(new RectF(rectFrom));
			object.setRotate(45);
		} 
		else if (mode == 8) {// 从右侧移入再移出
			object = new AnimationObject(0);
			RectF rectFrom = new RectF(rectF);
			rectFrom.offset(rectFrom.width(), 0);
			object.setRectPosition(rectFrom);
			animationObjects.add(object);
			object = new AnimationObject(duration / 2);
			object.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
			object.setRectPosition(rectF);
			animationObjects.add(object);
			object = new AnimationObject(duration);
			object.setRectPosition(new RectF(rectFrom));
			object.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
		} else if (mode == 5) {// 旋转加缩放
			object = new AnimationObject(0);
			object.setRotate(0);
			// Starts at 10% size and spins three full turns by half duration under ACCELERATE. It
			// then returns to 0 degrees and the 10% rect under DECELERATE.
			RectF rectFrom = scaleRect(rectF, 0.1f);
			object.setRectPosition(rectFrom);
			animationObjects.add(object);

			object = new AnimationObject(duration / 2);
			object.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
			object.setRotate(360 * 3);
			animationObjects.add(object);

			object = new AnimationObject(duration);
			object.setRectPosition(new RectF(rectFrom));
			object.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
			object.setRotate(0);
		}
		else if (mode == 100) {// 使用预设的动画列表
			// Returns the BuiltinAnimation list as is; rectF and duration are not used.
			List<AnimationObject> temp = (new BuiltinAnimation())
					.getAnimationObjects();
			return temp;
		} else if (mode == 101) {// 按帧生成的路径动画
			// One keyframe every 1/15 s, and count truncates duration divided by that step. For
			// count 30, half is 15, the alpha step is 1/15 and rotation advances 1800/30 = 60
			// degrees per frame. A duration under 1/15 s gives count 0, and the integer division
			// for rotate then throws ArithmeticException.
			float itemDu = 1 / 15f;
			int count = (int) (duration / itemDu);
			float moveX = 0.5f / count;
			int half = count / 2;
			float alpha = 1f / half;
			int rotate = 360 * 5 / count;
			for (int i = 0; i < count; i++) {
				AnimationObject obj;
				obj = new AnimationObject(i * itemDu);
				PointF from = new PointF(moveX * i, 0);
				PointF to = new PointF(1, 0);
				PointF pointTa = new PointF(moveX * i, 0.5f);
				PointF pointTb = new PointF(0.8f, 1 - moveX * i);
				float value;

				// Alpha rises by one step per frame up to 1 at i == half. After that it restarts
				// from 1.5 minus one step and falls; with half 15, i = 16 gives about 1.43.
				if (i > half) {
					value = 1.5f - (i - half) * alpha;
				} else {
					value = alpha * i;
				}
				obj.setAlpha(value);
				obj.setRotate(rotate * i);
				obj.setShowPointFs(from, to, pointTa, pointTb);
				animationObjects.add(obj);
			}
			return animationObjects;
		} else if (mode == 102) {// 按帧生成的路径动画
			float itemDu = 1 / 15f;
			int count = (int) (duration / itemDu);
			float moveX = 0.5f / count;
			int half = count / 2;
			float alpha = 1f / half;
			int rotate = 360 * 5 / count;
			for (int i = 0; i < count; i++) {
				AnimationObject obj;
				obj = new AnimationObject(i * itemDu);
				float value;
				if (i > half) {
					value = 1.5f - (i - half) * alpha;
				} else {
					value = alpha * i;
				}
				// Same timing, alpha and rotation as mode 101; only the four path points differ,
				// with the start x still advancing by moveX per frame.
				PointF from = new PointF(i * moveX, 0.5f);
				PointF to = new PointF(1, 0.6f);
				PointF pointTa = new PointF(i * moveX, 0.98f);
				PointF pointTb = new PointF(0.90f, 0.85f);
				obj.setAlpha(value);
				obj.setRotate(rotate * i);
				obj.setShowPointFs(from, to, pointTa, pointTb);
				animationObjects.add(obj);
			}
			return animationObjects;
		} else {
			// Fallback for any other mode: two keyframes at 0 and duration/3, with alpha 0.1 then
			// 0.4. Rotation is 30 then 146, since 350/3 truncates to 116. Each is placed as a 0.2
			// by 0.2 rect at a random origin in [0, 1).
			float du = duration / 3f;
			int size = 2;
			AnimationObject anim;
			for (int i = 0; i < size; i++) {
				anim = new AnimationObject(i * du);
				anim.setAlpha(0.1f + i * 0.3f);
				anim.setRotate(30 + 350 * i / 3);
				float x = (float) Math.random();
				float y = (float) Math.random();
				anim.setRectPosition(new RectF(x, y, x + 0.2f, y + 0.2f));
				animationObjects.add(anim);
			}
			return animationObjects;
		}
		// Appends the end keyframe built by modes 1 to 8; the branches that return early never
		// reach this line.
		animationObjects.add(object);
		return animationObjects;
	}
}
