/*
 * Models a still image with a duration, a size, a file path or raw bytes, a flip type and a
 * default zoom animation. applyOutputRectangle builds a display rectangle from the layout mode and
 * aspect ratio. For zoom animations it adds a rectangle scaled by 1.05 around the output centre,
 * then calls the superclass. Raw image bytes are kept natively and written to and read from
 * parcels after the superclass data.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;

/**
 * 图片特效
 *
 */
public class ImageObject extends VisualM {

    /**
     * 图片不翻转
     */
    public final static int FLIP_TYPE_NONE = 0;

    /**
     * 图片水平翻转
     */
    public final static int FLIP_TYPE_HORIZONTAL = 1;

    /**
     * 图片垂直翻转
     */
    public final static int FLIP_TYPE_VERTICAL = 2;

    /**
     * 默认图片时长，单位毫秒。
     */
    public final static int DEFAULT_IMAGE_DURATION = 4000;

    /**
     * Reused on every applyOutputRectangle call and overwritten each time.
     */
    private Rect rect = new Rect();

    protected ImageObject() {
    }

    /**
     * @param duration 时长，单位毫秒。
     */
    public ImageObject(String file, int duration, int width, int height) {
        this();
        // A zero or negative duration falls back to 4000 ms.
        if (duration <= 0) {
            duration = DEFAULT_IMAGE_DURATION;
        }
        setWidth(width);
        setHeight(height);
        setIntrinsicDuration(duration);
        setMediaFilePath(file);
        setDefaultZoomAnimation(true);

    }

    public ImageObject(ImageObject that) {
        super(that);
    }

    @Override
    public int getMediaObjectType() {
        setId(hashCode());
        return 2;
    }

    @Override
    public void setIntrinsicDuration(int duration) {
        super.setIntrinsicDuration(duration);
    }

    /**
     * 默认缩放动画。<br>
     * false:Zoom In;<br>
     * true:Zoom Out.
     *
     * @param zoomOut
     */
    public void setDefaultZoomAnimation(boolean zoomOut) {
        setAnimationType(zoomOut ? AnimationType.MO_ANIMATION_TYPE_ZOOM_OUT : AnimationType.MO_ANIMATION_TYPE_ZOOM_IN);
    }

    /**
     * 设置图像数据流。<br>
     * 数据为空时不做任何处理。
     *
     * @param data
     * @param width
     * @param height
     */
    public void setMediaSourceBytes(byte[] data, int width, int height) {
        // Null or empty data is ignored. Otherwise the file path is cleared so the stored bytes
        // become the source.
        if ((data != null) && (data.length > 0)) {
            setMediaFilePath((String)null);
            setWidth(width);
            setHeight(height);
            native_setData(0, data);
        }
    }

    @Override
    public void applyOutputRectangle(int outputWidth, int outputHeight, EnhanceVideoEditor mc) {

        // Starts from the full output area; it is used unchanged when the ratios match.
        rect.set(0, 0, outputWidth, outputHeight);

        float ar = getClipAspectRatio();

        boolean needSetShowRect = false;

        final int currentLayoutMode = getLayoutMode();
        // In mode 0 no show rectangle is set; only the zoom logic below uses the full rectangle.
        if (currentLayoutMode != 0) {
            // The ratios are compared after M.floor1, so small differences count as equal.
            if (M.floor1(ar) != M.floor1((float) outputWidth / outputHeight)) {
                if (currentLayoutMode == 2) {
                    M.getClipDstRect(ar,outputWidth,outputHeight,rect);
                } else {
                    // Fits the clip inside the output. For a 1280x720 output with ar 1.0, the
                    // width is 720 and fits, giving left 280 and right 1000. For a 720x1280 output
                    // with ar 16/9, the width 2276 is too wide, so the height is 405, top 437 and
                    // bottom 842.
                    int newClipWidth = Math.round(outputHeight * ar);

                    if (outputWidth < newClipWidth) {
                        int newClipHeight = (int) (outputWidth / ar);
                        rect.left = 0;
                        rect.right = outputWidth;
                        rect.top = (outputHeight - newClipHeight) / 2;
                        rect.bottom = rect.top + newClipHeight;
                    } else {
                        rect.left = (outputWidth - newClipWidth) / 2;
                        rect.right = rect.left + newClipWidth;
                        rect.top = 0;
                        rect.bottom = outputHeight;
                    }
                }
            }
            needSetShowRect = true;
        }
        if (needSetShowRect) {
            setShowRectangle(rect, null);
        }

        // For a full 1280x720 rectangle, scaling about (640, 360) gives (-32, -18, 1312, 738).
        // Zoom out passes the plain rectangle first and the enlarged one second; zoom in swaps
        // them.
        if (getAnimationType() == AnimationType.MO_ANIMATION_TYPE_ZOOM_OUT) {
            RectF src = new RectF(rect);
            RectF dst = new RectF();
            matrix.reset();
            matrix.setScale(1.05F, 1.05F, outputWidth / 2.0F, outputHeight / 2.0F);
            matrix.mapRect(dst, src);
            setShowRectangle(src, dst,outputWidth,outputHeight);

        } else if (getAnimationType() == AnimationType.MO_ANIMATION_TYPE_ZOOM_IN) {
            RectF src = new RectF(rect);
            RectF dst = new RectF();
            matrix.reset();
            matrix.setScale(1.05F, 1.05F, outputWidth / 2.0F, outputHeight / 2.0F);
            matrix.mapRect(dst, src);
            setShowRectangle(dst, src,outputWidth,outputHeight);
        }
        // Runs after the show rectangles are set.
        super.applyOutputRectangle(outputWidth, outputHeight, mc);
    }

    @Override
    public M clone() {
        return new ImageObject(this);
    }

    public static final Parcelable.Creator<ImageObject> CREATOR = new Parcelable.Creator<ImageObject>() {
        @Override
        public ImageObject createFromParcel(Parcel in) {
            ImageObject imageObject = new ImageObject();
            imageObject.readFromParcel(in);
            return imageObject;
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Reads the byte array written last by writeToParcel.
        native_setData(0, in.createByteArray());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(native_getByteArray(0));
    }


    public int getFlipType() {
        return native_getInteger(21);
    }

    /**
     * 设置翻转。
     *
     * @param flipType {@link ImageObject#FLIP_TYPE_NONE },
     *                 {@link ImageObject#FLIP_TYPE_HORIZONTAL},
     *                 {@link ImageObject#FLIP_TYPE_VERTICAL}
     */
    public void setFlipType(int flipType) {
        native_setData(21, flipType);
    }
}
