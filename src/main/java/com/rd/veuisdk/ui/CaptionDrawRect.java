/*
 * Draws the editing frame of a caption as a red quadrilateral through four caller-supplied points,
 * with effect, rotate and delete icons centred on corners 1, 2 and 3, and turns touches into
 * listener callbacks. A press records whether it hit a button or the frame's interior; moves
 * inside the frame report drag points, moves that began on the rotate icon report scale and angle
 * around the frame centre, and release fires delete or cycles the effect icon. Button hit
 * rectangles are refreshed only in onDraw, so they follow the points as of the last draw. While
 * the frame is not enabled, a release is reported as a tap.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import status.deovi.statusvideo.maker.R;

/**
 * 字幕编辑区域
 */
public class CaptionDrawRect extends View {
    private final String tag = "CaptionDrawRect";
    /**
     * True when the current press started inside the quadrilateral; it gives dragging priority
     * over rotating.
     */
    private boolean insideRegion = false;
    /**
     * Previous touch position; every move measures from it and then overwrites it, so reported
     * changes are per event, not per gesture.
     */
    private PointF lastPoint = new PointF(0, 0);
    private List<PointF> points;
    private Paint paint;
    private Bitmap effectBitmap = null;
    private RectF effectRect;
    private boolean rotateTouched = false;
    private RectF rotateRect;
    private boolean deleteTouched = false;
    private boolean enabled = false;
    private PointF center;
    private Bitmap deleteBitmap = null;
    private RectF deleteRect;
    private boolean effectTouched = false;
    private Bitmap rotateBitmap = null;
    private boolean pending;
    /**
     * Starts at 1 to match the mid icon that loadBitmaps loads; each effect tap moves it 1 -> 2 ->
     * 0 -> 1.
     */
    private int effectIndex = 1;
    private OnTransformListener transformListener;
    private OnTapListener tapListener;
    private OnActionListener actionListener;

