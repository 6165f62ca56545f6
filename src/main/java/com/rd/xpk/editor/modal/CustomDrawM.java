/*
 * Provides an abstract image object whose content the caller draws on a canvas. The constructor
 * stores the object id as four little-endian bytes, passed as 1x1 image data through the
 * superclass, because this class's own setMediaSourceBytes ignores all input. Playback calls
 * onDraw with a timestamp, which is divided by 1E6 and passed to draw. The size follows the output
 * dimensions on each layout pass.
 */
package com.rd.xpk.editor.modal;

import com.rd.vecore.graphics.Canvas;
import com.rd.xpk.editor.EnhanceVideoEditor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 自定义绘制工具类。<br>
 * 播放时通过 {@link #draw(Canvas, float)} 回调，由调用者在画布上自行绘制。
 */
public abstract class CustomDrawM extends ImageObject {

    /**
     * Divisor for onDraw timestamps; 2,500,000 becomes 2.5.
     */
    private final float timeScale = 1E6f;

    private CustomDrawM() {
    }

    public CustomDrawM(int duration) {

        // Four bytes hold exactly one int id.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) byteBuffer).rewind();
        int index = getId();
        byteBuffer.putInt(index);

        // 以对象id作为1x1的图像数据
        super.setMediaSourceBytes(byteBuffer.array(), 1, 1);

        setIntrinsicDuration(duration);
        // Layout mode 0 makes ImageObject skip the show-rectangle setup, and the static animation
        // skips the zoom rectangles.
        setLayoutMode(0);
        setAnimationType(AnimationType.MO_ANIMATION_TYPE_STATIC);
    }

    @Override
    public int getMediaObjectType() {
        setId(hashCode());
        return 8;
    }

    @Override
    public void applyOutputRectangle(int outputWidth, int outputHeight, EnhanceVideoEditor mc) {
        super.applyOutputRectangle(outputWidth, outputHeight, mc);
        // Replaces the 1x1 size from the constructor with the output size.
        setWidth(outputWidth);
        setHeight(outputHeight);
    }

    /**
     * 更新绘制图片的接口
     *
     * @param canvas 调用者可以在该画布上进行各式各样的绘制
     * @param timeSC 当前时间，单位秒
     */
    public abstract void draw(Canvas canvas, float timeSC);

    public final void onDraw(Canvas canvas, int timestamp) {
        draw(canvas, timestamp / timeScale);
    }

    /**
     * 自定义绘制对象不接受外部图像数据流，该方法不做任何处理。
     */
    @Override
    public final void setMediaSourceBytes(byte[] imageBytes, int width, int height) {
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Native resources are released even if recycle was never called; super.finalize still
            // runs if recycle throws.
            recycle();
        } finally {
            super.finalize();
        }
    }

}
