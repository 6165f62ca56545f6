/*
 * Runs a FrameAnimation on a Handler loop. start sends one tick message, and each tick advances
 * the animator by its frame duration and posts tickRunnable after that many milliseconds, which
 * sends the next tick. draw renders only while running is true. stop clears running and every
 * pending tick and message, which ends the loop.
 */
package com.rd.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

/**
 * 按帧间隔循环刷新并绘制动画帧
 *
 */
class RecorderTicker
{
    /**
     * Removes any other queued copy of itself before sending the next tick.
     */
    private Runnable tickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            handler.removeCallbacks(this);
            handler.sendEmptyMessage(RECORDER_TICK_UPDATE);
        }
    };

    private boolean running =false;
    /**
     * A Handler built with no Looper binds to the constructing thread's looper, so the ticker must
     * be created on a thread that has one.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == RECORDER_TICK_UPDATE)
            {
                // 按当前帧间隔推进并安排下一次刷新
                int intervalMs = (int) frameAnimator.getFrameDuration();

                // The loop itself never checks running. It ends only when stop or start removes
                // the pending runnable and messages.
                frameAnimator.advance(frameAnimator.getFrameDuration());
                handler.postDelayed(tickRunnable, intervalMs);
            }
        }
    };
    private final int intervalMs = 6000;

    private static final int RECORDER_TICK_UPDATE = 0x1770;
    private FrameAnimation frameAnimator;

    public RecorderTicker(Context context)
    {
        frameAnimator = new FrameAnimation(context);
    }

    public void draw(Canvas canvas, int angle, int targetWidth, int targetHeight, int centerX,
                     int centerY, int[] point, int[] rotation, int[] param, RectF check)
    {
        if (running){
            frameAnimator.draw(canvas, angle, targetWidth, targetHeight, centerX, centerY, point, rotation, param, check);
        }
    }

    public void prepare(String source)
    {
        // After a new source is set, the loop starts again only when the animator reports ready.
        // Otherwise running stays false and draw renders nothing.
        running =false;
        frameAnimator.setFlashPath(source);
        if (frameAnimator.isReady())
        {
            start();
        }
    }

    public boolean isReady()
    {
        return frameAnimator.isReady();
    }

    public void stop()
    {
        if (running){
            running =false;
        }
        handler.removeCallbacks(tickRunnable);
        handler.removeMessages(RECORDER_TICK_UPDATE);
    }


    public void start()
    {
        running =true;
        // Pending ticks are cleared before the first one is sent, so repeated start calls keep a
        // single loop.
        handler.removeCallbacks(tickRunnable);
        handler.removeMessages(RECORDER_TICK_UPDATE);
        handler.sendEmptyMessage(RECORDER_TICK_UPDATE);
    }

    public boolean isRunning(){
        return running;
    }
}