    public CaptionDrawRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        center = new PointF();
        rotateRect = new RectF();
        deleteRect = new RectF();
        effectRect = new RectF();
        paint = new Paint();
        pending = false;
    }

    /**
     * 获取绘制区域四个点的坐标
     */
    public List<PointF> getPoints() {
        return points;
    }

    /**
     * 设置移动和相对中心点角度变换监听
     *
     * @param transformListener
     */
    public void setOnTransformListener(OnTransformListener transformListener) {
        this.transformListener = transformListener;
    }

    /**
     * 设置点击处理
     *
     * @param tapListener 如果当前区域被激活，则不调用
     */
    public void setOnTapListener(OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * 设置字幕操作监听
     *
     * @param actionListener
     */
    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 设置绘制区域四个点的坐标，左上角开始，顺时针顺序点，不需执行repaint。
     *
     * @param points
     */
    public void setPoints(List<PointF> points) {
        // Only the reference is stored; onDraw and onTouchEvent read indices 0 to 3, so the list
        // needs at least four points.
        this.points = points;
        invalidate();
    }

    /**
     * 设置当前控件是否处于激活状态
     *
     * @param value
     */
    public void setEnabledFlag(boolean value) {
        // Redraws only on an actual change, because the frame and icons are drawn only while
        // enabled.
        if (enabled != value) {
            enabled = value;
            invalidate();
        }
    }

    /**
     * 载入按钮图片
     */
    public void loadBitmaps() {
        // Until this runs no icons are drawn and the hit rectangles stay empty, so no button can
        // be pressed.
        rotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_controller_n);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_delete_n);
        effectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_mid_n);
        setVisibility(VISIBLE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (enabled) {
            if (points != null) {
                paint.setColor(Color.RED);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(4);
                paint.setStyle(Paint.Style.STROKE);

                // Edges run 0-1-2-3-0, closing the quadrilateral in the order the points were
                // given.
                canvas.drawLine(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y, paint);
                canvas.drawLine(points.get(1).x, points.get(1).y, points.get(2).x, points.get(2).y, paint);
                canvas.drawLine(points.get(2).x, points.get(2).y, points.get(3).x, points.get(3).y, paint);
                canvas.drawLine(points.get(3).x, points.get(3).y, points.get(0).x, points.get(0).y, paint);

                if (effectBitmap != null) {
                    PointF pointF = points.get(1);
                    // Centres the icon on the corner and records the same square as the hit area
                    // used by onTouchEvent.
                    canvas.drawBitmap(effectBitmap, pointF.x - effectBitmap.getHeight() / 2, pointF.y - effectBitmap.getWidth() / 2, paint);
                    effectRect.set(pointF.x - effectBitmap.getWidth() / 2, pointF.y - effectBitmap.getHeight() / 2,
                            pointF.x - effectBitmap.getWidth() / 2 + effectBitmap.getWidth(), pointF.y - effectBitmap.getWidth() / 2 + effectBitmap.getHeight());
                }

                if (deleteBitmap != null) {
                    PointF pointF = points.get(3);
                    canvas.drawBitmap(deleteBitmap, pointF.x - deleteBitmap.getHeight() / 2, pointF.y - deleteBitmap.getWidth() / 2, paint);
                    deleteRect.set(pointF.x - deleteBitmap.getWidth() / 2, pointF.y - deleteBitmap.getHeight() / 2,
                            pointF.x - deleteBitmap.getWidth() / 2 + deleteBitmap.getWidth(), pointF.y - deleteBitmap.getWidth() / 2 + deleteBitmap.getHeight());
                }

                if (rotateBitmap != null) {
                    PointF p = points.get(2);
                    canvas.drawBitmap(rotateBitmap, p.x - rotateBitmap.getHeight() / 2, p.y - rotateBitmap.getWidth() / 2, paint);
                    rotateRect.set(p.x - rotateBitmap.getWidth() / 2, p.y - rotateBitmap.getHeight() / 2,
                            p.x - rotateBitmap.getWidth() / 2 + rotateBitmap.getWidth(), p.y - rotateBitmap.getWidth() / 2 + rotateBitmap.getHeight());
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        // With no frame points the view does not handle the gesture itself.
        if (points == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (enabled) {
                    deleteTouched = deleteRect.contains(touchX, touchY);
                    effectTouched = effectRect.contains(touchX, touchY);
                    // A press on delete or effect returns before the rotate and interior tests, so
                    // those flags keep their values from the last release.
                    if (deleteTouched || effectTouched) {
                        return true;
                    }
                    rotateTouched = rotateRect.contains(touchX, touchY);
                    RectF rf = new RectF();
                    Path path = new Path();
                    path.moveTo(points.get(0).x, points.get(0).y);
                    path.lineTo(points.get(1).x, points.get(1).y);
                    path.lineTo(points.get(2).x, points.get(2).y);
                    path.lineTo(points.get(3).x, points.get(3).y);
                    path.close();
                    path.computeBounds(rf, true);
                    Region rg = new Region();
                    // Region.setPath needs a clip region; the path's bounding box is used so the
                    // region is exactly the quadrilateral, tested with integer coordinates.
                    rg.setPath(path, new Region((int) rf.left, (int) rf.top, (int) rf.right, (int) rf.bottom));
                    insideRegion = rg.contains((int) touchX, (int) touchY);
                    lastPoint.set(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (enabled) {
                    if (deleteTouched) {
                        return true;
                    }
                    // The centre is the midpoint of the diagonal from corner 0 to corner 2.
                    center.set((points.get(2).x + points.get(0).x) / 2, (points.get(2).y + points.get(0).y) / 2);
                    if (insideRegion) {
                        if (transformListener != null) {
                            transformListener.onTransform(lastPoint, new PointF(touchX, touchY));
                        }
                    } else if (rotateTouched) {
                        // scale is the relative change in distance from the centre: moving from
                        // 100 to 120 pixels away gives 0.2, not 1.2.
                        double diff1 = Math.sqrt(Math.pow(lastPoint.x - center.x, 2) + Math.pow(lastPoint.y - center.y, 2));
                        double diff2 = Math.sqrt(Math.pow(touchX - center.x, 2) + Math.pow(touchY - center.y, 2));
                        float scale = (float) ((diff2 - diff1) / diff1);
                        // Angle change in radians between the last and current touch around the
                        // centre; e.g. moving from directly right of the centre to directly below
                        // gives pi/2, i.e. 90 degrees, passed on as -90.
                        float offset = (float) (Math.atan2(touchY - center.y, touchX - center.x) - Math.atan2(lastPoint.y - center.y, lastPoint.x - center.x));
                        float degree = (float) ((offset * 180) / Math.PI);

                        if (transformListener != null) {
                            transformListener.onTransform(scale, -degree);
                        }
                    }

                    lastPoint.set(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // When not enabled the release becomes a tap and the press flags are left
                // untouched.
                if (!enabled && tapListener != null) {
                    tapListener.onTap(touchX, touchY);
                    return true;
                }
                rotateTouched = false;
                insideRegion = false;
                if (deleteTouched) {
                    if (actionListener != null) {
                        actionListener.onDelete();
                    }
                    deleteTouched = false;
                }
                if (effectTouched) {
                    if (actionListener != null) {
                        // The index and icon change only when an action listener is set; the flag
                        // is cleared either way.
                        effectIndex++;
                        if (effectIndex > 2) {
                            effectIndex = 0;
                        }
                        Resources resources;
                        int resId;
                        if (effectIndex == 0) {
                            resources = getResources();
                            resId = R.drawable.subtitle_effect_left_n;
                        } else if (effectIndex == 1) {
                            resources = getResources();
                            resId = R.drawable.subtitle_effect_mid_n;
                        } else {
                            resources = getResources();
                            resId = R.drawable.subtitle_effect_right_n;
                        }
                        effectBitmap = BitmapFactory.decodeResource(resources, resId);
                        invalidate();
                        actionListener.onEffectChanged(effectIndex);
                    }
                    effectTouched = false;
                }
                break;
        }

        // Every action with points set is consumed, so this view keeps receiving the rest of the
        // gesture.
        return true;
    }

    /**
     * 清空资源
     */
    public void release() {
        // Hides the view and recycles the icons; onDraw skips null icons, and loadBitmaps must run
        // again before the buttons reappear.
        setVisibility(GONE);
        if (deleteBitmap != null) {
            deleteBitmap.recycle();
            deleteBitmap = null;
        }
        if (rotateBitmap != null) {
            rotateBitmap.recycle();
            rotateBitmap = null;
        }
        if (effectBitmap != null) {
            effectBitmap.recycle();
            effectBitmap = null;
        }
    }

    /**
     * 移动、缩放和旋转时处理
     */
    public interface OnTransformListener {
        /**
         * 移动时处理
         *
         * @param lastPoint
         * @param currentPoint
         */
        void onTransform(PointF lastPoint, PointF currentPoint);

        /**
         * 缩放比例和相对中心旋转的角度
         *
         * @param scale
         * @param degree
         */
        void onTransform(float scale, float degree);
    }

    /**
     * 当点击{@link com.rd.veuisdk.ui.CaptionDrawRect}
     */
    public interface OnTapListener {
        /**
         * 点击时处理
         *
         * @param x
         * @param y
         */

        void onTap(float x, float y);
    }

    /**
     * onEffectChanged receives 0, 1 or 2, matching the subtitle_effect_left_n,
     * subtitle_effect_mid_n and subtitle_effect_right_n icons shown; onDelete fires on release
     * after a press on the delete icon.
     */
    public interface OnActionListener {

        void onEffectChanged(int effectIndex);

        /**
         * 删除按扭处理
         */
        void onDelete();
    }
}
