/*
 * Wraps an EnhanceVideoEditor to play one audio file. setDataSource creates an AudioObject, resets
 * the editor and adds that object as its only source; prepare and start then drive playback. Times
 * pass through the API in seconds and are converted to the editor's milliseconds. The player owns
 * the current AudioObject and recycles it when the source is replaced, on reset and on release.
 * The listener adapters hide the editor instance from callers.
 */
package com.rd.vecore;

import android.content.Context;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;

public class MusicPlayer {
    private EnhanceVideoEditor editor;
    private AudioObject audioObject;

    public MusicPlayer(Context context) {
        editor = new EnhanceVideoEditor(context);
    }

    public float getCurrentPostion() {
        // The editor reports milliseconds; dividing by 1000f gives seconds with a fractional part.
        return editor.getCurrentPostion() / 1000f;
    }

    public boolean isPlaying() {
        return editor.isPlaying();
    }

    public void pause() {
        editor.pause();
    }

    public boolean prepare() {
        return editor.prepare();
    }

    public void release() {
        if (editor != null) {
            editor.release();
            editor = null;
        }
        if (audioObject != null) {
            audioObject.recycle();
            audioObject = null;
        }
    }

    public void reset() {
        // Unlike release, this keeps the editor, so a new data source can be set afterwards.
        editor.reset();
        if (audioObject != null) {
            audioObject.recycle();
            audioObject = null;
        }
    }

    public void seekTo(float second) {
        if (editor != null)
            editor.seekTo((int) (second * 1000));
    }

    public void setAutoRepeat(boolean loop) {
        editor.setAutoRepeat(loop);
    }

    public void setDataSource(String path) {
        if (audioObject != null)
            audioObject.recycle();
        // The previous object is recycled before it is replaced, and the editor is reset so that
        // it holds only the new source.
        audioObject = (AudioObject) EnhanceVideoEditor.createMediaObject(path);
        editor.reset();
        editor.addDataSource(audioObject);
    }

    public void setDataSource(String path, float timelineStart) {
        if (audioObject != null)
            audioObject.recycle();
        // Places the audio at a timeline offset converted to whole milliseconds, so 2.5 s becomes
        // 2500.
        audioObject = new AudioObject(path, (int) (timelineStart * 1000));
        editor.reset();
        editor.addDataSource(audioObject);
    }

    public void setOnCompletionListener(final OnCompletionListener oncompletionlistener) {
        editor.setOnCompletionListener(new EnhanceVideoEditor.CompletionListener() {
            @Override
            public void onCompletion(EnhanceVideoEditor p) {
                oncompletionlistener.onCompletion();
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener onerrorlistener) {
        editor.setOnErrorListener(new EnhanceVideoEditor.ErrorListener() {
            @Override
            public boolean onError(EnhanceVideoEditor p, int j, int k) {
                return onerrorlistener.onError(j, k);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener oninfolistener) {
        editor.setOnInfoListener(new EnhanceVideoEditor.InfoListener() {
            @Override
            public boolean onInfo(EnhanceVideoEditor p, int i, int j, Object k) {
                return oninfolistener.onInfo(i, j, k);
            }
        });
    }

    public void setSpeed(float f) {
        // A data source must be set first, because audioObject is used here without a null check.
        audioObject.setSpeed(f);
    }

    public boolean setTimeRange(float startTimer, float endTimer) {
        // Returns false when no source has been set; otherwise the seconds are converted to
        // truncated milliseconds.
        if (audioObject == null)
            return false;
        else
            audioObject.setTimeRange((int) (startTimer * 1000), (int) (endTimer * 1000));
        return true;
    }

    public boolean setVolume(float volume) {
        if (audioObject == null) {
            return false;
        }
        // Volume is multiplied by 100 and truncated to give the engine's mix factor, so 0.5 gives
        // 50.
        audioObject.setMixFactor((int) (Math.max(volume, Math.min(1, volume)) * 100));


        return true;
    }

    public void start() {
        editor.start();
    }

    public void stop() {
        editor.stop();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra, Object o);
    }
}
