/*
 * Draws one sticker frame as a view: an optional frame bitmap decoded from a path, with text over
 * it drawn as an optional outline pass and then a fill pass, all rotated about the view's centre.
 * The public constructors delegate to the protected one, which stores colours and geometry and
 * loads the font and picture. Each public constructor then sets the paint's bold and skew and only
 * after that calls layoutAtCenter, because with no picture the layout measures the text with that
 * same paint. save renders the same drawing into a PNG, and recycle frees the decoded picture.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.rd.veuisdk.model.SpecialStyleInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One frame of a sticker: the style's frame picture with the sticker's text over it, turned by
 * the sticker's angle about its centre. It is laid out at once, centred on the given point, at
 * the picture's size (or the text's when there is no picture), so its bounds are known right
 * after construction.
 */
public class WordFrameView extends View {
    protected final Point containerSize, center;
    protected float rotateAngle, textSize;
    protected String text, framePicPath;
    protected int textColor, outlineColor, shadowColor;
    protected SpecialStyleInfo style;
    protected Bitmap framePic;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordFrameView(Context context, float rotation, String text, int textColor, String font, int outlineColor,
                         Point viewSize, Point center, boolean bold, boolean italic, SpecialStyleInfo style,
                         String framePicPath) {
        // textSize 0f makes the protected constructor fall back to 40, and shadowColor 0 means
        // drawFrame never adds a shadow layer. Skew of -0.25 slants the glyphs to the right.
        this(context, rotation, text, textColor, font, 0f, viewSize, center, 0, outlineColor, style, framePicPath);
        textPaint.setFakeBoldText(bold);
        textPaint.setTextSkewX(italic ? -0.25f : 0f);
        layoutAtCenter();
    }

    /**
     * A mask frame (pixelate or blur): no picture, only the effect's text; tanmu draws it without
     * an outline.
     */
    public WordFrameView(Context context, float rotation, String text, int textColor, String font, int outlineColor,
                         Point viewSize, Point center, boolean bold, boolean italic, SpecialStyleInfo style,
                         String effectText, boolean tanmu) {
        // effectText takes the place of text and the picture path is null, so the layout is always
        // sized from the measured text. With tanmu the outline colour becomes 0, which drawFrame
        // reads as no outline.
        this(context, rotation, effectText, textColor, font, 0f, viewSize, center, 0, tanmu ? 0 : outlineColor, style, null);
        textPaint.setFakeBoldText(bold);
        layoutAtCenter();
    }

    protected WordFrameView(Context context, float rotation, String text, int textColor, String font, float textSize,
                            Point containerSize, Point center, int shadowColor, int outlineColor,
                            SpecialStyleInfo style, String framePicPath) {
        super(context);
        this.rotateAngle = rotation;
        this.text = text;
        this.textColor = textColor;
        // Any size of zero or less falls back to 40, the value used both to measure and to draw
        // the text.
        this.textSize = textSize > 0 ? textSize : 40f;
        this.containerSize = containerSize;
        // The centre is copied, so later changes to the caller's Point do not move this view.
        this.center = new Point(center);
        this.shadowColor = shadowColor;
        this.outlineColor = outlineColor;
        this.style = style;
        setFontName(font);
        // relayout is false here because the public constructors lay the view out themselves once
        // the bold and skew flags are set.
        setFramePic(framePicPath, false);
    }

    public void setFontName(String fontPath) {
        // An empty or missing font path keeps the typeface the paint already has.
        if (!TextUtils.isEmpty(fontPath) && new File(fontPath).isFile()) {
            textPaint.setTypeface(Typeface.createFromFile(fontPath));
        }
    }

    /**
     * Shows another frame picture; with relayout the view takes the new picture's size.
     */
    public void setFramePic(String path, boolean relayout) {
        framePicPath = path;
        Bitmap old = framePic;
        // An empty path, or a file that BitmapFactory cannot decode, leaves framePic null, so
        // layout and drawing fall back to text only.
        framePic = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        // The old bitmap is recycled only after the new one has replaced it in the field.
        if (old != null && old != framePic) {
            old.recycle();
        }
        // Without relayout the view keeps its old bounds, and drawFrame stretches the new picture
        // to fit them.
        if (relayout) {
            layoutAtCenter();
        }
        invalidate();
    }

    protected void layoutAtCenter() {
        int w, h;
        if (framePic != null) {
            w = framePic.getWidth();
            h = framePic.getHeight();
        } else {
            // The text is measured at the same size drawFrame uses, with 20 px of padding. A 100 x
            // 30 text bound gives a 120 x 50 view, and empty text still gives at least 1 x 1.
            textPaint.setTextSize(textSize);
            Rect bounds = new Rect();
            String shown = text == null ? "" : text;
            textPaint.getTextBounds(shown, 0, shown.length(), bounds);
            w = Math.max(1, bounds.width() + 20);
            h = Math.max(1, bounds.height() + 20);
        }
        // Integer halving: with w = 121 and center.x = 200, left = 140 and right = 261.
        int left = center.x - w / 2, top = center.y - h / 2;
        layout(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas, getWidth(), getHeight());
    }

    private void drawFrame(Canvas canvas, int w, int h) {
        canvas.save();
        canvas.rotate(rotateAngle, w / 2f, h / 2f);
        if (framePic != null && !framePic.isRecycled()) {
            // The picture is stretched over the whole view rect, so it still fills the view when
            // the view is sized from text.
            canvas.drawBitmap(framePic, null, new Rect(0, 0, w, h), null);
        }
        if (!TextUtils.isEmpty(text)) {
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Centres the baseline vertically. ascent is negative, so with ascent -37, descent 9
            // and h 50, y = 25 - (-28 / 2) = 39.
            float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            if (shadowColor != 0) {
                textPaint.setShadowLayer(2, 2, 2, shadowColor);
            }
            // The 4 px stroke is drawn first so that the fill drawn on top covers its inner half
            // and only the rim shows.
            if (outlineColor != 0) {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(4);
                textPaint.setColor(outlineColor);
                canvas.drawText(text, w / 2f, y, textPaint);
            }
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(textColor);
            canvas.drawText(text, w / 2f, y, textPaint);
            // The shadow set above applies to both passes. It is cleared afterwards so later
            // drawing and measuring with this paint carry no shadow.
            textPaint.clearShadowLayer();
        }
        canvas.restore();
    }

    /**
     * Writes the frame as a PNG of the view's size.
     */
    public void save(String pngPath) {
        // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        drawFrame(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
        try {
            FileOutputStream out = new FileOutputStream(pngPath);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Afterwards the view draws only its text, but it keeps its current size until setFramePic
     * relays it out.
     */
    public void recycle() {
        if (framePic != null) {
            framePic.recycle();
            framePic = null;
        }
    }
}
