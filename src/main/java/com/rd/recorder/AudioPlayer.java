/*
 * Adapts a base media player for audio use by installing one forwarding callback for each base
 * listener type: info, prepared, completion and error. These are installed once, at construction.
 * Each adapter reads the matching field at call time and passes this AudioPlayer rather than the
 * base instance. Client listeners can therefore be set, replaced or cleared at any point, and
 * release drops them all.
 */
package com.rd.recorder;

public final class AudioPlayer extends RdMediaPlayer {
    private OnInfoListener infoListener;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;

    public AudioPlayer() {
        attachEventHandler();
    }

    /**
     * Called only from the constructor. The four adapters stay registered on the base player for
     * the object's lifetime, and the setters below change only the fields the adapters read.
     */
    private void attachEventHandler() {
        super.setInfoListener(new RdMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(RdMediaPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    return infoListener.onInfo(AudioPlayer.this, what, extra);
                }
                // With no listener attached, the info event is reported as unhandled.
                return false;
            }
        });
        super.setPreparedListener(new RdMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(RdMediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(AudioPlayer.this);
                }
            }
        });

        super.setCompletionListener(new RdMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(RdMediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(AudioPlayer.this);
                }
            }
        });

        super.setErrorListener(new RdMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(RdMediaPlayer mp, int what, int extra) {
                if (errorListener != null) {
                    // The client's boolean result is discarded; this adapter returns false whether
                    // or not a listener exists.
                    errorListener.onError(AudioPlayer.this, what, extra);
                }
                return false;
            }
        });

    }

    @Override
    public final void release() {
        // Base resources are released before the listener fields are nulled, so any adapter
        // invoked afterwards finds null and does nothing.
        super.release();
        completionListener = null;
        errorListener = null;
        infoListener = null;
        preparedListener = null;
    }

    public final void setOnCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public final void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
    }

    public final void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public interface OnCompletionListener {
        void onCompletion(AudioPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(AudioPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(AudioPlayer mp, int what, int extra);
    }

    public interface onProgressListener extends RdMediaPlayer.OnProgressListener {
    }

    public interface OnPreparedListener {
        void onPrepared(AudioPlayer mp);
    }
}
