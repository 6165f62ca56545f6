/*
 * Draws a pie-style progress indicator: a white circle outline and a green sector that grows
 * clockwise from the top in proportion to progress out of a fixed max of 100.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBarView extends View {
    private int max = 100;//最大值
    private int progress = 1;//当前值
    private Paint progressPaint = null;//圆环画笔
    private Paint backgroundPaint = null;//背景画笔
    private Paint borderPaint = null;//边线画笔

    public CircleProgressBarView(Context context, AttributeSet attr) {
        super(context, attr);
        progressPaint = new Paint();
        backgroundPaint = new Paint();
        borderPaint = new Paint();
        //设置圆环属性
        progressPaint.setAntiAlias(true);//抗锯齿
        progressPaint.setColor(Color.GREEN);//颜色
        progressPaint.setStyle(Paint.Style.FILL);//填充
        //设置背景属性
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.TRANSPARENT);//透明色
        backgroundPaint.setStyle(Paint.Style.FILL);
        //设置边框属性
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);//白色
        borderPaint.setStyle(Paint.Style.STROKE);//描边
        borderPaint.setStrokeWidth(2);//边框宽度
    }

    public void setProgress(int progress) {
        // Values below 1 are ignored and the previous progress stays; there is no upper clamp.
        if (progress >= 1) {
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The outline radius is width/2 - 2 so the 2-pixel stroke stays inside the view, and the
        // sector area is inset 5 pixels. The angle is 360 * progress / max in integer math:
        // progress 25 gives 90 degrees, drawn clockwise from 270, the top.
        super.onDraw(canvas);
        //抗锯齿和位图过滤
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //绘制边框
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 2, borderPaint);

        //圆环进度转换为角度[X/360=progess/max]
        int angle = 360 * progress / max;
        //创建扇形区域
        RectF roundRectF = new RectF(5, 5, getWidth() - 5, getHeight() - 5);
        //绘制整个圆形背景[设置为透明色]
        canvas.drawArc(roundRectF, 270, 360, true, backgroundPaint);
        //绘制圆环[绘制完成后会遮住上面背景的圆形]
        canvas.drawArc(roundRectF, 270, angle, true, progressPaint);
    }
}
