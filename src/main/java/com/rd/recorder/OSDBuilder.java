/*
 * Places an overlay view supplied by a subclass onto a camera view and draws that overlay into a
 * bitmap. attach wraps the subclass's view in a RotateRelativeLayout and adds it to a
 * CameraCoderBaseView, sized either by gravity or by fractional rectangles. updateForOrientation
 * lays the wrapper out again for a rotation angle: 0 and 180 are upright, 90 is one side, and any
 * other angle is the other side. The fractions, parent sizes and offsets that layout stores are
 * shared state. captureOsd later reads them to size the output bitmap and to fill a caller's
 * percentRect with the overlay's position.
 */
package com.rd.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rd.lib.ui.RotateRelativeLayout;

/**
 * Subclasses supply the OSD view. This class places it on a CameraCoderBaseView inside a
 * RotateRelativeLayout, either by gravity or by a fractional rect, and renders it into a bitmap of
 * at most 480 px per side.
 */
public abstract class OSDBuilder
{
    /**
     * Upper limit for either side of the captured bitmap; captureOsd shrinks larger sizes and
     * keeps the aspect ratio.
     */
    private final int maxBitmapSize = 480;
    /**
     * Reused by captureOsd while the requested size stays the same, and recycled when the size
     * changes or in removeOsdView with a Runnable, so callers must not keep an earlier returned
     * bitmap past those points.
     */
    private Bitmap cacheBitmap;
    private CameraCoderBaseView mainChar;
    private Context context;
    private Handler handler;
    /**
     * Used only when customRectMode is false, as FrameLayout gravity and in positionRect.
     */
    private int gravity = Gravity.BOTTOM | Gravity.LEFT;
    /**
     * Origin and size of the host view at the last layout; they start at 1 so the fraction
     * arithmetic has a nonzero divisor before attach runs.
     */
    private int baseX = 1;
    private int baseY = 1;
    private int baseHeight = 1;
    private int baseWidth = 1;
    private boolean scaleMode = true;
    /**
     * Fractional rect loaded when the layout is horizontal (isHor true, or rotation 0/180 in
     * updateForOrientation); defaultRect is loaded otherwise.
     */
    private RectF customRect = new RectF(0.25f, 0.4f, 0.75f, 0.6f);
    private RectF defaultRect = new RectF(0.4f, 0.25f, 0.6f, 0.75f);
    private int visibility = View.VISIBLE;
    /**
     * Posted 150 ms after each orientation update and cancelled before each new one; it only makes
     * the rotate layout visible, if one exists.
     */
    private Runnable hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (rotateLayout != null)
                rotateLayout.setVisibility(View.VISIBLE);
        }
    };
    private RotateRelativeLayout rotateLayout;
    /**
     * Edges of the overlay as fractions of the host size, set by loadFractions and, in gravity
     * mode, measured back by scheduleFractionUpdate.
     */
    private float topFraction = 0.9f;
    private float leftFraction = 0.1f;
    private float rightFraction = 1f;
    private float bottomFraction = 1f;
    /**
     * Overlay offset as a fraction of the host size; captureOsd multiplies it by video or bitmap
     * dimensions to find the overlay's position.
     */
    private float offsetXFraction = 0;
    private float offsetYFraction = 0;
    /**
     * Host size used as a divisor in captureOsd; starting at 1 avoids integer division by zero
     * when capture happens before attach.
     */
    private int parentHeight = 1;
    private int parentWidth = 1;
    private boolean customRectMode = false;
    private final String tag = "OSDBuilder";

    public OSDBuilder(Context context)
    {
        this.context = context;
        // Bound to the main looper, so work posted through postOnMain and postDelayedOnce runs on
        // the UI thread whichever thread built this object.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public Context getContext()
    {
        return this.context;
    }

    /**
     * 获取实际渲染的OSD区域所占的百分比
     *
     * @return the rendered OSD bitmap, or null if the view has no size yet
     */
    public Bitmap captureOsd(View view, int previewWidth, int previewHeight, int videoWidth, int videoHeight, boolean isHor,
            int bitmapWidth, int bitmapHeight, RectF percentRect)
    {
        // A view that has not been laid out yet cannot be captured, so null is returned instead of
        // a zero-sized bitmap.
        int w = view.getWidth();
        int h = view.getHeight();
        if (w <= 0 || h <= 0)
            return null;
        int newOsdWidth;
        int newOsdHeight;
        int dpi = 320;
        // Chooses the capture size: by density for gravity layout, proportional to the bitmap for
        // custom rects, or proportional to the video when scale mode is off.
        if (this.scaleMode)
        {
            if (!customRectMode)
            {
                // Known preview resolutions map to fixed densities, so a view laid out at screen
                // density is scaled to the density of the preview; see scaleDimension.
                dpi = getDpiForResolution(previewWidth, previewHeight);
                newOsdWidth = scaleDimension(w, dpi);
                newOsdHeight = scaleDimension(h, dpi);
            } else
            {
                // The view takes the same share of the bitmap as it does of the host; isHor swaps
                // bitmap width and height. Example: bitmap 720 wide, not horizontal, parentWidth
                // 1080, view width 540 gives 720*540/1080 = 360.
                int posTransX = isHor ? bitmapHeight : bitmapWidth;
                int posTransY = isHor ? bitmapWidth : bitmapHeight;
                newOsdWidth = posTransX * w / parentWidth;
                newOsdHeight = posTransY * h / parentHeight;
            }
        } else
        {
            int posTransX = isHor ? videoHeight : videoWidth;
            int posTransY = isHor ? videoWidth : videoHeight;
            newOsdWidth = posTransX * w / parentWidth;
            newOsdHeight = posTransY * h / parentHeight;
        }

        float ratio;
        // Example: 900x300 gives ratio 3, so the width becomes 480 and the height 480/3 = 160.
        if (newOsdWidth > maxBitmapSize || newOsdHeight > maxBitmapSize)
        {
            ratio = (newOsdWidth + 0.0f) / (newOsdHeight + 0.0f);
            if (newOsdWidth > newOsdHeight)
            {
                newOsdWidth = maxBitmapSize;
                newOsdHeight = (int) (maxBitmapSize / ratio);
            } else
            {
                newOsdHeight = maxBitmapSize;
                newOsdWidth = (int) (maxBitmapSize * ratio);
            }
        }

        // A new bitmap is allocated only when the size differs from the cached one.
        if (cacheBitmap != null)
        {
            if (newOsdWidth != cacheBitmap.getWidth() || newOsdHeight != cacheBitmap.getHeight())
            {
                cacheBitmap.recycle();
                cacheBitmap = Bitmap.createBitmap(newOsdWidth, newOsdHeight, Config.ARGB_8888);
            }
        } else
            cacheBitmap = Bitmap.createBitmap(newOsdWidth, newOsdHeight, Config.ARGB_8888);
        Canvas canvas = new Canvas(cacheBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));// 过滤

        // Denominators for percentRect, swapped for horizontal layout like the other dimensions.
        final int bitmapWithForPercent = isHor ? bitmapHeight : bitmapWidth;
        final int bitmapHeightForPercent = isHor ? bitmapWidth : bitmapHeight;

        // percentRect is an output parameter and must not be null; each branch fills it with the
        // overlay's left, top, right and bottom as fractions of the bitmap.
        if (!scaleMode)
        {
            // Without scale mode the offset is measured in video pixels but expressed as a
            // fraction of the bitmap size.
            int offsetX, offsetY;
            if (isHor)
            {
                offsetX = (int) (videoHeight * this.offsetXFraction);
                offsetY = (int) (videoWidth * this.offsetYFraction);
            } else
            {
                offsetX = (int) (videoWidth * this.offsetXFraction);
                offsetY = (int) (videoHeight * this.offsetYFraction);
            }
            float newLeft = offsetX / (bitmapWithForPercent + 0.f);
            float newTop = offsetY / (bitmapHeightForPercent + 0.f);
            percentRect.set(newLeft, newTop, newLeft + newOsdWidth / (bitmapWithForPercent + 0.f), newTop
                    + newOsdHeight / (bitmapHeightForPercent + 0.f));
            // Scales the view's own w x h drawing to exactly the capture size.
            canvas.scale((float) (newOsdWidth / (w + 0.0)), (float) (newOsdHeight / (h + 0.0)));
        } else
        {
            if (customRectMode)
            {
                int offsetX, offsetY, marginTopToWallPaperTop = 0;
                if (isHor)
                {
                    offsetX = (int) (bitmapHeight * this.offsetXFraction);
                    offsetY = (int) (bitmapWidth * this.offsetYFraction);
                } else
                {
                    offsetX = (int) (bitmapWidth * this.offsetXFraction);
                    offsetY = (int) (bitmapHeight * this.offsetYFraction);
                }
                float ratioX = (newOsdWidth + 0.f) / (w + 0.f);
                float ratioY = (newOsdHeight + 0.f) / (h + 0.f);
                // Preview aspect ratio, used only when the bitmap is square.
                float screenRatio = previewWidth / (previewHeight + 0.f);
                float heightForPercent = bitmapHeightForPercent;
                // Example: preview 1280x720 with a 720x720 bitmap gives heightForPercent 1280 and
                // a top margin of (1280-720)/2 = 280.
                if (bitmapHeight == bitmapWidth)
                {
                    // square wallpaper: stretch to the preview ratio and center vertically
                    heightForPercent = screenRatio * bitmapWidth;
                    marginTopToWallPaperTop = (int) ((heightForPercent - bitmapWidth) / 2.f);
                }

                float newLeft = offsetX / (bitmapWithForPercent + 0.f);
                float newTop = (marginTopToWallPaperTop + offsetY) / (heightForPercent + 0.f);

                percentRect.set(newLeft, newTop, newLeft + newOsdWidth / (bitmapWithForPercent + 0.f), newTop + newOsdHeight
                        / (heightForPercent + 0.f));

                canvas.scale(ratioX, ratioY);
            } else
            {
                // positionRect moves this rect to the gravity-derived origin; only its left and
                // top are read afterwards.
                Rect rect = new Rect(0, 0, previewWidth, previewHeight);
                positionRect(rect, newOsdWidth, newOsdHeight, view);
                // Scales drawing by target dpi over the bitmap's density, which matches the size
                // chosen through scaleDimension.
                float a = (dpi + 0.f) / cacheBitmap.getDensity();
                canvas.scale(a, a);
                float newLeft = rect.left / (bitmapWithForPercent + 0.f);
                float newTop = rect.top / (bitmapHeightForPercent + 0.f);
                percentRect.set(newLeft, newTop, newLeft + newOsdWidth / (bitmapWithForPercent + 0.f), newTop
                        + newOsdHeight / (bitmapHeightForPercent + 0.f));
            }
        }

        // Clears leftover pixels from a reused bitmap before the view draws over them.
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        view.draw(canvas);
        canvas.save();
        return cacheBitmap;
    }

    /**
     * Returns the density at which the overlay should be rendered for a preview size; any size
     * outside the listed pairs falls back to the device density, which makes scaleDimension leave
     * sizes unchanged.
     */
    private int getDpiForResolution(int wid, int hgt)
    {
        if (wid == 1920 && hgt == 1080)
        {
            return 480;
        } else if (wid == 1080 && hgt == 1920)
        {
            return 480;
        } else if ((wid == 1280 && hgt == 720) || (wid == 720 && hgt == 1280))
        {
            return 320;
        } else if ((wid == 640 && hgt == 480) || (wid == 480 && hgt == 640))
        {
            return 240;
        } else
        {
            return context.getResources().getDisplayMetrics().densityDpi;
        }
    }

    /**
     * Converts a pixel size from device density to targetDpi with rounding, then pads it to the
     * next multiple of 4.
     */
    private int scaleDimension(int targetDim, int targetDpi)
    {
        int currentDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (currentDpi != 0 && targetDpi != 0 && currentDpi != targetDpi)
        {
            targetDim = ((targetDim * targetDpi) + (currentDpi >> 1)) / currentDpi;
            // A value that is already a multiple of 4 still gets 4 added. Example: 300 px at 320
            // dpi to 480 dpi gives (144000+160)/320 = 450, then 450+2 = 452.
            return targetDim + (4 - (targetDim % 4));
        }
        return targetDim;
    }

    /**
     * Computes the overlay's top-left inside rect in place; in gravity mode rect keeps its size
     * and only its origin moves.
     */
    private void positionRect(Rect rect, int contentWidth, int contentHeight, View osdView)
    {
        int height = rect.height();
        int width = rect.width();
        if (customRectMode)
        {
            int rectX = (int) (height * leftFraction);
            int rectY = (int) (width * topFraction);
            int areaWidth = contentWidth;
            int areaHeight = contentHeight;
            rect.set(rectX, rectY, areaWidth + rectX, areaHeight + rectY);
        } else
        {
            // offsets are moved onto even values according to the gravity
            int left, top;
            // Centering rounds up to an even value and adds 2 when already even: l = 491 gives
            // 492, and l = 490 also gives 492.
            if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL)
            {
                int l = (height - contentWidth) / 2;
                left = l + (2 - l % 2);
            } else left = 0;
            // LEFT is tested after centering, so it overrides CENTER_HORIZONTAL when both bits are
            // set; RIGHT is tested last and overrides both.
            if ((gravity & Gravity.LEFT) == Gravity.LEFT)
            {
                left = 0;
            }
            if ((gravity & Gravity.RIGHT) == Gravity.RIGHT)
            {
                // Right alignment keeps a 4 px inset and then steps down to an even value: l = 977
                // gives 976, and l = 976 gives 974.
                int l = height - contentWidth - 4;
                left = l - (2 - l % 2);
            }

            if ((gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL)
            {
                int t = (width - contentHeight) / 2;
                top = t + (2 - t % 2);
            } else top = 0;
            // Vertical flags follow the same order as the horizontal ones: centering, then TOP,
            // then BOTTOM winning last.
            if ((gravity & Gravity.TOP) == Gravity.TOP)
            {
                top = 0;
            }
            if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM)
            {
                int t = width - contentHeight - 4;
                top = t - (2 - t % 2);
            }
            rect.offsetTo(left, top);
        }
    }

    /**
     * Builds a new rotate layout holding the subclass's OSD view and adds it to mainView. It
     * returns that view, or null when the subclass supplies none.
     */
    public View attach(CameraCoderBaseView mainView, boolean isHor, int rotateAngel)
    {
        mainChar = mainView;
        CameraCoderBaseView mf = this.mainChar;
        // Cancels the pending visibility runnable of any previous layout so it cannot act after
        // this attach.
        if (rotateLayout != null)
            rotateLayout.removeCallbacks(hideRunnable);
        final View osdView = getOSDView(getContext());
        if (osdView == null)
            return null;
        // Fractions must be loaded before the layout params below are computed from them.
        loadFractions(isHor);
        rotateLayout = new RotateRelativeLayout(mf.getContext());
        // Captures the host geometry that the margins and the later fraction and capture
        // arithmetic are measured against.
        baseX = Math.abs(mf.getLeft());
        baseY = Math.abs(mf.getTop());
        parentWidth = mf.getWidth();
        parentHeight = mf.getHeight();
        baseWidth = parentWidth;
        baseHeight = parentHeight;

        if (customRectMode)
            rotateLayout.addView(osdView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        else
            rotateLayout.addView(osdView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams flp;
        // Upright angles are laid out here; any other angle adds the layout invisible and lets
        // updateForOrientation size it for the rotation.
        if (rotateAngel == 0 || rotateAngel == 180)
        {
            int osdWidth = (int) (baseWidth * leftFraction);
            int osdHeight = (int) (baseHeight * topFraction);
            int osdRight = (int) (baseWidth * rightFraction);
            int osdBottom = (int) (baseHeight * bottomFraction);
            // In custom mode the size comes from the fractional rect: width (right-left)*baseWidth
            // and height (bottom-top)*baseHeight.
            if (customRectMode)
                flp = new FrameLayout.LayoutParams(osdRight - osdWidth, osdBottom - osdHeight);
            else
            {
                flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                flp.gravity = gravity;
                // Gravity mode cannot know the wrapped size yet, so the resulting edge fractions
                // are measured after layout.
                scheduleFractionUpdate(osdView);
            }
            if (isHor)
            {
                flp.leftMargin = customRectMode ? osdWidth : baseX;
                flp.rightMargin = baseX;
                flp.topMargin = customRectMode ? osdHeight : baseY;
                flp.bottomMargin = baseY;
            } else
            {
                flp.leftMargin = customRectMode ? osdWidth : baseX;
                flp.rightMargin = baseX;
                flp.topMargin = customRectMode ? osdHeight : baseY;
                flp.bottomMargin = baseY;
            }
            if (customRectMode)
            {
                // In custom mode the offsets end up equal to leftFraction and topFraction, which
                // captureOsd then reads.
                offsetXFraction = flp.leftMargin / (parentWidth + .0f);
                offsetYFraction = flp.topMargin / (parentHeight + .0f);
                offsetXFraction = leftFraction;
                offsetYFraction = topFraction;
            }

            mf.addView(rotateLayout, flp);
        } else
        {
            rotateLayout.setVisibility(View.INVISIBLE);
            mf.addView(rotateLayout);
            updateForOrientation(rotateAngel, osdView);
        }
        return osdView;
    }

    /**
     * Re-lays out the existing rotate layout for a rotation angle. It hides the layout, recomputes
     * margins from the fractions and host size, shows it again, applies the stored visibility and
     * posts hideRunnable after 150 ms.
     */
    public void updateForOrientation(int video_screen_rotation, View osdView)
    {
        if (rotateLayout != null)
        {
            rotateLayout.removeCallbacks(hideRunnable);
            rotateLayout.setVisibility(View.GONE);
            rotateLayout.setOrientation(video_screen_rotation);
            if (rotateLayout != null)
            {
                // The horizontal rect (customRect) serves upright angles and the vertical rect
                // (defaultRect) serves the rest.
                if (video_screen_rotation == 0 || video_screen_rotation == 180)
                    loadFractions(true);
                else
                    loadFractions(false);
                if (video_screen_rotation == 0 || video_screen_rotation == 180)
                {
                    // osdView's parent is the rotate layout and its grandparent is the host, so
                    // this requires that osdView was attached through attach to a FrameLayout
                    // host.
                    FrameLayout mf = (FrameLayout) osdView.getParent()
                            .getParent();
                    baseX = Math.abs(mf.getLeft());
                    baseY = Math.abs(mf.getTop());
                    parentWidth = mf.getWidth();
                    parentHeight = mf.getHeight();
                    baseWidth = parentWidth;
                    baseHeight = parentHeight;
                    int osdWidth, osdHeight, osdRight, osdBottom;
                    // At 180 the rect is mirrored. Example: left 0.1 and right 0.4 on a 1000 px
                    // width place the overlay from 600 to 900.
                    if (video_screen_rotation == 180)
                    {
                        osdWidth = (int) (baseWidth * (1 - rightFraction));
                        osdHeight = (int) (baseHeight * (1 - bottomFraction));
                        osdRight = (int) (baseWidth * (1 - leftFraction));
                        osdBottom = (int) (baseHeight * (1 - topFraction));
                    } else
                    {
                        osdWidth = (int) (baseWidth * leftFraction);
                        osdHeight = (int) (baseHeight * topFraction);
                        osdRight = (int) (baseWidth * rightFraction);
                        osdBottom = (int) (baseHeight * bottomFraction);
                    }

                    FrameLayout.LayoutParams flp;
                    if (customRectMode)
                    {
                        flp = new FrameLayout.LayoutParams(osdRight - osdWidth, osdBottom - osdHeight);
                    } else
                    {
                        flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        flp.gravity = gravity;
                        // Only the upright path re-measures the fractions in gravity mode; the
                        // rotated path keeps the earlier values.
                        scheduleFractionUpdate(osdView);
                    }
                    flp.leftMargin = customRectMode ? osdWidth : baseX;
                    flp.rightMargin = baseX;
                    flp.topMargin = customRectMode ? osdHeight : baseY;
                    flp.bottomMargin = baseY;
                    if (customRectMode)
                    {
                        offsetXFraction = flp.leftMargin / (parentWidth + .0f);
                        offsetYFraction = flp.topMargin / (parentHeight + .0f);
                    }

                    rotateLayout.setLayoutParams(flp);

                    if (rotateLayout.getVisibility() != View.VISIBLE)
                        rotateLayout.setVisibility(View.VISIBLE);
                } else
                {
                    FrameLayout mf = (FrameLayout) osdView.getParent()
                            .getParent();
                    // width and height are swapped for a rotated layout
                    parentHeight = mf.getWidth();
                    parentWidth = mf.getHeight();
                    baseX = Math.abs(mf.getLeft());
                    baseY = Math.abs(mf.getTop());
                    baseHeight = parentHeight;
                    baseWidth = parentWidth;
                    int osdWidth, osdHeight, osdRight, osdBottom;
                    // At 90 the horizontal span comes from top/bottom and the vertical span from
                    // the mirrored right/left. At other angles the horizontal span is the mirrored
                    // bottom/top and the vertical span is left/right.
                    if (video_screen_rotation == 90)
                    {
                        osdWidth = (int) (baseHeight * topFraction);
                        osdHeight = (int) (baseWidth * (1 - rightFraction));
                        osdRight = (int) (baseHeight * bottomFraction);
                        osdBottom = (int) (baseWidth * (1 - leftFraction));
                    } else
                    {
                        osdWidth = (int) (baseHeight * (1 - bottomFraction));
                        osdHeight = (int) (baseWidth * leftFraction);
                        osdRight = (int) (baseHeight * (1 - topFraction));
                        osdBottom = (int) (baseWidth * rightFraction);
                    }

                    FrameLayout.LayoutParams flp;
                    if (customRectMode)
                    {
                        flp = new FrameLayout.LayoutParams(osdRight - osdWidth, osdBottom - osdHeight);
                    } else
                    {
                        flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        flp.gravity = gravity;
                    }
                    //保持mainchar原始位置
                    flp.leftMargin = customRectMode ? osdWidth : baseX;
                    flp.rightMargin = baseX;
                    flp.topMargin = customRectMode ? osdHeight : baseY;
                    flp.bottomMargin = baseY;
                    if (customRectMode)
                    {
                        offsetXFraction = leftFraction;
                        offsetYFraction = topFraction;
                    }

                    rotateLayout.setLayoutParams(flp);

                    if (rotateLayout.getVisibility() != View.VISIBLE)
                        rotateLayout.setVisibility(View.VISIBLE);
                }
                applyVisibility(osdView);
            }
            // Posted last so it runs after the layout pass triggered above.
            rotateLayout.postDelayed(hideRunnable, 150);
        }
    }

    /**
     * Applies the level stored by setOSDVisible, so it carries over every re-layout.
     */
    private void applyVisibility(View osdView)
    {
        if (osdView != null && osdView.getVisibility() != visibility)
            osdView.setVisibility(visibility);
    }

    public void refreshOsdView(View osdview)
    {
        onRefreshOSDView(osdview);
    }

    /**
     * After 500 ms, when layout should have run, converts the view's measured bounds back into
     * fractions of the host. Example: left 100 with baseX 0 and baseWidth 1000 gives 0.1.
     */
    private void scheduleFractionUpdate(final View osdView)
    {
        osdView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                leftFraction = (float) ((osdView.getLeft() - baseX + 0.0) / (baseWidth + 0.0));
                topFraction = (float) ((osdView.getTop() - baseY + 0.0) / (baseHeight + 0.0));
                rightFraction = (float) ((osdView.getRight() - baseX + 0.0) / (baseWidth + 0.0));
                bottomFraction = (float) ((osdView.getBottom() - baseY + 0.0) / (baseHeight + 0.0));
            }
        }, 500);
    }

    public abstract void cleanUp();

    public abstract View getOSDView(Context context);

    public abstract void onRefreshOSDView(final View osdView);

    /**
     * Removes the layout only when the view exists and both the host and the layout are visible;
     * otherwise the layout stays in place. Exceptions are printed and swallowed.
     */
    public void removeOsdView(View osdView, FrameLayout mf)
    {
        try
        {
            if (osdView != null && mf.getVisibility() == View.VISIBLE && rotateLayout != null && rotateLayout.getVisibility() == View.VISIBLE)
                mf.removeView(rotateLayout);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Cancels the caller's pending runnable and the visibility runnable, detaches the layout and
     * releases the cached bitmap, so the next captureOsd allocates a new one.
     */
    public void removeOsdView(View osdView, FrameLayout frameLayout, Runnable clickRunnable)
    {
        handler.removeCallbacks(clickRunnable);
        if (rotateLayout != null)
            rotateLayout.removeCallbacks(hideRunnable);
        this.removeOsdView(osdView, frameLayout);
        if (cacheBitmap != null)
        {
            if (!cacheBitmap.isRecycled())
                cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    /**
     * Re-lays out for the host's current userRotation; nothing happens until attach has set
     * mainChar.
     */
    public void updateOsd(View osdView, boolean isHor)
    {
        if (rotateLayout != null)
            rotateLayout.removeCallbacks(hideRunnable);
        if (osdView != null && mainChar != null)
            updateForOrientation(mainChar.userRotation, osdView);
    }

    /**
     * INVISIBLE keeps the view's layout space while it is hidden during an orientation change.
     */
    public void onOriChange(View osdView)
    {
        if (osdView != null)
            osdView.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches back to gravity placement; the change applies at the next attach or orientation
     * update.
     */
    @Deprecated
    public void setOSDGravity(int gravity)
    {
        this.gravity = gravity;
        customRectMode = false;
    }

    /**
     * Copies the horizontal or vertical rect into the edge fractions, clamping each edge to [0,
     * 1], so -0.2 becomes 0. When the chosen rect is null, it uses 0.5, 0.5, 1, 1.
     */
    private void loadFractions(boolean isHor)
    {
        RectF rectF = null;
        if (isHor && this.customRect != null)
        {
            rectF = customRect;
        } else if (!isHor && this.defaultRect != null)
        {
            rectF = defaultRect;
        }
        if (rectF != null)
        {
            leftFraction = Math.max(0, Math.min(1, rectF.left));
            topFraction = Math.max(0, Math.min(1, rectF.top));
            rightFraction = Math.max(0, Math.min(1, rectF.right));
            bottomFraction = Math.max(0, Math.min(1, rectF.bottom));
        } else
        {
            leftFraction = .5f;
            topFraction = .5f;
            rightFraction = 1f;
            bottomFraction = 1f;
        }
    }

    /**
     * The first rect is used for horizontal layout and the second for vertical. Custom mode is
     * switched on and the overlay is re-laid out at once if attach has already run.
     */
    public void setOSDRect(RectF rightRect, RectF bottomRect)
    {
        this.customRect = rightRect;
        this.defaultRect = bottomRect;
        loadFractions(true);
        customRectMode = true;
        if (this.mainChar != null)
            updateOsd(mainChar.osdView, mainChar.isRotated());
    }

    /**
     * True sizes captures by density or by bitmap; false sizes them and their offsets by video
     * dimensions.
     */
    public void setScaleMode(boolean fitWallpaper)
    {
        this.scaleMode = fitWallpaper;
    }

    /**
     * Stores the visibility for later re-layouts and applies it now to the host's OSD view if
     * there is one.
     */
    public void setOSDVisible(int visibility)
    {
        this.visibility = visibility;
        if (mainChar != null && mainChar.osdView != null && mainChar.osdView.getVisibility() != this.visibility)
        {
            mainChar.osdView.setVisibility(this.visibility);
        }
    }

    /**
     * Removes any queued copy of the same runnable first, so at most one copy of it is pending on
     * the handler. Returns false without posting when osdView is null.
     */
    public boolean postDelayedOnce(View osdView, final Runnable runnable, long delayMillis)
    {
        if (osdView == null)
        {
            return false;
        } else
        {
            handler.removeCallbacks(runnable);
            return handler.postDelayed(runnable, delayMillis);
        }
    }

    private void cancelCallbacks(Runnable canceled)
    {
        handler.removeCallbacks(canceled);
        if (rotateLayout != null)
            rotateLayout.removeCallbacks(hideRunnable);
    }

    /**
     * Drops queued copies of the runnable and the pending visibility runnable before posting, so
     * the runnable runs once on the main thread.
     */
    public void postOnMain(Runnable runnable)
    {
        cancelCallbacks(runnable);
        handler.post(runnable);
    }
}
