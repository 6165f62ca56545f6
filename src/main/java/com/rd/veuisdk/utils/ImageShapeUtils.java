/*
 * Turns drawables into bitmaps and draws bitmaps as circles or rounded rectangles on a canvas the
 * caller supplies. Both drawing methods fill their shape through shaderPaint, which scales the
 * bitmap to cover the target box, centres it and crops what overflows; a border stroke is drawn
 * afterwards. Nothing here recycles the bitmaps passed in.
 */
package com.rd.veuisdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to a circle or a rounded square, with a border.
 */
public class ImageShapeUtils {
    /**
     * Shape value of drawShapedBitmap that draws a circle; any other value draws a (rounded)
     * rectangle.
     */
    public static final int SHAPE_CIRCLE = 1;

    /**
     * A new bitmap holding the drawable at its intrinsic size (1 x 1 when it has none); the
     * caller may recycle it.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap src = ((BitmapDrawable) drawable).getBitmap();
            // Even a bitmap drawable is copied, so recycling the result never touches the
            // drawable's own bitmap.
            return src.copy(Bitmap.Config.ARGB_8888, false);
        }
        // Drawables with no intrinsic size report -1, for example colour drawables, and are drawn
        // at 1 x 1.
        int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap scaled to cover width x height, clipped to the shape, then the border.
     */
    public static void drawShapedBitmap(Canvas canvas, int width, int height, Bitmap bitmap, int borderWidth,
                                        int borderColor, int shape, int cornerRadius) {
        // Insets the shape by half the border width, because a stroke is centred on its path. For
        // a 100 x 100 box with border 4, the rect runs from 2 to 98, so the stroke stays inside
        // the box.
        RectF bounds = new RectF(borderWidth / 2f, borderWidth / 2f, width - borderWidth / 2f, height - borderWidth / 2f);
        // A circle uses half the shorter side, so 100 x 60 gives 30, which draws a pill shape on a
        // box that is not square. Any other shape uses cornerRadius as given, and 0 gives square
        // corners.
        float radius = shape == SHAPE_CIRCLE ? Math.min(width, height) / 2f : cornerRadius;
        // The shader is sized to the full width x height rather than the inset rect, so the
        // picture also runs under the border.
        Paint paint = shaderPaint(bitmap, width, height);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            canvas.drawRoundRect(bounds, radius, radius, border);
        }
    }

    /**
     * A filled background circle of the given radius, the bitmap in it at percent of the inner
     * size, and a border drawn only when checked.
     */
    public static void drawRoundBitmap(Canvas canvas, int width, int height, Bitmap bitmap, int radius, int borderWidth,
                                       int backgroundColor, int borderColor, boolean checked, int percent) {
        float cx = width / 2f, cy = height / 2f;
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(backgroundColor);
        canvas.drawCircle(cx, cy, radius, background);
        // The picture circle is the part inside the border, scaled by percent. With radius 50,
        // border 4 and percent 80, inner is 36.8 and size is 73.
        float inner = (radius - borderWidth) * percent / 100f;
        int size = Math.max(1, (int) (inner * 2));
        canvas.save();
        // The shader's box starts at the canvas origin, so the canvas is moved to the inner
        // circle's top-left to line the picture up with it.
        canvas.translate(cx - inner, cy - inner);
        canvas.drawCircle(inner, inner, inner, shaderPaint(bitmap, size, size));
        canvas.restore();
        if (checked && borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // The stroke is centred at radius - borderWidth / 2, so its outer edge meets the edge
            // of the background circle.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, border);
        }
    }

    private static Paint shaderPaint(Bitmap bitmap, int width, int height) {
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Taking the larger ratio makes the bitmap cover the box. A 200 x 100 bitmap in a 50 x 50
        // box scales by max(0.25, 0.5) = 0.5 to 100 x 50.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap, cropping both sides evenly. In the example above the shift is
        // (50 - 100) / 2 = -25 across and 0 down, so 25 px is cut from each side.
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        return paint;
    }
}
