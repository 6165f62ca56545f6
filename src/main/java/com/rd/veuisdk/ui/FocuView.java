/*
 * A focus indicator drawn as two concentric stroked circles, shown centred on a given point inside
 * a FrameLayout, which fades out on its own. show places the view through its margins, fades it in
 * and reschedules hideRunnable for 800 ms later. hide cancels that pending call and hides at once.
 * hideIfVisible acts only while the view is visible, so repeated hides run the fade-out once.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.rd.lib.utils.CoreUtils;

import status.deovi.statusvideo.maker.R;

class FocuView extends View {

	private int x, y;

	private int size = 25;

	private Paint paint = new Paint();

	private Runnable hideRunnable = new Runnable() {
		
		@Override
		public void run() {
			hideIfVisible();
		}
	};

	private boolean shown = false;

	public FocuView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		paint.setColor(getResources().getColor(R.color.transparent_white));
		size = CoreUtils.dpToPixel(35);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}

	private void hideIfVisible() {
		if (getVisibility() == VISIBLE) {
			setVisibility(GONE);
			startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.alpha_out));
		}
	}

	public void hide() {
		removeCallbacks(hideRunnable);
		hideIfVisible();
	}

	public void show(int x, int y) {
		this.x = x;
		this.y = y;
		// The margins centre the square on (x, y). For example, a size of 105 px at (300, 400)
		// gives margins of 248 and 348.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
		lp.leftMargin = x - size / 2;
		lp.topMargin = y - size / 2;
		lp.rightMargin = 0;
		lp.bottomMargin = 0;
		setLayoutParams(lp);
		startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.alpha_in));
		setVisibility(VISIBLE);
		// Cancelling the pending hide first keeps the indicator up for 800 ms after the latest
		// show.
		removeCallbacks(hideRunnable);
		postDelayed(hideRunnable, 800);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The outer radius subtracts the stroke width so the 2 px stroke stays inside the view;
		// the inner circle has a fixed 15 px radius.
		canvas.drawCircle(cx, cy, size / 2f - paint.getStrokeWidth(), paint);
		canvas.drawCircle(cx, cy, 15f, paint);
	}

}
