/*
 * Draws the current Drawee image as a centre-cropped circle, optionally with a circular overlay
 * and then either a progress drawable whose level advances each frame or a fixed icon on top. Each
 * onDraw turns the top-level drawable into a bitmap and calls updateShader, which rebuilds a
 * BitmapShader, the circle radius and the crop matrix, then invalidates. updateShader only sets
 * pendingUpdate until the constructor marks the view initialized, and does nothing without a
 * bitmap; the setImage overrides and size changes also go through it. The scale type is fixed to
 * CENTER_CROP.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import status.deovi.statusvideo.maker.R;


/*圆形图片动画*/
public class CircleAnimationView extends SimpleDraweeView {
    /**
     * The only scale type accepted; setScaleType throws for any other.
     */
    private static final ImageView.ScaleType FORCED_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private int borderWidth = 0;

    private Drawable iconDrawable;
    private Paint overlayPaint;
    private Drawable progressDrawable;

    private final RectF innerRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint shaderPaint = new Paint();
    private final Paint borderPaint = new Paint();

    private Bitmap bitmap;
    private BitmapShader shader;

    private float outerRadius;
    private float radius;
    private int bitmapHeight;
    private int bitmapWidth;

    private boolean initialized;
    private boolean pendingUpdate;

    /**
     * Border width and colour are fixed in the constructor; with width 0 the inner rectangle fills
     * the whole view.
     */
    private int borderColor = Color.BLACK;

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    private boolean showIcon;

    /**
     * 是否显示进度
     */
    private boolean progressing = false;
    /**
     * Raised by 100 on every draw while progress is shown; nothing here resets or wraps it.
     */
    private int progressLevel = 0;
    private int drawableWidth;
    private int drawableHeight;
    /**
     * 是否绘制遮罩
     */
    private boolean hasOverlay = false;

    /**
     * Runs the same setup as the attribute constructor, with no attributes.
     */
    public CircleAnimationView(Context context) {
        this(context, null);
    }

    public CircleAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Goes to the superclass directly because this class's setScaleType only validates and
        // never forwards.
        super.setScaleType(FORCED_SCALE_TYPE);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleAnimationView, defStyle, 0);

        this.borderWidth = 0;
        this.borderColor = Color.BLACK;
        // Only index 0 of the styled attributes is read, as the progress drawable.
        this.progressDrawable = a.getDrawable(0);

        a.recycle();

        // The R.dimen.dimen_40 size is both the size of bitmaps rendered from non-bitmap drawables
        // and the square in which the progress drawable and icon are placed.
        this.drawableWidth = (int) getResources().getDimension(R.dimen.dimen_40);
        this.drawableHeight = (int) getResources().getDimension(R.dimen.dimen_40);

        initialized = true;

        iconDrawable = getResources().getDrawable(R.drawable.effect_time_selected);

        // If updateShader ran before this point it only set pendingUpdate, so the deferred shader
        // build happens here.
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    /**
     * BitmapDrawables give their own bitmap; a ColorDrawable becomes a 1x1 bitmap; anything else
     * is drawn into a drawableWidth x drawableHeight bitmap, RGB_565 when opaque, else ARGB_8888.
     * Running out of memory yields null.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawableWidth, drawableHeight);
            drawable.draw(canvas);

            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Centre-crop scaling: e.g. a 200x100 bitmap in a 100x100 inner rect gives 200*100 > 100*100,
     * so scale = 100/100 = 1 and dx = (100 - 200) / 2 = -50, cropping the sides equally. The
     * offset is rounded and shifted by the border width.
     */
    private void updateMatrix() {
        float scale;
        float dx = 0.0F;
        float dy = 0.0F;
        matrix.set((Matrix) null);

        if (bitmapWidth * innerRect.height() > innerRect.width() * bitmapHeight) {
            scale = innerRect.height() / bitmapHeight;
            dx = (innerRect.width() - bitmapWidth * scale) * 0.5F;
        } else {
            scale = innerRect.width() / bitmapWidth;
            dy = (innerRect.height() - bitmapHeight * scale) * 0.5F;
        }

        matrix.setScale(scale, scale);
        matrix.postTranslate((int) (dx + 0.5F) + borderWidth, (int) (dy + 0.5F) + borderWidth);
        shader.setLocalMatrix(matrix);
    }

    private void updateShader() {
        // Before construction finishes fields such as innerRect may not be ready, so the rebuild
        // is only flagged.
        if (!initialized) {
            pendingUpdate = true;
        } else if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shaderPaint.setAntiAlias(true);
            shaderPaint.setShader(shader);

            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth((float) borderWidth);


            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();

            viewRect.set(0.0F, 0.0F, (float) getWidth(), (float) getHeight());
            outerRadius = Math.min((viewRect.height() - borderWidth) / 2.0F, (viewRect.width() - borderWidth) / 2.0F);
            innerRect.set((float) borderWidth, (float) borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
            // The circle radius is half the smaller side of the inner rectangle, so non-square
            // views draw the largest centred circle.
            radius = Math.min(innerRect.height() / 2.0F, innerRect.width() / 2.0F);

            updateMatrix();
            invalidate();
        }
    }

    @Override
    public ScaleType getScaleType() {
        return FORCED_SCALE_TYPE;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing at all is drawn when there is no top-level drawable.
        if (getTopLevelDrawable() != null) {
            int padding = 0;
            int margin = 0;
            // These place the icon at the bottom-right of the drawableWidth x drawableHeight
            // square: e.g. a 120-pixel square and a 48-pixel icon give a left edge of 72.
            int iv_Width = drawableWidth - iconDrawable.getIntrinsicWidth();
            int iv_Height = drawableHeight - iconDrawable.getIntrinsicHeight();
            bitmap = this.toBitmap(getTopLevelDrawable());


            if (this.bitmap != null) {
                // updateShader ends with invalidate, so while a bitmap is available each draw
                // requests another, which keeps the progress level advancing.
                this.updateShader();
            }

            canvas.drawCircle((float) (this.getWidth() / 2), (float) (this.getHeight() / 2), this.radius, this.shaderPaint);

            if (hasOverlay && overlayPaint != null) {
                canvas.drawCircle((float) (this.getWidth() / 2), (float) (this.getHeight() / 2), radius, overlayPaint);
            }
            if (progressing && progressDrawable != null) {
                // Centres the progress drawable within the square at the view's top-left corner.
                padding = (drawableWidth - progressDrawable.getIntrinsicWidth()) / 2; // 进度条居中显示
                margin = (drawableHeight - progressDrawable.getIntrinsicHeight()) / 2;
                progressDrawable.setBounds(padding, margin, padding + progressDrawable.getIntrinsicWidth(), margin + progressDrawable.getIntrinsicHeight());
                progressDrawable.draw(canvas);
                progressLevel += 100;
                progressDrawable.setLevel(progressLevel);
            } else if (this.isShowIcon()) { //仅在未显示进度时显示图标
                iconDrawable.setBounds(iv_Width, iv_Height, iv_Width + iconDrawable.getIntrinsicWidth(), iv_Height
                        + iconDrawable.getIntrinsicHeight());
                iconDrawable.draw(canvas);
            }
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the inner rectangle, radius and crop matrix, so the shader state is
        // rebuilt.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
        this.updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.bitmap = this.toBitmap(drawable);
        this.updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.bitmap = this.toBitmap(this.getDrawable());
        this.updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != FORCED_SCALE_TYPE) {
            // CENTER_CROP passes silently without any change; every other type throws.
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", new Object[]{scaleType}));
        }
    }
}
