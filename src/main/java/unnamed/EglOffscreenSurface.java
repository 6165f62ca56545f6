/*
 * Wraps one pbuffer surface of an EglHelper so offscreen GL rendering can be read back as a
 * Bitmap. The constructor creates the surface and makeCurrent binds it through the helper.
 * getBitmap reads whatever is current, and release hands the surface back to the helper.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A pbuffer surface of an EglHelper whose pixels can be read back as a bitmap.
 */
public class EglOffscreenSurface {
    private final EglHelper eglHelper;
    /**
     * Not final because release clears it; it is the only field that changes.
     */
    private EGLSurface eglSurface;
    private final int width;
    private final int height;

    public EglOffscreenSurface(EglHelper eglHelper, int width, int height) {
        this.eglHelper = eglHelper;
        this.width = width;
        this.height = height;
        eglSurface = eglHelper.createPbufferSurface(width, height);
    }

    public void makeCurrent() {
        eglHelper.makeCurrent(eglSurface);
    }

    /**
     * Reads the surface's pixels. GL's rows run bottom-up, so they are flipped into the bitmap.
     */
    public Bitmap getBitmap() throws IOException {
        // Four bytes per pixel for GL_RGBA with unsigned bytes, so a 320 by 240 surface needs
        // 307200 bytes. glReadPixels reads the surface current on this thread, so makeCurrent must
        // come first.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new IOException("glReadPixels: GL error 0x" + Integer.toHexString(error));
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        bitmap.copyPixelsFromBuffer(pixels);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.preScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
    }

    public void release() {
        eglHelper.releaseSurface(eglSurface);
        eglSurface = null;
    }
}
