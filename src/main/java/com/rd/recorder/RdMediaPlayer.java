/*
 * Wraps a native playback engine reached through m_nNativeContext, with an android MediaPlayer
 * field as the other path when that context is zero. setDataSource trims the path, builds an
 * EventHandler on the calling thread's looper (or the main looper) and hands native_setup a weak
 * reference to this object; postEventFromNative later queues each event onto that handler. The
 * handler stores video size and the prepared flag, notifies listeners and registers the player
 * with RecorderManager. start begins a progress poll that pause, stop, reset, release, completion
 * or error cancel, and the mix-target calls refuse to act until the prepared event has arrived.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

public class RdMediaPlayer {
	/**
	 * Shared by all instances and starting at 1: each prepared event passes the current value to
	 * setAudioMixIndex and then increments it, so the first player prepared gets 1, the next 2,
	 * and so on.
	 */
	private static int sessionCounter = 1;

	private SurfaceHolder surfaceHolder;

	/**
	 * Reports the position and reschedules itself 300 ms later; removing pending copies before
	 * posting keeps a single poll queued even when start has posted another one.
	 */
	private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			if (progressListener != null) {
				progressListener.onProgress(getCurrentPosition());
			}
			if (eventHandler != null) {
				eventHandler.removeCallbacks(progressRunnable);
				eventHandler.postDelayed(progressRunnable, 300);
			}
		}
	};

	private Surface surface;
	/**
	 * Only read here; zero routes calls to mediaPlayer or to default results, and makes
	 * handleMessage drop incoming events.
	 */
	private long m_nNativeContext;

	private MediaPlayer mediaPlayer;

	private boolean mute = false;

	/**
	 * Start at 1 rather than 0 and are restored to 1 by resetState, so the size getters report 1x1
	 * until a prepared or size event supplies real values.
	 */
	private int videoWidth = 1, videoHeight = 1;

	public final static int MEDIA_INFO_UNKNOWN = 1;

	public final static int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

	public final static int MEDIA_INFO_BUFFERING_START = 701;

	public final static int MEDIA_INFO_BUFFERING_END = 702;

	public final static int MEDIA_INFO_BAD_INTERLEAVING = 800;

	public final static int MEDIA_INFO_NOT_SEEKABLE = 801;

	public final static int MEDIA_INFO_METADATA_UPDATE = 802;
	/**
	 * Read only inside setDataSourceInternal, so a change takes effect on the next setDataSource
	 * call.
	 */
	private boolean dropFrameEnabled;

	/**
	 * Set only by the prepared event; cleared by an error event, reset and release, and checked by
	 * both mix-target setters.
	 */
	private boolean prepared = false;

	public RdMediaPlayer() {
		// Only the static native init runs here; native_setup waits until setDataSource attaches
		// an event handler.
		native_init();
	}

	private void debugLog(String msg) {
		if (RecorderManager.getInstance().isDebug()) {
			Log.d("RdMediaPlayer", msg);
		}
	}

	private void setDataSourceInternal(String path, boolean loadingbar) {
		// A null path throws here before any handler or native state is touched.
		path = path.trim();
		// Runs before the native calls so the engine already holds a reference to post events
		// through; each call replaces the previous handler.
		attachEventHandler();
		if (m_nNativeContext != 0) {
			native_enableDropFrame(dropFrameEnabled);
			native_setDataSource(path);
		}
	}

	private final void resetState() {
		videoWidth = 1;
		videoHeight = 1;
	}

	private native void native_enableDropFrame(boolean enabled);

	private native void native_setAudioMixIndex(int index);

	private native void native_mute(boolean on);

	private final native void native_finalize();

	private native int native_getCurrentPosition();

	private native int native_getDuration();

	private native boolean native_isPlaying();

	private native void native_pause();

	private native void native_prepareAsync();

	private native void native_release();

	private native void native_reset();

	private native void native_seekTo(int msec);

	private native void native_setAutoRepeat(boolean repeat);

	private native void native_setDataSource(String path);

	private native void native_setTimeRange(int start, int end);

	private native void native_setRateRange(long startTime, long endTime, float r);

	private native void native_setVideoMixTarget(boolean isVideo, float left, float top, float width, float height, boolean lockAspectRatio);

	private native void native_setVideoMixTargetOff(float sec);

	private native void native_setVideoSurface(Surface surface);

	private static final native void native_init();

	private final native void native_setup(Object mediaplayer_this, boolean debug);

	private native void native_start();

	private native void native_stop();

	private static synchronized native boolean native_getSnapshot(long handle,
			Bitmap bitmap, boolean videoAspectRatioKeep);

	@SuppressLint("HandlerLeak")
	class EventHandler extends Handler {
		private RdMediaPlayer player;

		public EventHandler(RdMediaPlayer player, Looper looper) {
			super(looper);
			this.player = player;
		}

		@Override
		public void handleMessage(Message msg) {
			// Events that arrive once the native context is zero are discarded with a warning.
			if (this.player.m_nNativeContext == 0) {
				Log.w("RdMediaPlayer", "mediaplayer went away with unhandled events");
				return;
			}
			switch (msg.what) {
			case 0:
				return;
			// Prepared event: arg1 and arg2 carry width and height; RecorderManager registration
			// happens only when a prepared listener is set.
			case 1:
				videoWidth = msg.arg1;
				videoHeight = msg.arg2;
				prepared = true;
				setAudioMixIndex(sessionCounter);
				RdMediaPlayer.nextSessionId();
				if (preparedListener != null) {
					preparedListener.onPrepared(player);
					RecorderManager.getInstance().addMediaPlayer(RdMediaPlayer.this);
				}
				return;
			// Completion event: besides notifying, it cancels the progress poll so positions stop
			// being reported.
			case 2:
				if (completionListener != null) {
					completionListener.onCompletion(player);
				}
				if (eventHandler != null) {
					removeCallbacks(progressRunnable);
				}
				return;
			case 5:
				videoWidth = msg.arg1;
				videoHeight = msg.arg2;
				if (videoSizeChangedListener != null) {
					videoSizeChangedListener.onVideoSizeChanged(player, videoWidth, videoHeight);
				}
				return;
			// Error event: clearing prepared makes later mix-target calls refuse, and the progress
			// poll is cancelled.
			case 100:
				Log.e("RdMediaPlayer", m_nNativeContext + "->Error (" + msg.arg1 + "," + msg.arg2
						+ ")");
				prepared = false;
				if (errorListener != null) {
					errorListener.onError(player, msg.arg1, msg.arg2);
				}
				if (eventHandler != null) {
					removeCallbacks(progressRunnable);
				}
				return;
			case 200:
				// Lagging notices skip the log line but are still forwarded to the info listener.
				if (msg.arg1 != MEDIA_INFO_VIDEO_TRACK_LAGGING) {
					Log.i("RdMediaPlayer", "Info (" + msg.arg1 + "," + msg.arg2 + ")");
				}
				if (infoListener != null) {
					infoListener.onInfo(player, msg.arg1, msg.arg2);
				}
				return;
			default:
				Log.e("RdMediaPlayer", "Unknown message type " + msg.what);
				return;
			}
		}
	}

	/**
	 * Uses the calling thread's looper so events come back on that thread, else the main looper;
	 * with neither, events are dropped and progress polling never starts.
	 */
	private void attachEventHandler() {
		EventHandler eventHandler;
		Looper myLooper = Looper.myLooper();
		if (myLooper != null) {
			eventHandler = new EventHandler(this, myLooper);
		} else {
			myLooper = Looper.getMainLooper();
			if (myLooper != null) {
				eventHandler = new EventHandler(this, myLooper);
			} else {
				eventHandler = null;
			}
		}
		this.eventHandler = eventHandler;
		// The weak reference lets this object be collected while the engine still holds its
		// argument.
		native_setup(new WeakReference<RdMediaPlayer>(this), RecorderManager.getInstance().isDebug());
	}

	/**
	 * Unwraps the weak reference; if the player is gone or has no handler the event is discarded,
	 * otherwise what, arg1, arg2 and obj become the message fields unchanged.
	 */
	private static void postEventFromNative(Object player_ref, int what, int arg1, int arg2, Object obj) {
		RdMediaPlayer player = (RdMediaPlayer) ((WeakReference<?>) player_ref).get();
		if (player != null && player.eventHandler != null) {
			player.eventHandler.sendMessage(player.eventHandler.obtainMessage(what, arg1, arg2, obj));
		}
	}

	static int nextSessionId() {
		// Post-increment returns the value before the increment; handleMessage ignores it and
		// relies only on the side effect.
		return sessionCounter++;
	}

	@Override
	public void finalize() {
		// Native teardown runs at collection only while a native context is still set.
		if (m_nNativeContext != 0) {
			native_finalize();
		}
	}

	public final int getCurrentPosition() {
		if (m_nNativeContext != 0) {
			return native_getCurrentPosition();
		} else if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		}
		// -1 marks the case with neither backend, whereas getDuration returns 0 for it.
		return -1;
	}

	public final int getDuration() {
		if (m_nNativeContext != 0) {
			return native_getDuration();
		} else if (mediaPlayer != null) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public final boolean isPlaying() {
		if (m_nNativeContext != 0) {
			return native_isPlaying();
		}
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	/**
	 * The poll is cancelled only after a backend has paused; with no backend nothing happens.
	 */
	public final void pause() {
		debugLog("pause");
		if (m_nNativeContext != 0) {
			native_pause();
			if (eventHandler == null) {
				return;
			}
		} else if (mediaPlayer == null) {
			return;
		} else {
			mediaPlayer.pause();
			if (eventHandler == null) {
				return;
			}
		}
		eventHandler.removeCallbacks(progressRunnable);
	}

	public final void prepareAsync() {
		if (m_nNativeContext != 0) {
			native_prepareAsync();
		} else if (mediaPlayer != null) {
			mediaPlayer.prepareAsync();
		}
	}

	/**
	 * Listeners are cleared before the backend is released so events still queued find no one to
	 * notify; the progress poll is removed afterwards and the surfaces dropped.
	 */
	public void release() {
		debugLog("release");
		resetState();
		RecorderManager.getInstance().removeMediaPlayer(this);
		prepared = false;
		this.completionListener = null;
		this.errorListener = null;
		this.infoListener = null;
		this.preparedListener = null;
		this.videoSizeChangedListener = null;
		this.progressListener = null;
		if (m_nNativeContext != 0) {
			native_release();
		} else if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (eventHandler != null) {
			eventHandler.removeCallbacks(progressRunnable);
		}
		this.surface = null;
		this.surfaceHolder = null;
		System.gc();
	}

	/**
	 * Cancels polling and clears prepared before resetting the backend, then restores the 1x1
	 * size.
	 */
	public final void reset() {
		debugLog("reset");
		prepared = false;
		if (eventHandler != null) {
			eventHandler.removeCallbacks(progressRunnable);
		}
		if (m_nNativeContext != 0) {
			native_reset();
		} else if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
		resetState();
	}

	public final void seekTo(int msec) {
		debugLog("seekTo:" + msec);
		if (m_nNativeContext != 0) {
			native_seekTo(msec);
		} else if (mediaPlayer != null) {
			mediaPlayer.seekTo(msec);
		}
	}

	public void setAudioMixIndex(int index) {
		// Unlike most setters this calls native code without checking the native context.
		native_setAudioMixIndex(index);
	}

	public final void setAutoRepeat(boolean repeat) {
		native_setAutoRepeat(repeat);
	}

	public final void setCompletionListener(OnCompletionListener listener) {
		this.completionListener = listener;
	}

	public final void setDataSource(String path) {
		setDataSourceInternal(path, false);
	}

	/**
	 * On the native path the holder's Surface is passed, or null when the holder is null.
	 */
	public final void setDisplay(SurfaceHolder holder) {
		this.surfaceHolder = holder;
		if (m_nNativeContext != 0) {
			native_setVideoSurface(surfaceHolder == null ? null : surfaceHolder.getSurface());
		} else if (mediaPlayer != null) {
			mediaPlayer.setDisplay(surfaceHolder);
		}
	}

	public final void setEnableDropFrame(boolean enable) {
		this.dropFrameEnabled = enable;
	}

	public final void setErrorListener(OnErrorListener mOnErrorListener) {
		this.errorListener = mOnErrorListener;
	}

	public final void setInfoListener(OnInfoListener p) {
		this.infoListener = p;
	}

	public final void setMixVideoTarget(RectF rect) {
		setMixVideoTarget(rect, false);
	}

	/**
	 * A null rectangle or one with non-positive width or height turns mixing off and unregisters
	 * the player; otherwise, for example RectF(0.1, 0.2, 0.6, 0.7), the engine receives left 0.1,
	 * top 0.2, width 0.5, height 0.5 with force as the aspect-lock flag, and the player is
	 * registered.
	 */
	public final void setMixVideoTarget(RectF rectf, boolean force) {
		if (prepared) {
			if (rectf == null || rectf.width() <= 0 || rectf.height() <= 0) {
				native_setVideoMixTarget(false, 0, 0, 0, 0, false);
				RecorderManager.getInstance().removeMediaPlayer(this);
			} else {
				native_setVideoMixTarget(true, rectf.left, rectf.top, rectf.width(), rectf.height(), force);
				RecorderManager.getInstance().addMediaPlayer(this);
			}
		} else {
			Log.e("RdMediaPlayer", "unprepared, state recordermainif " + prepared);
		}
	}

	/**
	 * Like setMixVideoTarget this only logs when the prepared event has not arrived.
	 */
	public final void setMixVideoTargetOff(float sec) {
		if (prepared) {
			native_setVideoMixTargetOff(sec);
		} else {
			Log.e("RdMediaPlayer", "setMixVideoTargetOff, state recordermainif " + prepared);
		}
	}

	public final void setMute(boolean mute) {
		this.mute = mute;
		native_mute(mute);
	}

	public final void setPreparedListener(OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	public final void setProgressListener(OnProgressListener listener) {
		this.progressListener = listener;
	}

	/**
	 * Ignored when no native context exists; the MediaPlayer path has no equivalent.
	 */
	public final void setRateRange(long startTime, long endTime, float r) {
		if (m_nNativeContext != 0) {
			native_setRateRange(startTime, endTime, r);
		}
	}

	public final void setSurface(Surface surface) {
		this.surface = surface;
		if (m_nNativeContext != 0) {
			native_setVideoSurface(surface);
		} else if (mediaPlayer != null) {
			mediaPlayer.setSurface(surface);
		}
	}

	public final void setTimeRange(int start, int end) {
		native_setTimeRange(start, end);
	}

	/**
	 * The first progress report comes 100 ms after start and later ones every 300 ms; without a
	 * backend nothing is scheduled.
	 */
	public final void start() {
		debugLog("start");
		if (m_nNativeContext != 0) {
			native_start();
			if (eventHandler == null) {
				return;
			}
		} else if (mediaPlayer == null) {
			return;
		} else {
			mediaPlayer.start();
			if (eventHandler == null) {
				return;
			}
		}
		eventHandler.postDelayed(progressRunnable, 100);
	}

	/**
	 * Cancels the progress poll once a backend has stopped, as pause does.
	 */
	public final void stop() {
		debugLog("stop");
		if (m_nNativeContext != 0) {
			native_stop();
			if (eventHandler == null) {
				return;
			}
		} else if (mediaPlayer == null) {
			return;
		} else {
			mediaPlayer.stop();
			if (eventHandler == null) {
				return;
			}
		}
		eventHandler.removeCallbacks(progressRunnable);
	}

	/**
	 * Listener fields are assigned by the setters and all cleared by release; handleMessage checks
	 * each for null before calling it.
	 */
	private OnCompletionListener completionListener;
	private OnErrorListener errorListener;
	private OnInfoListener infoListener;
	private OnPreparedListener preparedListener;
	private OnVideoSizeChangedListener videoSizeChangedListener;
	private OnProgressListener progressListener;
	private EventHandler eventHandler;

	public interface OnProgressListener {
		void onProgress(int progress);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(RdMediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(RdMediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(RdMediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(RdMediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(RdMediaPlayer mp);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(RdMediaPlayer mp, int width, int height);
	}
}
