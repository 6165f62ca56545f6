/*
 * A seek bar that draws everything itself: a rounded background track, an orange fill up to the
 * thumb, a thumb image, and above the thumb a bubble showing baseValue plus the progress. onDraw
 * does not call super, so the platform's own track and thumb are never painted. Every element is
 * placed from one x coordinate. That coordinate is the progress over max scaled across the width
 * minus a horizontal padding, then shifted right by half that padding.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.PaintUtils;

import status.deovi.statusvideo.maker.R;

public class ExtSeekBar extends SeekBar {

	private Drawable textBgDrawable;

	private Drawable thumb;

	private Paint textPaint = null;

	private int textBgWidth = 0;

	private int textBgHeight = 0;

	private int thumbWidth = 0;

	private int thumbHeight = 0;

	private int horizontalPadding = 0;

	/**
	 * Added to getProgress() for the label, so with the default 400 a progress of 25 is shown as
	 * 425.
	 */
	private int baseValue = 400;

	public void setBaseValue(int baseValue) {
		this.baseValue = baseValue;
	}

	private Paint progressPaint;

	private Paint backgroundPaint;

	public ExtSeekBar(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		int color = getResources().getColor(R.color.main_orange);
		textPaint.setColor(color);
		textPaint.setTextSize(CoreUtils.dpToPixel(14));
		textBgDrawable = getResources()
				.getDrawable(R.drawable.config_sbar_text_bg);
		thumb = getResources().getDrawable(R.drawable.config_sbar_thumb_p);
		textBgWidth = textBgDrawable.getIntrinsicWidth();
		textBgHeight = textBgDrawable.getIntrinsicHeight();
		thumbWidth = thumb.getIntrinsicWidth();
		thumbHeight = thumb.getIntrinsicHeight();
		horizontalPadding = CoreUtils.dpToPixel(40);

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(color);

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(getResources().getColor(
				R.color.config_titlebar_bg));
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		// Scales progress into the width less the 40 dp padding. For example, width 1000, padding
		// 120 and progress 50 of 100 give 440, and adding 60 gives x = 500. getMax() must not be
		// zero.
		int w = (getWidth() - horizontalPadding) * getProgress() / getMax();
		w = w + horizontalPadding / 2;

		// The label bubble is centred on x, with its top 10 px below the view's top.
		Rect textBgRect = new Rect(w - textBgWidth / 2, 10, w + textBgWidth / 2, 10 + textBgHeight);

		// The track sits 25 px below the bubble and is 10 px tall. The background spans the whole
		// padded width, while the fill stops at x.
		int thumbTop = textBgRect.bottom + 25;

		RectF pRect = new RectF(horizontalPadding / 2, thumbTop, w, thumbTop + 10);

		RectF bgRect = new RectF(horizontalPadding / 2, pRect.top, getWidth() - horizontalPadding / 2, pRect.bottom);

		canvas.drawRoundRect(bgRect, 5f, 5f, backgroundPaint);

		canvas.drawRoundRect(pRect, 5f, 5f, progressPaint);

		textBgDrawable.setBounds(textBgRect);

		textBgDrawable.draw(canvas);


		int centerY = (int) pRect.centerY();

		// The thumb is centred on x horizontally and on the track's middle vertically.
		Rect thumbRect = new Rect(w - thumbWidth / 2, centerY - thumbHeight / 2, w + thumbWidth / 2, centerY + thumbHeight / 2);



		thumb.setBounds(thumbRect);
		thumb.draw(canvas);
		String value = Integer.toString(baseValue + getProgress());

		int pmid = PaintUtils.getWidth(textPaint, value);

		// Shifting left by half the measured text width centres the label on x.
		int x = w - pmid / 2;


		int printHeight = PaintUtils.getHeight(textPaint)[1];
		// The baseline is the 10 px top offset, plus half the bubble height less 3 px, plus the
		// text height from PaintUtils.
		float y = 10 + (textBgHeight - 6) / 2 + printHeight;
		canvas.drawText(value, x, y, textPaint);
		canvas.drawText(value, x, y, textPaint);
	}

}
