/*
 * Abstract camera view that opens an android.hardware.Camera, sizes and configures its preview
 * from the RecorderManager video settings, and drives a Recorder for local or live recording.
 * Recording starts in two steps. startRecord checks the state and stores the output source; then
 * startRecording, which only runs once startRequested is set, launches an AudioRecordThread that
 * feeds PCM into Recorder.audioEncodeAndTransmit and posts msgStart so that recordHandler calls
 * Recorder.startRecord. While startRequested holds, OsdUpdateTask reposts itself every 100 ms and,
 * during recording, copies the overlay view into the recorder as a bitmap. Face data goes from
 * FaceDetectionCallback through FaceMessageHandler into FaceDataTask, which redraws faceBitmap;
 * subclasses supply the surface handling, preparation and camera switching.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Face;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;

import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.recorder.api.AudioFilter;
import com.rd.recorder.config.AudioConfig;
import com.rd.recorder.config.VideoConfig;
import com.rd.recorder.utils.CameraUtils;
import com.rd.recorder.util.RecorderFiles;
import com.rd.recorder.util.RecorderLog;

import java.io.IOException;
import java.util.List;

/**
 * Implements Handler.Callback so that recorderHandler, which the constructor passes to the
 * Recorder, delivers the Recorder's messages to handleMessage at the end of this class.
 */
abstract class CameraCoderBaseView extends FrameLayout implements Handler.Callback {
	/**
	 * Optional. When set, openCamera hands it the opened camera, applyCameraParameters copies its
	 * zoom value into the parameters, and resetZoom sets its state to 0.
	 */
	protected ICameraZoomHandler zoomHandler;
	/**
	 * Created only when RecorderManager's mineFlag is set. Every use checks for null, and onPause
	 * disables and drops it.
	 */
	private OrientationTracker orientationListener;
	/**
	 * Either created for this view by RecorderManager.createOsd (ownsOsd true) or borrowed from
	 * RecorderManager.getOsdBuilder (ownsOsd false).
	 */
	protected OSDBuilder osdBuilder;
	private OsdUpdateTask osdTask;
	private FaceDataTask faceDataTask;
	protected Camera camera;
	/**
	 * While false, startRecording returns at once, startRecord only records startPending, and
	 * OsdUpdateTask stops reposting itself.
	 */
	protected boolean startRequested = false;
	/**
	 * True from a successful camera.startFaceDetection until stopPreview or releaseCamera, so the
	 * listener is registered only once per session.
	 */
	private boolean faceDetecting = false;

	protected FaceMessageHandler faceHandler = null;
	protected int cameraFacing;
	protected int userRotation = 0;
	protected boolean previewReady;
	// 是否预览
	protected boolean previewStarted = false;
	/**
	 * Created in the constructor and never reset to null here. Many methods dereference it without
	 * a null check.
	 */
	protected Recorder recorder;
	protected String outputParams = "";
	/**
	 * Set when msgStart handling starts the recorder; cleared by resetRecorder.
	 */
	protected boolean recordingStarted;
	protected boolean defaultFlag = true;
	/**
	 * Decided in the constructor by whether this is a CameraCoderTextureView. It selects the
	 * default preview size, the OSD scale mode, and whether OsdUpdateTask measures from the config
	 * or from the view.
	 */
	private boolean usesTextureView = true;
	private boolean torchOn;
	/**
	 * 前端UI OverLay
	 * */
	View osdView;
	/**
	 * Tells clearOsd whether it may destroy osdBuilder and drop osdView. Borrowed builders are
	 * detached but kept. clearOsd resets the flag to true every time.
	 */
	private boolean ownsOsd = true;

	/**
	 * Holder for the per-view recording options. Only locked, the pause flag, is read and written
	 * under the holder's own monitor; the other fields are plain assignments.
	 */
	public static class RecordOptions {
		public boolean flipHorizontal;
		/**
		 * 录制的路径
		 * */
		public String outputPath;
		public boolean fitScreen;
		/**
		 * 暂停录制;
		 * */
		private boolean locked;
		public int previewHeight;
		public int quality;
		public int orientation;
		/**
		 * 允许声音
		 * */
		public boolean audioEnabled;
		{
			// Defaults: not paused, quality 80, previewHeight 0, orientation 0, audio disabled.
			locked = false;
			previewHeight = 0;
			quality = 80;
			orientation = 0;
			audioEnabled = false;
		}

		protected RecordOptions() {
		}

		/**
		 * 设置暂停恢复状态
		 * 
		 * @param value
		 */
		public void setLocked(boolean value) {
			synchronized (this) {
				locked = value;
			}
		}

		/**
		 * 获取暂停状态
		 * 
		 * @return
		 */
		public boolean isLocked() {
			synchronized (this) {
				return locked;
			}
		}
	}

	/**
	 * Turns raw device orientation into two effects. A change in display rotation resumes
	 * RecorderManager when not recording. Otherwise FaceOverlay is enabled only while the device
	 * is held close to the current display rotation.
	 */
	class OrientationTracker extends OrientationEventListener {
		/**
		 * Starts at -1 before any reading. It is passed back to CameraUtils.roundOrientation as
		 * the previous rounded value.
		 */
		int currentRotation = -1;
		private int lastOrientation;
		private int displayOffset = 0;

		public OrientationTracker(Context context, int rate) {
			super(context, rate);
		}

		private int computeRotation() {
			currentRotation = CameraUtils.roundOrientation(lastOrientation, currentRotation);
			displayOffset = CameraUtils.getDisplayRotation(getContext()
					.getApplicationContext());
			// Rounded device angle plus display rotation, wrapped below 360. For example, 270 + 90
			// = 360 gives 0.
			return (currentRotation + displayOffset) % 360;
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device lies
			// flat. Such events are ignored entirely.
			if (orientation != -1) {
				lastOrientation = orientation;
				computeRotation();
				// computeRotation has just refreshed displayOffset. If it differs from the outer
				// displayRotation, the screen itself turned: the new value is stored and the face
				// check is skipped for this event.
				if (displayRotation != displayOffset) {
					if (!isRecording()) {
						LogUtil.i(
								"change",
								orientation + "---tdisplayRotation--"
										+ displayRotation);
						RecorderManager.getInstance().resumeIfNeeded();
					}
					displayRotation = displayOffset;
					return;
				}
				// Worked example for a non-zero display rotation: displayRotation 90 with
				// orientation 280 gives 370, minus 360 is 10, which is within 35, so the overlay
				// stays enabled. Orientation 200 gives -70 and disables it.
				int currDisplayRotation = displayRotation + orientation;

				// 设备方向偏离当前显示方向过多时视为不匹配
				if (displayRotation == 0) {
					// For display rotation 0, the device angle must lie in 0..29 or 326..359,
					// which is roughly within 30 degrees of upright on either side.
					if (orientation >= 30 && orientation <= 325) {
						FaceOverlay.setEnabled(false);
						return;
					}
				} else {
					currDisplayRotation -= 360;
					if (Math.abs(currDisplayRotation) > 35) {
						FaceOverlay.setEnabled(false);
						return;
					}
				}
				FaceOverlay.setEnabled(true);
			}
		}
	}

	/**
	 * Re-measures the OSD and reinitialises FaceOverlay with the current camera and rotation
	 * geometry, in that order.
	 */
	protected Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			refreshOsd();
			updateFaceRect();
		}
	};

	/**
	 * 创建AudioRecord,并开启音频线程
	 * */
	public class AudioRecordThread extends Thread {
		/**
		 * Lifecycle: configure creates the AudioRecord, begin starts capture and the thread, run
		 * loops until setRunning(false), and stopRecord waits for run to exit and then releases
		 * the AudioRecord. An instance cannot be restarted after stopRecord. This name is only the
		 * log tag.
		 */
		private final String threadName = "AudioRecordThread";
		/**
		 * 音频缓冲池大小;
		 */
		private int bufferSize = 0;
		/**
		 * 音频采样率,HZ;
		 */
		private int sampleRate = 44100;
		// 音频录制开始的时间;
		long startTime = 0;
		/**
		 * 声音采集类对象;
		 */
		private AudioRecord audioRecord = null;
		long lastTime = 0;
		/**
		 * 是否需要记录线程进行的标志;
		 */
		private Boolean running = false;
		/**
		 * Estimated number of samples elapsed between begin and the end of the first read. For
		 * example, 100 ms at 44100 Hz gives 100 * 44100 / 1000 = 4410.
		 */
		long sampleCount = 0;
		/**
		 * Counts buffers read while the recorder reports recording. Zero means no recording buffer
		 * has been seen yet, and several branches in run depend on that.
		 */
		long chunkIndex = 0;
		/**
		 * Set by run, under the AudioRecord monitor, as its last act. stopRecord's wait loop
		 * depends on it, so it must never be set before the read loop ends.
		 */
		private volatile boolean finished = false;

		protected AudioRecordThread() {
		}

		/**
		 * 配置音频参数;
		 */
		public void configure(AudioConfig params) {
			int audioFormat;
			// Only a bit depth of exactly 8 selects 8-bit PCM; any other value falls back to
			// 16-bit. Capture is mono from the CAMCORDER source.
			if (params.getBitDepth() == 8) {
				audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			} else {
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			}
			// The smallest buffer the platform accepts for this rate, channel and format. run
			// reuses this same count as its read length.
			bufferSize = AudioRecord.getMinBufferSize(params.getSampleRate(),
					AudioFormat.CHANNEL_IN_MONO, audioFormat);
			audioRecord = new AudioRecord(
					MediaRecorder.AudioSource.CAMCORDER, params.getSampleRate(),
					AudioFormat.CHANNEL_IN_MONO, audioFormat,
					bufferSize);
			sampleRate = params.getSampleRate();
		}

		/**
		 * 开始音频采集,并返回采集结果;
		 */
		@Override
		public void run() {
			// Allocated once and reused for every read. Each encode call receives only the
			// readResult count filled in this pass.
			short[] pcmBuffer = new short[bufferSize];
			synchronized (audioRecord) {
				audioRecord.notifyAll();
			}
			// Preview output on the recorder stays off until the first chunks have been discarded;
			// it is switched back on once, through isDrop.
			recorder.setPreviewEnabled(false);
			chunkIndex = 0;
			boolean isDrop = true;
			// Number of leading recording chunks that are read but never encoded: 3 by default,
			// raised to 5 by the timing check below.
			int ddelay = 3;
			int readResult = 0;
			while (isRunning()) {
				try {
					long readStart;
					long readEnd;
					if (0 != chunkIndex) {
						readStart = System.currentTimeMillis();
						readResult = audioRecord.read(pcmBuffer, 0,
								bufferSize);
						readEnd = System.currentTimeMillis();
					} else {
						readStart = System.currentTimeMillis();
						readResult = audioRecord.read(pcmBuffer, 0,
								bufferSize);
						readEnd = System.currentTimeMillis();
						// Measured only on the very first read. It uses startTime from begin, so
						// begin must run before the thread starts.
						sampleCount = (int) (System.currentTimeMillis() - startTime)
								* sampleRate / 1000;
					}
					long timeInterval = readEnd - readStart;
					// 读取过快时多丢弃几块开头的数据
					if (timeInterval < readResult * 1000 / sampleRate / 2) {
						ddelay = 5;
					}

					// A non-positive result ends the loop. Only a failure before any recording
					// chunk posts msgAudioFail, replacing a pending one, so that recordHandler
					// tears the session down.
					if (readResult <= 0) {
						LogUtil.e(threadName, chunkIndex
								+ "Read PCM data failed! result = "
								+ Integer.toString(readResult));
						setRunning(false);
						recorder.setPreviewEnabled(false);
						if (chunkIndex == 0) {
							recordHandler.removeMessages(msgAudioFail);
							recordHandler.obtainMessage(msgAudioFail)
									.sendToTarget();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					setRunning(false);
					recorder.setPreviewEnabled(false);
					RecorderLog.error(
							toString()
									+ ".exception.audio."
									+ "Read PCM data failed! result = "
									+ Integer.toString(readResult));

					recordHandler.removeMessages(msgAudioFail);
					recordHandler.obtainMessage(msgAudioFail).sendToTarget();
					continue;
				}

				// Chunks read while the recorder is not recording are discarded and leave
				// chunkIndex at 0, so the drop window only starts once recording is live.
				if (recorder.isRecording()) {
					if (0 == chunkIndex) {
						// The first recording chunk is not encoded. It only reports code 2/1
						// through RecorderManager's record callback.
						RecorderManager.getInstance().postRecordCallback(2,
								1, "开始录制");
					} else {
						// With ddelay 3, chunks 1 and 2 are dropped and chunk 3 is the first one
						// encoded. The first encoded chunk also turns preview output back on.
						if (chunkIndex >= ddelay) {
							if (isDrop) {
								isDrop = false;
								recorder.setPreviewEnabled(true);
							}
							recorder.audioEncodeAndTransmit(pcmBuffer,
									readResult);
						}
					}
					chunkIndex++;
				}

			}
			// Setting finished and notifying under the same monitor that stopRecord waits on means
			// the waiter cannot miss the signal.
			synchronized (audioRecord) {
				finished = true;
				audioRecord.notifyAll();
			}
		}

		/**
		 * 停止音频录制;
		 */
		public void stopRecord() {
			// Waits only if the loop may still be running. The while loop re-checks finished, so a
			// wakeup before run exits does not end the wait early.
			if (isRunning() || !finished) {
				setRunning(false);
				synchronized (audioRecord) {
					try {
						while (!finished) {
							audioRecord.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			recorder.setPreviewEnabled(false);
			// Stopped and released only after run has left its loop, so no read is in progress.
			// The null makes later calls skip this block.
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		}

		/**
		 * A failure in startRecording is only printed. The thread starts anyway, and a failing
		 * read then ends it through the error path in run.
		 */
		public void begin() {
			try {
				audioRecord.startRecording();
				startTime = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}

			setRunning(true);

			start();
		}

		/**
		 * 设置是否应该继续录音线程;
		 * 
		 * @param isRunning
		 */
		private void setRunning(Boolean isRunning) {
			synchronized (running) {
				running = isRunning;
			}
		}

		/**
		 * 返回录音线程标志位;
		 * 
		 * @return
		 */
		private boolean isRunning() {
			synchronized (running) {
				return running;
			}
		}
	}

	/**
	 * Set together with faceDetecting when detection starts, and returned by startFaceDetection.
	 * stopPreview stops detection only when both are true.
	 */
	protected boolean faceDetected;
	/**
	 * Decides whether a shake triggers focusCenter while RecorderManager is not active.
	 * setAutoFocus changes it later, but needsLifecycle does not follow.
	 */
	private boolean autoFocusEnabled = false;
	/**
	 * Computed once in the constructor. It decides whether the shake sensor is registered on
	 * visibility changes and dropped on detach.
	 */
	private boolean needsLifecycle = false;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built the view. Message 501 carries a Face[] array.
	 */
	class FaceMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 501) {
				Face[] faces = (Face[]) msg.obj;
				if (faceDataTask != null) {
					faceDataTask.setFaces(faces);
					// Removing the pending task before posting collapses a backlog, so only the
					// newest faces are drawn. The task holds a single array that each message
					// overwrites.
					removeCallbacks(faceDataTask);
					post(faceDataTask);
				}
			}
			super.handleMessage(msg);
		}
	}

	class FaceDataTask implements Runnable {
		Face[] faces;

		public void setFaces(Face[] faces) {
			this.faces = faces;
		}

		@Override
		public void run() {
			// The drawn result is stored in faceBitmap for subclasses to use.
			faceBitmap = FaceOverlay.drawFaces(faces);
		}
	}

	protected Bitmap faceBitmap = null;

	/**
	 * Fetched lazily from RecorderManager's params and cached. openCamera, onPause and
	 * clearPreviewParams null the cache so the next call fetches it again.
	 */
	public VideoConfig getPreviewConfig() {
		if (previewConfig == null) {
			previewConfig = RecorderManager.getInstance().getParams().getVideoConfig();
		}
		return previewConfig;
	}

	/**
	 * Self-reposting OSD refresh. Each pass refreshes the overlay view; while recording (and not
	 * still pending start) it also captures the view into a bitmap and hands it, with its
	 * placement rectangle, to the recorder.
	 */
	class OsdUpdateTask implements Runnable {

		private int previewHeight = 0, previewWidth = 0;
		private boolean rotated = true;
		private int displayWidth = 1;
		/**
		 * Filled by captureOsd with the overlay bounds, then passed to updateOSD as left, top,
		 * right and bottom.
		 */
		private RectF osdRect = new RectF();
		private VideoConfig previewConfig;
		private int[] osdPosition = new int[2];
		private int orientation = 1;
		private Rect clipRect = new Rect();

		public OsdUpdateTask() {
			refreshSize();
		}

		public void refreshSize() {
			previewConfig = getPreviewConfig();
			rotated = isRotated();
			displayWidth = previewConfig.getOutputWidth();
			// This field named orientation holds the output height, and is passed in that position
			// to captureOsd.
			orientation = previewConfig.getOutputHeight();
			// For the texture view, a rotated setup keeps the config's width and height, and an
			// unrotated one swaps them; for example, a 1280x720 config at total rotation 0 gives
			// 720x1280. Other views use their own measured size.
			if (usesTextureView) {
				if (rotated) {
					previewWidth = previewConfig.getWidth();
					previewHeight = previewConfig.getHeight();
				} else {
					previewWidth = previewConfig.getHeight();
					previewHeight = previewConfig.getWidth();
				}
			} else {
				previewWidth = getWidth();
				previewHeight = getHeight();
			}
		}

		@Override
		public void run() {
			if (osdBuilder == null) {
				return;
			}
			// The outer cached config is null after onPause or clearPreviewParams. Returning here
			// also ends the repost chain.
			if (CameraCoderBaseView.this.previewConfig == null) {
				return;
			}
			// Holds the recorder's monitor while reading its state and pushing the OSD bitmap.
			synchronized (recorder) {
				if (startRequested) {
					osdBuilder.refreshOsdView(osdView);
					if (recorder.isRecording() && !recorder.isStartPending()) {
						refreshSize();
						clipRect.set(0, 0, previewWidth, previewHeight);
						Bitmap ret = osdBuilder.captureOsd(osdView, previewWidth,
								previewHeight, previewConfig.getWidth(),
								previewConfig.getHeight(), rotated, displayWidth,
								orientation, osdRect);
						if (ret != null) {

							recorder.updateOSD(ret, osdRect.left, osdRect.top,
									osdRect.right, osdRect.bottom);
						}
					}
					// Reposted only while startRequested holds. Once the chain stops, only
					// setupOsd posts a new task.
					osdBuilder.postDelayedOnce(osdView, this,
							100L);
				}
			}
		}

	}

	/**
	 * Starts face detection when run. releaseCamera removes any pending post of it from
	 * faceHandler.
	 */
	Runnable focusTask = new Runnable() {

		@Override
		public void run() {
			startFaceDetection();
		}
	};

	/**
	 * This and the next two getters return 0 when no camera is open or no parameters are
	 * available, so 0 does not prove the camera supports no exposure range.
	 */
	public int getMaxExposure() {
		if (camera != null) {
			Parameters pars = camera.getParameters();
			if (pars != null) {
				return pars.getMaxExposureCompensation();
			}
		}
		return 0;
	}

	public int getMinExposure() {
		if (camera != null) {
			Parameters pars = camera.getParameters();
			if (pars != null) {
				return pars.getMinExposureCompensation();
			}
		}
		return 0;
	}

	public int getExposureCompensation2() {
		if (camera != null) {
			Parameters pars = camera.getParameters();
			if (pars != null) {
				return pars.getExposureCompensation();
			}
		}
		return 0;
	}

	/**
	 * Reads the feature flags from RecorderManager's params once. Later changes to those params do
	 * not reach an existing view, except through setAutoFocus.
	 */
	public CameraCoderBaseView(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		bringToFront();
		usesTextureView = this instanceof CameraCoderTextureView;
		if (RecorderManager.getInstance().mineFlag) {
			orientationListener = new OrientationTracker(context
					.getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL);
		}
		autoFocusEnabled = RecorderManager.getInstance().getParams()
				.isEnableAutoFocus();
		autoFocusRecording = RecorderManager.getInstance().getParams()
				.isEnableAutoFocusRecording();
		// Sensor registration is needed if autofocus is enabled either before or during recording.
		needsLifecycle = autoFocusEnabled || autoFocusRecording;

		startPending = false;
		faceHandler = new FaceMessageHandler();
		if (usesTextureView) {
			// Default sizes used by applyPreviewSettings when the configured size cannot be
			// applied: 1280x720 for the texture view, otherwise 640x480.
			defaultSizes = new int[] { 1280, 720 };
		} else {
			defaultSizes = new int[] { 640, 480 };
		}
		recorderHandler = new Handler(this);
		// Receives recorderHandler, so its messages reach this view's handleMessage.
		recorder = new Recorder(context, 0, recorderHandler);
		faceCallback = new FaceDetectionCallback(faceHandler);
		// The front camera is chosen only when the device has more than one camera and the params
		// enable it. Otherwise the back camera is used.
		if (cameraCount() > 1 && RecorderManager.getInstance().getParams().isEnableFront()) {
			cameraFacing = CameraInfo.CAMERA_FACING_FRONT;
		} else {
			cameraFacing = CameraInfo.CAMERA_FACING_BACK;
		}

	}

	public void setOutputMode(int value) {
		if (recorder != null) {
			recorder.setMixAudioVolume(value);
		}
	}

	public void setOutputPath(String value) {
		// A null or empty path is replaced by a new temporary path with a jpg extension from
		// RecorderFiles.
		if (TextUtils.isEmpty(value)) {
			settings.outputPath = RecorderFiles
					.createTempPath("jpg");
		} else {
			settings.outputPath = value;
		}
	}

	/**
	 * Last display rotation seen by OrientationTracker. It is compared with fresh readings to
	 * detect a screen turn.
	 */
	private int displayRotation = 0;

	public void setUserRotation(int newRotation) {
		// Ignored while recording, or when the value is unchanged. Only an accepted change re-lays
		// out the OSD.
		if (!recorder.isRecording() && (userRotation != newRotation)) {
			userRotation = newRotation;
			if (osdBuilder != null) {
				osdBuilder.updateForOrientation(userRotation,
						osdView);
			}
		}
	}

	private boolean osdEnabled = false;

	public void setOsdEnabled(boolean value) {
		osdEnabled = value;
		if (osdEnabled) {
			setupOsd();
		} else {
			clearOsd();
		}
	}

	public boolean isRecording() {
		if (recorder == null) {
			return false;
		}
		return recorder.isRecording();
	}

	public boolean isRecordRunning() {
		if (recorder == null) {
			return false;
		}
		return recorder.isStartPending();
	}

	/**
	 * Returns -1 without a recorder, -2 when not recording, the record frame rate while start is
	 * pending, and -3 otherwise.
	 */
	public int getRecordState() {
		if (recorder == null) {
			return -1;
		}
		if (!recorder.isRecording()) {
			return -2;
		}
		if (recorder.isStartPending()) {
			return recorder.getRecordFps();
		}
		return -3;
	}

	/**
	 * Returns -1 without a recorder, -2 when not recording, -3 while start is pending, and
	 * otherwise the uploaded record time.
	 */
	public int getAudioState() {
		if (recorder == null) {
			return -1;
		}
		if (!recorder.isRecording()) {
			return -2;
		}
		if (recorder.isStartPending()) {
			return -3;
		}
		return recorder.getRecordUploadedTime();
	}

	protected RecordOptions settings = new RecordOptions();
	private String colorEffect = Parameters.EFFECT_NONE;
	private int defaultSizes[] = null;

	/**
	 * Which autofocus flag applies depends on whether RecorderManager reports an active session:
	 * autoFocusRecording while active, autoFocusEnabled otherwise.
	 */
	private SensorController.ShakeListener shakeListener = new SensorController.ShakeListener() {

		@Override
		public void onShake() {
			if (RecorderManager.getInstance().isActive()) {
				if (autoFocusRecording) {
					RecorderManager.getInstance().focusCenter();
				}
			} else {
				if (autoFocusEnabled) {
					RecorderManager.getInstance().focusCenter();
				}
			}
		}
	};

	/**
	 * Re-initialises FaceOverlay geometry on every call, but registers the listener only once. Any
	 * failure clears both flags, and the method returns false.
	 */
	public boolean startFaceDetection() {
		try {
			if (camera != null) {
				updateFaceRect();
				if (!faceDetecting) {
					try {
						camera.setFaceDetectionListener(faceCallback);
						camera.startFaceDetection();
						faceDetecting = true;
						faceDetected = true;
						faceDataTask = new FaceDataTask();
					} catch (Exception e) {
						e.printStackTrace();
						faceDetecting = false;
						faceDetected = false;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			faceDetecting = false;
			faceDetected = false;
		}
		return faceDetected;
	}

	/**
	 * Runnable form of RecorderManager.refreshPreviewPadding, which subclasses can post.
	 */
	protected Runnable previewTask = new Runnable() {

		@Override
		public void run() {
			RecorderManager.getInstance().refreshPreviewPadding();
		}
	};

	/**
	 * Set by startRecord and cleared when msgStart starts the recorder. onResume retries
	 * startRecording while it is still set.
	 */
	private boolean startPending = false;

	public void onResume() {
		if (startPending) {
			try {
				startRecording();
			} catch (RecorderStateException e) {
				e.printStackTrace();
			}
		}
		setupOsd();
	}

	private Handler recorderHandler;
	/**
	 * What codes for recordHandler: 100 starts the recorder, 101 tears down after an audio
	 * failure.
	 */
	private final int msgStart = 100, msgAudioFail = 101;
	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built the view. The audio thread only posts here.
	 */
	private Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgStart:
				try {
					// On failure startPending stays set, so a later onResume tries again. The
					// error goes to RecorderManager.handleError.
					recorder.startRecord();
					startPending = false;
					recordingStarted = true;
				} catch (RecorderStateException e) {
					e.printStackTrace();
					Log.e("CameraCoderBaseView", "startRecord", e);
					RecorderManager.getInstance().handleError(e);
				}
				break;
			case msgAudioFail:
				// Teardown order: mark the recorder cancelled and not pending, stop it, then stop
				// and drop the audio thread, then report error -3.
				recorder.setCancelled(true);
				recorder.setStartPending(false);
				recorder.stopRecord(true);
				if (audioThread != null) {
					try {
						audioThread.stopRecord();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
				audioThread = null;
				RecorderManager.getInstance().handleError(
						new RecorderStateException(-3,
								"Audio recorder start failed!"));
				break;
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public int cameraCount() {
		// Devices without the multi-camera API are treated as having a single camera.
		if (CoreUtils.hasFroyo()) {
			return Camera.getNumberOfCameras();
		} else {
			return 1;
		}
	}

	public int getCameraRotation() {
		return CameraUtils.getCameraOrientation(this.getContext(), cameraFacing);
	}

	/**
	 * 返回显示的旋转;
	 * 
	 * @return
	 */
	public int getTotalRotation() {
		// Sum of the user rotation and the camera sensor rotation, wrapped below 360. For example,
		// 90 + 270 gives 0.
		int angle = userRotation + getCameraRotation();
		return angle % 360;
	}

	public boolean isRotated() {
		// True for 90 or 270 degrees of total rotation, when width and height trade places.
		return (getTotalRotation() % 180) != 0;
	}

	public void setZoomHandler(ICameraZoomHandler value) {
		zoomHandler = value;
	}

	public void onPause() {
		// Teardown order matters: audio is stopped before the recorder is released, then the
		// preview is paused, pending face drawing is dropped, child views are removed, the cached
		// config is cleared and the OSD is detached.
		if (audioThread != null) {
			audioThread.stopRecord();
			audioThread = null;
		}
		if (recorder != null) {
			recorder.release();
		}
		onPausePreview();
		if (faceDataTask != null && faceHandler != null) {
			faceHandler.removeCallbacks(faceDataTask);
			faceDataTask = null;
		}
		removeAllViews();
		previewConfig = null;
		clearOsd();

		// The shared SensorController is released, and the orientation listener is dropped for
		// good. A later resume will not re-enable the orientation listener.
		SensorController.getInstance(getContext()).release();
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
		LogUtil.i("onPause", toString());
	}

	private FaceDetectionCallback faceCallback;

	/**
	 * Worked example: the result always starts as 640x480. If 640x360 is among the supported
	 * sizes, only its height is copied, giving 640x360.
	 */
	static Size chooseSize(Camera camera, List<Size> previewSizes) {
		final int size = previewSizes.size();
		// 预设大小;
		Size retSize = camera.new Size(640, 480);
		for (int i = 0; i < size; i++) {
			Size tmpSize = previewSizes.get(i);
			if (tmpSize.width == 640 && tmpSize.height == 360) {
				retSize.height = tmpSize.height;
				break;
			}
		}
		return retSize;
	}

	public void resetDisplay() {
		FaceOverlay.release();
	}

	public boolean isAudioActive() {
		// A live audio thread decides the answer. Without one, the recorder's pending-start flag
		// is used.
		if (audioThread != null) {
			return audioThread.isRunning();
		}
		if (recorder == null) {
			return false;
		}
		return recorder.isStartPending();

	}

	protected int jpegQuality = 90;

	/**
	 * Returns true whether or not a zoom handler is set. It returns false only if setZoomState
	 * throws.
	 */
	public boolean resetZoom() {
		boolean result = false;
		try {
			if (zoomHandler != null) {
				zoomHandler.setZoomState(0);
			}
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	public void focusCenter() {
		focusAtPoint(getWidth() / 2, getHeight() / 2);
	}

	public void focusAtPoint(int x, int y) {
		// Points on or beyond any edge, including 0, fall back to the view centre. The focus call
		// is posted to run on the view's thread.
		if (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight()) {
			x = getWidth() / 2;
			y = getHeight() / 2;
		}
		final int finalX = x;
		final int finalY = y;
		post(new Runnable() {

			@Override
			public void run() {
				focusAt(finalX, finalY);
			}
		});
	}

	public void focusAt(float x, float y) {
		// Reads previewConfig directly, so that config must already be loaded. A back camera in
		// FOCUS_MODE_AUTO gets one autofocus pass and returns. Every other path with an open
		// camera, including exceptions, clears fitScreen.
		if (camera != null) {
			if (!previewConfig.isFrontCamera()) {
				try {
					String focusMode = camera.getParameters().getFocusMode();
					if (focusMode.equals(Parameters.FOCUS_MODE_AUTO)) {
						camera.autoFocus(new Camera.AutoFocusCallback() {

							@Override
							public void onAutoFocus(boolean success, Camera camera) {
							}
						});
						return;
					}
				} catch (Exception e) {
				}
			}
			settings.fitScreen = false;
		}
	}

	public void openCamera() {
		// Order: drop the cached config, open the camera for cameraFacing, apply the preview and
		// parameters and push them to the recorder, let the subclass prepare, then hand the camera
		// to the zoom handler. Any failure sets camera to null and broadcasts error -2.
		try {
			previewConfig = null;
			camera = CoreUtils.hasFroyo() ? Camera.open(cameraFacing)
					: Camera.open();
			configureRecorder();
			prepare();
			if (zoomHandler != null) {
				zoomHandler.setMainCamera(camera);
				zoomHandler.initializeZoom();
			}
		} catch (Exception e) {
			camera = null;
			RecorderManager
					.getInstance()
					.sendExceptionBroadcast(
							getContext(),
							0,
							new RecorderStateException(-2, e
									.getMessage()));
		}
	}

	public void refreshOsd() {
		// Re-lays out the OSD for the current rotation and refreshes the task's cached sizes.
		if (osdBuilder != null) {
			osdBuilder.updateOsd(osdView,
					isRotated());
		}
		if (osdTask != null) {
			osdTask.refreshSize();
		}
	}

	public void notifyOrientationChanged() {
		if (osdBuilder != null) {
			osdBuilder.onOriChange(osdView);
		}
	}

	public boolean resetRecorder() {
		// The audio thread is always stopped and the recorder always marked cancelled. The result
		// is false when the recorder was not recording, otherwise stopRecord's result.
		if (audioThread != null) {
			audioThread.stopRecord();
			audioThread = null;
		}
		recorder.setCancelled(true);
		if (!recorder.isRecording()) {
			return false;
		}
		if (camera != null) {
			camera.addCallbackBuffer(null);
		}
		recordingStarted = false;
		return recorder.stopRecord(true);

	}

	public void clearPreviewParams() {
		previewConfig = null;
	}

	public void configureRecorder() {
		// The preview size must be applied before the other parameters, and both before the
		// recorder reads the config.
		applyPreviewSettings();
		applyCameraParameters();
		// Both calls return the same cached config object, so these setters rewrite it with its
		// own values. The only change is that the frame rate is capped at 30.
		VideoConfig pre = getPreviewConfig();
		VideoConfig pre2 = getPreviewConfig();
		pre2.setVideoSize(pre.getWidth(), pre.getHeight(), false);
		pre2.setFrontCamera(pre.isFrontCamera());
		pre2.setFrameRate(Math.min(30, pre2.getFrameRate()));
		pre2.setOutputSize(pre.getOutputWidth(), pre2.getOutputHeight());
		recorder.setVideoParams(pre2);
		recorder.setFeatureFlag(RecorderManager.getInstance().getParams()
				.isEnableHW());
		recorder.setAudioParams(RecorderManager.getInstance().getParams().getAudioConfig());
		int rotation = getTotalRotation();
		// The recorder receives the total rotation, user plus sensor, as its feature parameter.
		recorder.setFeatureParam(rotation);
	}

	public void startRecord(int mode, String _outputPath, String params,
			final double disapperTime) throws RecorderStateException {
		// The recording type is set before the state checks. It therefore changes even when an
		// exception -4 follows.
		recorder.setRecordingType(mode);
		if (recorder.isStartPending()) {
			throw new RecorderStateException(-4,
					"录制准备中..");
		}
		if (recorder.isRecording()) {
			throw new RecorderStateException(-4,
					"录制进行中..");
		}
		// Mode 1 is live output. It requires a path starting with rtmp (else -9) and a connected
		// network (else -6).
		if (mode == 1) {
			if (TextUtils.isEmpty(_outputPath)
					|| !_outputPath.startsWith("rtmp")) {
				throw new RecorderStateException(
						-9,
						"直播地址无效!");
			}
		}
		if (!recordingStarted && !isStreamReady()) {
			recordingStarted = false;
		}
		if (mode == 1) {
			if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
				throw new RecorderStateException(
						-6,
						"无网络连接!");
			}
		}
		recorder.setLiveSource(_outputPath, params, disapperTime);
		recorder.setFeatureParam(getTotalRotation());
		// Only marks the start as wanted. Without startRequested, onResume performs the actual
		// start later.
		startPending = true;
		if (startRequested) {
			onRecordStart();
			startRecording();
		}
	}

	public boolean isPaused() {
		return settings.isLocked();
	}

	public void applyPreviewSettings() {
		// Tries the configured size first. If anything throws, it repeats with the default sizes
		// from the constructor. In both paths, low-preview mode uses chooseSize.
		VideoConfig previewConfig = getPreviewConfig();
		int desiredWidth = defaultSizes[0];
		int desiredHeight = defaultSizes[1];
		try {
			Camera.Parameters cp = camera.getParameters();
			cp.setRecordingHint(RecorderManager.getInstance().getParams()
					.isEnableRecordingHint());
			if (RecorderManager.getInstance().getParams().isEnableLowPreview()
					|| RecorderManager.getInstance().isLowBeautifyEnabled()) {
				Size previewSize = chooseSize(camera, cp
						.getSupportedPreviewSizes());
				if (previewSize != null) {
					cp.setPreviewSize(previewSize.width, previewSize.height);
					previewConfig.setPreviewSize(previewSize.width, previewSize.height);
				} else {
					cp.setPreviewSize(desiredWidth, desiredHeight);
					previewConfig.setPreviewSize(desiredWidth, desiredHeight);
				}
			} else {
				Size defaultPreviewSize = camera.new Size(previewConfig.getWidth(),
						previewConfig.getHeight());
				// fitPreviewSize is given the Size object and its fields are read back afterwards
				// as the chosen preview size.
				CameraUtils.fitPreviewSize(defaultPreviewSize, cp
						.getSupportedPreviewSizes());
				previewConfig.setPreviewSize(defaultPreviewSize.width,
						defaultPreviewSize.height);
				cp.setPreviewSize(previewConfig.getWidth(), previewConfig.getHeight());
			}
			camera.setParameters(cp);
		} catch (Exception e) {
			e.printStackTrace();
			RecorderLog.error(toString() + "preparePreview-Exception"
					+ e.getMessage() + "..");
			LogUtil.e("CameraCoderBaseView", "preparePreview->" + e.getMessage()
					+ "..");
			Size defaultPreviewSize = camera.new Size(desiredWidth,
					desiredHeight);
			Camera.Parameters cp = camera.getParameters();
			cp.setRecordingHint(RecorderManager.getInstance().getParams()
					.isEnableRecordingHint());
			if (RecorderManager.getInstance().getParams().isEnableLowPreview()
					|| RecorderManager.getInstance().isLowBeautifyEnabled()) {
				Size previewSize = chooseSize(camera, cp
						.getSupportedPreviewSizes());
				if (previewSize != null) {
					cp.setPreviewSize(previewSize.width, previewSize.height);
					previewConfig.setPreviewSize(previewSize.width, previewSize.height);
				} else {
					CameraUtils.fitPreviewSize(defaultPreviewSize, cp
							.getSupportedPreviewSizes());
					cp.setPreviewSize(defaultPreviewSize.width,
							defaultPreviewSize.height);
					previewConfig.setPreviewSize(defaultPreviewSize.width,
							defaultPreviewSize.height);
				}
			} else {
				CameraUtils.fitPreviewSize(defaultPreviewSize, cp
						.getSupportedPreviewSizes());
				cp.setPreviewSize(defaultPreviewSize.width,
						defaultPreviewSize.height);
				previewConfig.setPreviewSize(defaultPreviewSize.width,
						defaultPreviewSize.height);
			}
			camera.setParameters(cp);
		}
		// The front-camera flag comes from the real CameraInfo of cameraFacing where that API
		// exists; otherwise the camera is treated as a back camera.
		if (CoreUtils.hasFroyo()) {
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(cameraFacing, info);
			previewConfig
					.setFrontCamera((info.facing == CameraInfo.CAMERA_FACING_FRONT));
		} else {
			previewConfig.setFrontCamera(false);
		}
		setBeautify(RecorderManager.getInstance().getParams()
				.isEnableBeautify());
		RecorderManager.getInstance().refreshPreviewPadding();
	}

	public abstract void setBeautify(boolean value);

	public abstract RecorderManager.ScaleSize getOutputSize();

	public void setAudioMute(boolean mute) {
		// Keeps the flag for isAudioMuted. applyAudioMute below changes only the recorder.
		audioMuted = mute;
		recorder.setAudioMute(mute);
	}

	public void applyAudioMute(boolean mute) {
		recorder.setAudioMute(mute);
	}

	public boolean isAudioMuted() {
		return audioMuted;
	}

	private boolean audioMuted = false;

	public void setMixAudio(boolean on) {
		if (recorder != null) {
			recorder.enableMixAudio(on);
		}
	}

	public boolean setNoiseSuppression(int level) {
		boolean result = false;
		if (recorder != null) {
			// Any non-negative return from the recorder counts as success.
			result = recorder.setAudioNsLevel(level) >= 0;
		}
		return result;
	}

	public void setAudioFilter(AudioFilter audioFilter) {
		if (recorder != null && audioFilter != null) {
			// The recorder receives the filter's enum ordinal, so reordering AudioFilter changes
			// which filter is applied.
			recorder.setAudioFilter(audioFilter.ordinal());
		}
	}

	public void bindMediaPlayers() {
		RdMediaPlayer[] players = RecorderManager.getInstance().getMediaPlayers();
		if (players != null && recorder != null) {
			recorder.onBind(players);
		}
	}

	public void clearOsd() {
		// Detaches the view and stops the task through the builder. The builder and view are
		// destroyed only if this view owns them. The recorder's OSD is cleared with a null bitmap
		// and -1 bounds.
		if (osdBuilder != null) {
			osdBuilder.removeOsdView(osdView, this,
					osdTask);
			if (ownsOsd) {
				osdView = null;
				osdBuilder.cleanUp();
				osdBuilder = null;
			}
		}
		ownsOsd = true;
		if (recorder != null) {
			recorder.updateOSD(null, -1.0F, -1.0F, -1.0F, -1.0F);
		}
	}

	public void setupOsd() {
		// Always clears first. It prefers a builder of its own and otherwise borrows the
		// manager's. A new OsdUpdateTask is posted each time.
		clearOsd();
		osdBuilder = RecorderManager.getInstance().createOsd(getContext());
		if (osdBuilder != null) {
			ownsOsd = true;
		} else {
			ownsOsd = false;
			osdBuilder = RecorderManager.getInstance().getOsdBuilder();
		}
		if (osdBuilder != null) {
			osdBuilder.setScaleMode(usesTextureView);
			osdView = osdBuilder
					.attach(this, isRotated(),
							userRotation);
			osdTask = new OsdUpdateTask();
			osdBuilder.postOnMain(osdTask);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching always stops the sensor and clears its listener when needed.
		// onWindowVisibilityChanged turns them back on when the view becomes visible.
		if (needsLifecycle) {
			SensorController.getInstance(getContext()).stopListening();
			SensorController.getInstance(getContext()).setListener(null);
		}
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Visibility toggles the orientation listener and the shake sensor together.
		if (visibility == View.VISIBLE) {
			if (orientationListener != null) {
				orientationListener.enable();
			}
			if (needsLifecycle) {
				SensorController.getInstance(getContext()).setListener(
						shakeListener);
				SensorController.getInstance(getContext()).startListening();
			}
		} else {
			if (orientationListener != null) {
				orientationListener.disable();
			}
			if (needsLifecycle) {
				SensorController.getInstance(getContext()).setListener(null);
				SensorController.getInstance(getContext())
						.stopListening();
			}
		}

	}

	private void startRecording() throws RecorderStateException {
		// Nothing happens until startRequested is set. The caller's startPending stays set, so
		// onResume can retry.
		if (!startRequested) {
			return;
		}
		if (recorder != null) {
			recorder.setCancelled(false);
			recorder.setStartPending(true);
		}
		// Without an audio config, or with an audio thread already running, only the recorder
		// start is posted.
		if (RecorderManager.getInstance().getParams().getAudioConfig() == null
				|| audioThread != null) {
			recordHandler.removeMessages(msgStart);
			recordHandler.obtainMessage(msgStart).sendToTarget();
			return;
		}
		try {
			if (recorder != null) {
				recorder.setStartPending(true);
			}
			// A new thread per start: it is configured, its capture begun, and then msgStart is
			// posted. The recorder is already pending, so run skips reads until the recorder
			// reports recording.
			audioThread = new AudioRecordThread();

			audioThread.configure(RecorderManager.getInstance().getParams()
					.getAudioConfig());
			audioThread.begin();
			recordHandler.removeMessages(msgStart);
			recordHandler.obtainMessage(msgStart).sendToTarget();
		} catch (Exception ex) {
			// A setup failure stops the recorder, clears the pending flag and surfaces error -3 to
			// the caller.
			recorder.stopRecord(true);
			audioThread = null;
			if (recorder != null) {
				recorder.setStartPending(false);
			}
			throw new RecorderStateException(-3, "Audio recorder start failed!！",
					ex);
		}

	}

	public void setColorEffect(String colorEffectParam) {
		// Stored even with no camera open, so applyCameraParameters applies it on the next open if
		// supported.
		colorEffect = colorEffectParam;
		if (camera != null) {
			try {
				Camera.Parameters cp = camera.getParameters();
				if (CameraUtils.isSupported(colorEffect,
						cp.getSupportedColorEffects())) {
					LogUtil.i("CameraCoderBaseView", "setColorEffect:"
							+ colorEffectParam);
					cp.setColorEffect(colorEffectParam);
				}
				camera.setParameters(cp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public boolean setExposureCompensation(int exposureCompensationParam) {
		if (camera != null) {
			// Stored in the shared params first, so applyCameraParameters reapplies it after the
			// camera is reopened.
			RecorderManager.getInstance().getParams()
					.setExposureCompensation(exposureCompensationParam);

			CameraUtils.setExposureCompensation(camera, exposureCompensationParam);

		}
		return false;
	}

	public boolean setTorch(boolean parammToggleFlash) {
		// Stored even with no camera or no torch support. It is reapplied when the parameters are
		// next set.
		torchOn = parammToggleFlash;
		if (camera != null) {
			try {
				Parameters cp = camera.getParameters();
				if (CameraUtils.isSupported(
						Parameters.FLASH_MODE_TORCH, cp
								.getSupportedFlashModes())) {
					cp.setFlashMode(torchOn ? Parameters.FLASH_MODE_TORCH
							: Parameters.FLASH_MODE_OFF);
					camera.setParameters(cp);
				}
			} catch (Exception e) {
				LogUtil.e("CameraCoderBaseView", "setFlashMode->"
						+ e.getMessage() + "..");
				e.printStackTrace();
			}
		}
		return true;
	}

	public boolean isTorchOn() {
		return torchOn;
	}

	private VideoConfig previewConfig;

	@SuppressLint("NewApi")
	public boolean applyCameraParameters() {
		// Returns false with no camera, and also when any parameter call throws, in which case the
		// error is only logged.
		if (camera == null) {
			LogUtil.i("CameraCoderBaseView",
					"The Camera recordermainif closed the time!");
			return false;
		}
		boolean ret = false;
		try {
			Parameters cp = camera.getParameters();
			cp.set("max-num-detected-faces-hw", 2);

			int min = 30000;
			// Camera fps ranges are scaled by 1000, so 30000 asks for 30 fps.
			CameraUtils.setPreviewFpsRange(cp, min);

			cp.setRecordingHint(RecorderManager.getInstance().getParams()
					.isEnableRecordingHint());
			List<String> FocusModes = cp.getSupportedFocusModes();
			// Auto focus is preferred; continuous video focus is used only when auto is
			// unsupported.
			if (CameraUtils.isSupported(Parameters.FOCUS_MODE_AUTO, FocusModes)) {
				cp.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			} else if (CameraUtils.isSupported(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
					FocusModes)) {
				cp.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			cp.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			// Spot metering is requested only for a front camera, and only if the device lists it
			// among its auto-exposure values.
			if (checkParams()) {
				String exposureModes = cp.get("auto-exposure-values");
				if (exposureModes != null && exposureModes.indexOf("spot-metering") >= 0) {
					cp.set("auto-exposure", "spot-metering");
				}
			}
			if (cp.isZoomSupported() && zoomHandler != null) {
				int z = zoomHandler.getZoomValue();
				cp.setZoom(z);
			}

			if (CameraUtils.isSupported(colorEffect, cp
					.getSupportedColorEffects())) {
				cp.setColorEffect(colorEffect);
			}

			String m = torchOn ? Parameters.FLASH_MODE_TORCH
					: Parameters.FLASH_MODE_OFF;
			cp.setFlashMode(m);
			cp.set("max-num-detected-faces-hw", 2);
			if (RecorderManager.getInstance().getParams()
					.isToggleVideoStabilization()
					&& cp.isVideoStabilizationSupported()) {
				cp.setVideoStabilization(true);
			}
			CameraUtils.setExposureCompensation(camera, RecorderManager.getInstance().getParams()
					.getExposureCompensation());
			camera.setParameters(cp);
			ret = true;
		} catch (Exception e) {
			String mess = "setCameraParameters->"
					+ e.getMessage();
			RecorderLog.error(mess + "..");
		}
		return ret;
	}

	public boolean stopPreview() {
		// Face detection is stopped only when both flags show it was started. faceDetecting is
		// cleared in every case.
		if (camera != null && faceDetecting && faceDetected) {
			try {
				camera.stopFaceDetection();
			} catch (Exception e) {
				e.printStackTrace();
			}
			camera.setFaceDetectionListener(null);
		}
		faceDetecting = false;
		onPreviewStop();
		resetDisplay();
		return true;
	}

	int cameraId = 0;

	public void releaseCamera() {
		// Cancels any pending focusTask, stops the preview and face detection, clears the
		// callbacks, then stops and releases the camera.
		if (faceHandler != null) {
			faceHandler.removeCallbacks(focusTask);
		}
		if (camera != null) {
			stopPreview();
			camera.setPreviewCallback(null);
			camera.setPreviewCallbackWithBuffer(null);
			if (previewStarted) {
				camera.stopPreview();
				previewStarted = false;
			}
			camera.release();
			camera = null;
		}
		faceDetecting = false;
	}

	private boolean autoFocusRecording = false;

	public boolean checkParams() {
		// Also reloads the cached config as a side effect.
		previewConfig = getPreviewConfig();
		return previewConfig.isFrontCamera();
	}

	public void updateFaceRect() {
		VideoConfig config = getPreviewConfig();
		int width;
		int height;
		// With a sensor rotation of 90 or 270, the overlay gets the config's height as width. For
		// example, 1280x720 becomes 720x1280.
		if (getCameraRotation() % 180 != 0) {
			width = config.getHeight();
			height = config.getWidth();
		} else {
			width = config.getWidth();
			height = config.getHeight();
		}
		FaceOverlay.init(getContext(), cameraFacing, getTotalRotation(), width, height);
	}

	public void setFitScreen(boolean value) {
		settings.fitScreen = value;
	}

	public void setFlipHorizontal(boolean value) {
		settings.flipHorizontal = value;
	}

	public boolean isFitScreen() {
		return settings.fitScreen;
	}

	public boolean isFlipHorizontal() {
		return settings.flipHorizontal;
	}

	public String getOutputPath() {
		// Synchronised on the view itself, which setOutputPath does not do.
		synchronized (this) {
			return settings.outputPath;
		}
	}

	public void setSettings(int _orientation, int _previewHeight,
			int _quality, boolean audioEnabled) {
		settings.orientation = _orientation;
		settings.previewHeight = _previewHeight;
		settings.quality = _quality;
		settings.audioEnabled = audioEnabled;
	}

	private AudioRecordThread audioThread = null;

	@Override
	public boolean handleMessage(Message msg) {
		// Only message 1 is handled. When it arrives and the recorder has stopped, the audio
		// thread is stopped and dropped. True marks the message handled.
		if (msg.what != 1) {
			return false;
		}
		if (!recorder.isRecording()) {
			if (audioThread != null) {
				audioThread.stopRecord();
				audioThread = null;
			}
		}
		return true;
	}

	public abstract void onStart();

	public abstract void openOrStartPreview();

	public abstract void onRecordStart();

	public abstract boolean isStreamReady();

	public abstract boolean isEncoderReady();

	public abstract void postFaceDetectionError();

	public abstract void onPreviewStop();

	public abstract void onPausePreview();

	public abstract List<String> getSupportedFormats();

	public abstract void onRelease();

	public abstract void prepare() throws IOException;

	public abstract void onPreviewStart();

	public abstract void onDestroy();

	public abstract boolean switchCamera();

	/**
	 * Fits the preview size to the open camera again.
	 */
	public void updatePreviewSize() {
		if (camera != null) {
			applyPreviewSettings();
		}
	}

	public int getCameraIndex() {
		return cameraFacing;
	}

	public boolean isSurfaceBased() {
		return usesTextureView;
	}

	public void setAutoFocus(boolean auto) {
		autoFocusEnabled = auto;
	}

	/**
	 * 已录制时长(毫秒)
	 */
	public int getRecordTimeMs() {
		// Elapsed record time as reported by the recorder. Like the pause and resume calls below,
		// it requires the recorder created in the constructor.
		return recorder.getRecordUploadedTime();
	}

	public int pauseRecord() {
		return recorder.pause();
	}

	public int continueRecord() {
		return recorder.resume();
	}

	public boolean isRecordPaused() {
		return recorder.isPaused();
	}

}
