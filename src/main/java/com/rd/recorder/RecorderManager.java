/*
 * Singleton that runs camera capture, local recording and live streaming, and turns the engine's
 * broadcast events into callbacks on IRecorderCallBack. init stores the application context, loads
 * native libraries and authenticates. prepare then builds a camera engine view, puts it in the
 * caller's layout, registers the event receiver and sets recorderMode to 0; getCustomSource
 * switches to mode 2 instead. startRecord sends a target to local recording, a direct push URL, or
 * a UID address request whose reply comes back through pushReceiver. The push state (pushing,
 * reconnecting, notifyReconnect, liveStopped) is shared with two delayed runnables on the
 * main-thread handler, and release tears everything down.
 */
package com.rd.recorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rd.auth.LiveUtils;
import com.rd.auth.RdAuth;
import com.rd.http.AsyncHttpResponseHandler;
import com.rd.ireader.ExImageReader;
import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.CpuInfoReader;
import com.rd.lib.utils.DeviceSupportUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.lib.utils.ThreadPoolUtils;
import com.rd.recorder.api.AudioFilter;
import com.rd.recorder.api.ICameraPreviewer;
import com.rd.recorder.api.IRecorderCallBack;
import com.rd.recorder.api.IRecorderCallBackShot;
import com.rd.recorder.api.IRecorderPreivewCallBack;
import com.rd.recorder.api.IRecorderSourceCustom;
import com.rd.recorder.api.IRecorderTextureCallBack;
import com.rd.recorder.api.RecorderConfig;
import com.rd.recorder.config.AudioParams;
import com.rd.recorder.config.VideoConfig;
import com.rd.recorder.config.VideoParams;
import com.rd.recorder.util.RecorderFiles;
import com.rd.recorder.util.RecorderLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecorderManager {
	private Class<?> osdClass;
	private CameraCoderBaseView recorder;
	private IRecorderCallBack callBack;
	private IRecorderPreivewCallBack previewCallBack;
	private IRecorderTextureCallBack textureCallBack;
	private String rtmpUrl;
	private OSDBuilder osdBuilder;
	private Context context;
	private String channelId;
	private RelativeLayout parentLayout;
	private String liveId;
	/**
	 * Read only by getMaxBitrate, which clamps it to 1..30 and scales by one million, so the
	 * default 5 gives 5,000,000.
	 */
	private int maxBitrateMb = 5;
	RectF focusRect = null;
	String chatRoomId = null;
	private boolean liveActive = false;
	private String appKey;
	private String appSecret;
	private static RecorderManager instance;
	/**
	 * -1 means no source yet, 0 means the camera engine built by prepare, and 2 means the custom
	 * source from getCustomSource; isActive, startRecorder and stopAndNotify all branch on it.
	 */
	private int recorderMode = -1;
	private IAnchor anchor;
	private RecorderMessageReceiver eventReceiver;
	private ArrayList<RdMediaPlayer> mediaPlayers = null;
	private RdMediaPlayer[] mediaPlayerArray;
	/**
	 * Flattened face boxes, four floats per face in left, top, right, bottom order, filled by
	 * setFaceRects.
	 */
	float[] faceRects = null;
	float zoom = 0.0f;
	private boolean debugEnabled;
	public String tag = "RecorderManager";
	private CustomRecorderSource customSource;
	boolean autoReconnect = false;
	private int beautyLevel = 50;

	/**
	 * Action of the broadcast that carries the push-address reply; pushReceiver is registered for
	 * it only in the UID branch of startRecord.
	 */
	private final String rtmpAction = "thisrdjnirtmp\u63a8\u6d41\u5730\u5740";
	 
	/**
	 * Keep-alive heartbeat: startLive first posts it after 10 s, and it then reposts itself every
	 * 60 s for as long as a push or recording is running; it removes its own pending copy first so
	 * only one is ever queued.
	 */
	private Runnable reconnectTask = new Runnable() {

		@Override
		public void run() {
			if (pushing || isActive()) {
				// Reports only for a live push with a known liveId; liveStopped is true during
				// local recording, so files never send a heartbeat.
				if (!liveStopped && !TextUtils.isEmpty(liveId)) {
					LiveUtils.setReconnection(liveId);
				}
				handler.removeCallbacks(this);
				handler.postDelayed(reconnectTask, 60 * 1000);
			} else {
				handler.removeCallbacks(this);
			}
		}
	};

	/**
	 * Set to true just before the first push of a session starts, whether from a direct URL or a
	 * parsed address; onStreamStarted reads it to tell a first start from a reconnect and then
	 * clears it.
	 */
	boolean reconnecting = false;
	private AudioFilter audioFilter = null;
	private int filterMode = -1;
	/**
	 * 与底层key索引关系
	 */
	private LinkedHashMap<String, String> idMap = new LinkedHashMap<String, String>();

	private RecorderSettings params = new RecorderSettings();
	/**
	 * Cache for resolveAsset from a path's hashCode to the key that idMap stores for that path.
	 */
	private SparseArray<String> hashIndex = new SparseArray<String>();
	private String deviceTag = null;
	boolean mineFlag = true;
	boolean acknowledged = false;
	/**
	 * Handles a single address reply: it parses the JSON and then unregisters itself, so each UID
	 * request needs a fresh registration in startRecord.
	 */
	private BroadcastReceiver pushReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(rtmpAction)) {
				String response = intent.getStringExtra("pushrtmpdata");

				parseAddressResponse(response);
				context.unregisterReceiver(pushReceiver);
			}

		}
	};

	/**
	 * Before 4.3 this always builds CameraPreviewView with no permission check. When the app
	 * targets 23 or higher on M or later, a missing storage, camera or audio permission reports
	 * -101 with the missing names joined by "、" and leaves recorder as it was, so the return may
	 * be null or the earlier engine. In every other case a CameraCoderTextureView is built with
	 * deviceTag.
	 */
	@SuppressLint("NewApi")
	private CameraCoderBaseView createEngine(Context context) {
		if (!CoreUtils.hasJELLY_BEAN_MR2()) {
			recorder = new CameraPreviewView(context);

			return recorder;
		}
		if (CoreUtils.getTargetSdk(context) >= 23 && CoreUtils.hasM()) {
			StringBuffer per = new StringBuffer();
			per.append("未获得");
			// Acts only as a marker that a name was already appended, so the separator goes
			// between names and never before the first.
			Integer noPer = null;
			if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				noPer = 1;
				per.append("存储");
			}
			if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				if (noPer != null) {
					per.append("、");
				} else {
					noPer = 1;
				}
				per.append("相机");
			}

			if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				if (noPer != null) {
					per.append("、");
				} else {
					noPer = 1;
				}
				per.append("录音");
			}
			if (noPer != null) {
				if (callBack != null) {
					per.append("权限，前往系统设置打开权限");
					callBack.onPermissionFailed(-101, per.toString());
				}
			}else{
				recorder = new CameraCoderTextureView(context, deviceTag);
			}
		}
		else{
			recorder = new CameraCoderTextureView(context, deviceTag);
		}

		return recorder;
	}
	
	
	/**
	 * Cancels the heartbeat and clears the push flags. ended=true reports the end of the live,
	 * clears the saved prefs and drops liveId, rtmpUrl and chatRoomId; ended=false only reports a
	 * pause and keeps rtmpUrl, so reconnect can push to it again.
	 */
	private void stopLive(boolean ended) {
		handler.removeCallbacks(reconnectTask);
		pushing = false;
		notifyReconnect = false;
		if (ended) {
			LiveUtils.setLiveEnd(liveId);
			savePrefs(context, "", "");
			liveId = "";
			rtmpUrl = "";

			chatRoomId = null;
		} else {
			LiveUtils.setLivePausing(liveId);
		}
	}

	/**
	 * In camera mode, when nothing is left running after stopLive, this optionally reports -7 and
	 * returns false; otherwise it returns the result of resetRecorder. In custom mode the result
	 * of stopRecord is returned, and with no source it returns false.
	 */
	private boolean stopAndNotify(boolean ended, boolean notify) {
		if (recorderMode == 0 && recorder != null) {
			stopLive(ended);
			if (!isActive() && !isStreaming()) {
				if (notify && callBack != null) {
					callBack.onRecordFailed(-7, "直播连接超时!");
				}
				return false;
			}
			return recorder.resetRecorder();
		}
		if (recorderMode == 2 && customSource != null) {
			return customSource.stopRecord();
		}
		return false;
	}

	private void pushUrl(String url) {
		rtmpUrl = url;
		recordToUrl(rtmpUrl);
	}

	/**
	 * Frame rate is capped at 30, so 60 becomes 30. The encoded size is always fixed: 1280x720 on
	 * 4.3+ KitKat when the preview is not square, else 640x480. Below 4.3 the preview size is
	 * forced to 640x480 as well. Hardware encoding needs the request, 4.3 or later, and must not
	 * combine a key-frame time of 0 with a device that can't encode all key frames.
	 */
	private void applyRecorderConfig(int recorderWidth, int recorderHeight, int fps, int bitrate, boolean isHard,
			int keyFrameTime) {
		VideoParams params = new VideoParams();
		params.setFrameRate(Math.min(30, fps));
		params.setBitrate(bitrate);
		params.setKeyFrameInterval(keyFrameTime);
		
		if (CoreUtils.hasJELLY_BEAN_MR2()) {
			if (recorderHeight != recorderWidth && CoreUtils.hasKitKat()) {
				params.setSize(1280, 720);
			} else {
				params.setSize(640, 480);
			}
		} else {
			params.setSize(640, 480);
			recorderWidth = params.getWidth();
			recorderHeight = params.getHeight();
		}
		
		params.setPreviewSize(recorderWidth, recorderHeight);
		this.params.setRecorderParams(params);
		boolean isHardEncoder = false;
		// Reads the key-frame time from the shared settings and not from the keyFrameTime
		// argument, so applyConfig must fill the settings first, as it does.
		boolean allKeyFrameUnsupported = this.params.getKeyFrameTime() == 0
				&& !DeviceSupportUtils.checkSupportAllKeyFrame();
		if (!allKeyFrameUnsupported && CoreUtils.hasJELLY_BEAN_MR2() && isHard) {
			isHardEncoder = true;
		}
		this.params.setEnableHW(isHardEncoder);

		// An idle texture engine, neither recording nor streaming, is destroyed here after the
		// settings change.
		if (recorder != null && !isActive()) {
			if (!isStreaming() && recorder instanceof CameraCoderTextureView) {
				recorder.onDestroy();
			}
		}
	}

	/**
	 * Callers pass source type 1 for a push (recordToUrl) and 2 for a local file
	 * (startLiveRecord). A RecorderStateException never escapes: handleError turns it into a
	 * result broadcast.
	 */
	private void startRecorder(int recorderSourceType, String local, String url, double duration) {
		try {
			if (recorderMode == 0 && recorder != null) {

				recorder.startRecord(recorderSourceType, local, url, duration);
			} else if (recorderMode == 2 && customSource != null) {
				customSource.start(recorderSourceType, local, url, duration);
			}
		} catch (RecorderStateException e) {
			e.printStackTrace();
			handleError(e);
		}
	}

	private int maxRetries = 3;
	private final String prefsName = "livingConfig";
	private final String liveIdKey = "liveidstr";
	private final String rtmpKey = "rtmpstr";
	private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Falls back to the stored application context and does nothing when both are null; commit
     * writes synchronously. stopLive passes empty strings to clear both keys.
     */
    private void savePrefs(Context context, String liveId, String url) {
        SharedPreferences prefs = null;
        if (context == null) {
            if (this.context == null)
                return;
            context = this.context;
        }
        prefs = context.getSharedPreferences(prefsName, 0);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(liveIdKey, liveId);
            editor.putString(rtmpKey, url);
            editor.commit();
        }
    }
    boolean autoScreenshot = true;
    /**
     * An empty url clears liveId and broadcasts -24 with the given message or a default one.
     * Otherwise pushing is set before pushUrl, so the heartbeat and the forced-exit check see an
     * active push as soon as the engine starts.
     */
    private void startLive(String url, String liveId, boolean scShot, String msg) {
        rtmpUrl = url;
        if (TextUtils.isEmpty(rtmpUrl)) {// 异常处理，通知客户端
            this.liveId = "";
            if (callBack != null && context != null) {// 直播异常
                sendResultBroadcast(-24, TextUtils.isEmpty(msg) ? "推流地址异常！" : msg);
            }
            return;
        }
        screenshotPending = scShot;// 截图标志
        this.liveId = liveId;// 直播ID
        scheduleKeepAlive();
        pushing = true;
        pushUrl(this.rtmpUrl);
    }
    private boolean pushing = false;
    
	/**
	 * Needs both values non-empty. A secret longer than 32 characters is kept as its first 32, so
	 * a 40-character secret keeps 32. RdAuth.init gets the argument as passed, while
	 * LiveUtils.initApp gets the stored copy, and only when the class lookup succeeds; any
	 * exception there is ignored.
	 */
	private boolean checkAuth(String key, String appSecret) {
		boolean b = false;
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(appSecret)) {
			appKey = key;
			if (appSecret.length() > 32) {
				this.appSecret = appSecret.substring(0, 32);
			}else{
				this.appSecret = appSecret;
			}
			b = true;
			RdAuth.init(context, key, appSecret, channelId);
			
			try {
				Class.forName("emr");
				LiveUtils.initApp(context, appKey, this.appSecret);
			} catch (Exception e) {
			}
			

		} else {
			Log.e("Manager->checkAuth", "appkey or appSecret is null");
		}
		return b;
	}

	private boolean notifyReconnect = true;
	/**
	 * Throws while the engine reports isPaused. Under the recorder's lock all capture settings are
	 * applied before onStart, so a concurrent snapshot can't mix parameters; a horizontal flip is
	 * always requested.
	 */
	private void snapshot(boolean isfocus, String filename, int width, int height, int quality, boolean callback)
			throws RecorderStateException {
		if (recorder != null) {
			if(recorder.isPaused()){				
				throw new RecorderStateException("正在截图中...");
			}
			synchronized (recorder) {
				recorder.setFitScreen(isfocus);
				recorder.setOutputPath(filename);
				recorder.setFlipHorizontal(true);
				recorder.setSettings(width, height, quality, callback);
				if (isfocus) {
					recorder.focusCenter();
				}
				recorder.onStart();
			}
		}

	}
	
	private boolean screenshotPending = false;

	/**
	 * Builds the receiver only once, so later prepare calls reuse it. recordTime holds the
	 * wall-clock time the stream started and lastRecordTime the highest status value passed on so
	 * far.
	 */
	private void initEventReceiver() {
		if (eventReceiver == null) {
			eventReceiver = new RecorderMessageReceiver() {
				private long recordTime = 0;
				private long lastRecordTime = 0;
				
				@Override
				public void onStateChanged(Context context, final int status, int vale) {
					// Only increasing status values are passed on. Lag is now minus start minus
					// status: start at 1000, now 6200 and status 5000 give 200, and a negative
					// result is clamped to 0. During local recording the lag stays 0.
					if (status > lastRecordTime) {
						lastRecordTime = status;
						int delta = 0;
						if (!liveStopped) {// 非本地录制状态实现该方法
							delta = (int) (System.currentTimeMillis() - recordTime - status);
							if (delta < 0) {
								delta = 0;
							}
						}

						if (callBack != null) {
							callBack.onGetRecordStatus(status, vale, delta);
						}
					}
				}

				@Override
				public void onStreamStarted(final Context context, int code, String msg) {
					handler.removeCallbacks(forcedExitTask);
					recordTime = System.currentTimeMillis();
					lastRecordTime = 0;
					// Grabs the first frame once for a UID live; onPhotoTaken later sends that
					// file to onFileSaved for upload.
					if (screenshotPending) {// 截取第一帧图片
						String path = RecorderFiles.createTempPath("jpg");
						VideoParams mp = RecorderManager.this.params.getRecorderParams();
						takeScreenshot(true, path, mp.getHeight(), mp.getWidth(), 60);
					}
					if(code < 1){
						int ret = CoreUtils.checkNetworkInfo(context.getApplicationContext());
						if(ret == 0){
							msg = "网络断开,直播已中断!";
						}
						if (code == -10) {
							if(ret == 0) {
								msg = "网络断开,无法直播!";
							}
						} else if (code == -8) {
							if(ret == 0) {
								msg = "网络已断开,无法直播!";
							}
						}
						
						if(ret != 0){
							if (!reconnecting && (code == -8)) {
								boolean repush = anchor!=null?false:true;
								if(repush){
									IdleTimer.checkTimeout();
								}else{
									ThreadPoolUtils.execute(new Runnable() {

										@Override
										public void run() {
											boolean repush = anchor.canRepush();
											if(repush){
												IdleTimer.checkTimeout();
											}
										}
									});
								}
							} else {
								stopLive(true);
							}
						}else{
							
							RecorderLog.log(this.toString() + "onLiveRecordBegin" + code + ",.,," + msg + "-UNCONNECTED");
							if(callBack != null){
								callBack.onRecordBegin(code, msg);
							}
						}
					}else {
						if (reconnecting) {
							if (callBack != null){
								callBack.onRecordBegin(code, msg);
							}
						}else{
							if (callBack != null && callBack instanceof RecorderStatusCallBack) {
								((RecorderStatusCallBack) callBack).onStatus(3, "重连成功!");
							}
						}
					}
					if (reconnecting) {
						reconnecting = false;
					} 

				}

				@Override
				public void onRecordStarted(final Context context, int code, String msg) {
					handler.removeCallbacks(forcedExitTask);
					recordTime = 0;
					lastRecordTime = 0;

					int ret2 = CoreUtils.checkNetworkInfo(context.getApplicationContext());

					if(code ==-10){
						if(ret2 == 0){
							msg = "网络断开,直播已中断!";
						}
					}
					if (ret2 == 0) {// 网络判断
						stopLive(true);
					} else if (code == -10) {
						notifyReconnect = true;
						IdleTimer.touch();
						if(anchor != null){
							ThreadPoolUtils.execute(new RepushTask(code, msg));
							return;
						}
						if (IdleTimer.checkTimeout() != -1) {
							return;
						}
						stopLive(true);
					} else {
						stopLive(true);
					}

					if (callBack != null) {
						callBack.onRecordFailed(code, msg);
					}
				}
				// Runs on a pool thread, so its stopLive and onRecordFailed calls happen off the
				// main thread; it reports only when the anchor allows a repush and checkTimeout
				// returns -1.
				class RepushTask implements Runnable{
					private int code;
					private String msg;
					public RepushTask(int code,String msg) {
						this.code = code;
						this.msg = msg;
					}
					@Override
					public void run() {
						boolean repush = anchor.canRepush();
						if(repush && IdleTimer.checkTimeout() == -1){
							stopLive(true);
							if (callBack != null) {
								callBack.onRecordFailed(code, msg);
							}
						}
					}
					
				}

				@Override
				public void onClipSaved(Context context, int code, String msg) {
					if(callBack != null){
						callBack.onRecordEnd(code, msg);
					}
				}

				// Event -23 ends the live; every event, -23 included, is also passed to a
				// RecorderStatusCallBack.
				@Override
				public void onInfo(int event, String msg) {
					handler.removeCallbacks(forcedExitTask);
					if(event == -23){
						stopLive(true);
					}
					if (callBack != null && callBack instanceof RecorderStatusCallBack) {
						((RecorderStatusCallBack) callBack).onStatus(event, msg);
					}

				}

				@Override
				public void onPhotoTaken(Context context, int status, String file) {
					if (screenshotPending) {
						screenshotPending = false;
						onFileSaved(file);
					} else {
						if (callBack != null && callBack instanceof IRecorderCallBackShot) {
							((IRecorderCallBackShot) callBack).onScreenShot(status, file);
						}
					}

				}

				@Override
				public void onRecordSaved(Context context, final int code, final String msg) {
					lastRecordTime = 0;
					if (callBack != null) {
						callBack.onRecordBegin(code, msg);
					}
				}

				@Override
				public void onCaptureFailed(final Context context, int code, String msg) {
					handler.removeCallbacks(forcedExitTask);
					RecorderLog.log(this.toString() + "onLiveRecordEnd" + code + ",.,," + msg);
					if(callBack != null){
						callBack.onRecordEnd(code, msg);
					}
				}

				@Override
				public void onError(int code, String msg) {
					handler.removeCallbacks(forcedExitTask);
					RecorderLog.log(this.toString() + "onError->" + code + ",.,," + msg);
					stopLive(true);
					if (callBack != null) {
						callBack.onRecordFailed(code, msg);
					}
				}

				@Override
				public void onStreamStopped(final Context context, int code, String msg) {
					RecorderLog.log(this.toString() + "onLocalRecordFailed->" + code + ",.,," + msg);
					lastRecordTime = 0;
					if (callBack != null) {
						callBack.onRecordFailed(code, msg);
					}
				}

				@Override
				public void onSnapshotSaved(Context context, int reason, String info) {
				}

				@Override
				public void onReleased() {

				}

				@Override
				public void onPreviewOpened(Context context) {
				}

				// Cancels the forced exit and passes the code on as a camera event.
				@Override
				public void onStopFailed(int what, String msg) {
					handler.removeCallbacks(forcedExitTask);
					if (callBack != null) {
						callBack.onCamera(what, msg);
					}
				}
			};
		}

	}

	/**
	 * Push targets go in the local-path slot with an empty second string and a duration of 1.
	 */
	private void recordToUrl(String url) {
		startRecorder(1, url, "", 1);
	}
	public boolean checkParams(){
		if(recorder != null){
			return recorder.checkParams();
		}
		return false;
	}

	private void parseAddressResponse(String rtmpDta) {
		String rtmpUrl = null;
		if(!TextUtils.isEmpty(rtmpDta)){
			try {
				JSONObject obj = new JSONObject(rtmpDta);
				int errorCode = obj.getInt("code");
				if(errorCode == 200){
					JSONObject data = obj.getJSONObject("data");
					final String  liveId = data.getString("liveid");
					rtmpUrl = data.getString("rtmpurl");
					reconnecting = true;
					if(!TextUtils.isEmpty(rtmpUrl) && rtmpUrl.startsWith("rtmp:///live/")){
						chatRoomId = "";
						onLiveHostError("获取推流地址失败,未绑定域名请联系管理员");
						return;
					} 
					chatRoomId = data.getString("chatroomid");
					
					startLive(rtmpUrl, liveId,autoScreenshot,null);
					return;
				}
				startLive(null,null,false,obj.optString("message", ""));
			} catch (JSONException e) {
				startLive(null,e.getMessage(),false,null);
			}
		}

	}

	/**
	 * Only CameraPreviewView is padded. Example: a 640x480 preview rotated 90 becomes 480x640
	 * (ratio 1.333) in a 1080x1920 layout (ratio 1.778), so the second branch runs: w =
	 * -((int)(1920/640.0*480) - 1080)/2 = -(1440-1080)/2 = -180, and the preview extends 180 px
	 * past each side.
	 */
	private void updatePreviewPadding() {
		if (recorder != null && recorder instanceof CameraPreviewView) {
			if (parentLayout != null) {
				int measuredWidth = parentLayout.getWidth();
				int measuredHeight = parentLayout.getHeight();
				VideoConfig rp = recorder.getPreviewConfig();
				int mCameraWidth = rp.getWidth();
				int mCameraHeight = rp.getHeight();
				int displayOrientation = recorder.getCameraRotation();
				boolean swapDimensions = displayOrientation % 180 != 0;
				if (swapDimensions) {
					mCameraWidth = rp.getHeight();
					mCameraHeight = rp.getWidth();
				}
				double d1 = mCameraHeight;
				d1 /= (mCameraWidth + 0.0);
				double d2 = measuredHeight;
				d2 /= (measuredWidth + 0.0);
				Rect rectf = new Rect();
				if ((float) d1 > (float) d2) {
					// 预览按宽度铺满，上下留出相同边距
					int h = -((int) (mCameraHeight * (measuredWidth / (mCameraWidth + 0.0))) - measuredHeight) / 2;
					rectf.left = 0;
					rectf.top = h;
					rectf.right = 0;
					rectf.bottom = h;
				} else {
					// 预览按高度铺满，左右留出相同边距
					int w = -((int) ((float) (measuredHeight / (mCameraHeight + 0.0)) * mCameraWidth) - measuredWidth) / 2;
					rectf.left = w;
					rectf.top = 0;
					rectf.right = w;
					rectf.bottom = 0;
				}

				parentLayout.setPadding(rectf.left, rectf.top, rectf.right, rectf.bottom);

			}
		}
	}

	boolean liveStopped = false;
	/**
	 * Run at the start of startRecord so that no flag or id from a previous session leaks into the
	 * new one.
	 */
	private void resetState() {
		liveStopped = false;
		screenshotPending = false;
		liveId = null;
		rtmpUrl = null;
		notifyReconnect = true;
		pushing = false;
		reconnecting = false;
		this.chatRoomId = null;
	}
	/**
	 * Posted for 15 s by reconnect and cancelled by any engine event; if the engine still isn't
	 * recording when it fires, the live ends and -7 is reported.
	 */
	private Runnable forcedExitTask = new Runnable() {

		@Override
		public void run() {
			if (!isActive()) {
				pushing = false;
				RecorderLog.log(this.toString() + "onForcedExitRunnable--" + pushing + isActive());
				stopAndNotify(true, true);
			} 
		}
	};
	
	private void scheduleKeepAlive() {
		handler.postDelayed(reconnectTask, 10 * 1000);
	}

	/**
	 * Load errors are only printed, so init goes on even when a library is missing.
	 */
	private void loadNativeLibs() {
		try {
			System.loadLibrary("RdBase");
			System.loadLibrary("RdVECore");
			System.loadLibrary("LiveRecorder");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no engine yet this answers from the OS level; otherwise only the texture engine counts
	 * as native.
	 */
	private boolean isNativeSupported() {
		if (recorder == null) {
			return CoreUtils.hasJELLY_BEAN_MR2();
		} else if (recorder instanceof CameraCoderTextureView) {
			return true;
		}

		return false;
	}

	/**
	 * Rebuilds the array that getMediaPlayers returns and rebinds the engine; mediaPlayers must be
	 * non-null, which both callers ensure.
	 */
	private void refreshPlayers() {
		mediaPlayerArray = new RdMediaPlayer[mediaPlayers.size()];
		mediaPlayers.toArray(mediaPlayerArray);
		if (recorder != null) {
			recorder.bindMediaPlayers();
		}
		if (recorder != null && recorder instanceof CameraCoderTextureView) {
			((CameraCoderTextureView) recorder).refreshMediaPlayers();
		}
	}


	private void resetZoom() {
		focusRect = null;
		zoom = 0.0f;
	}

	/**
	 * Logs before liveId is cleared so the log still carries it, then reports -27.
	 */
	private void onLiveHostError(String msg) {
		
		rtmpUrl = "";
		RecorderLog.log("startLiveByJniHostError--->" + liveId + "---" + msg + "--->" + rtmpUrl);
		liveId = "";
		if (callBack != null && context != null) {
			sendResultBroadcast(-27, msg);
		}
	}

	/**
	 * pushing is cleared even when there is no callback or context and so no broadcast is sent.
	 */
	private void sendResultBroadcast(int what, String msg) {
		pushing = false;
		if (callBack != null && context != null) {
			Intent intent = RecorderMessageReceiver.recordIntent(0, 1);
			intent.putExtra("result", what);
			intent.putExtra("result_info", msg);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * liveStopped=true marks local recording: it turns off lag tracking, reconnect and heartbeat
	 * reports, and makes getRecordDuration and getElapsedMs return real values.
	 */
	private void startLiveRecord(String url, String liveId, double duration) {
		liveStopped = true;
		this.liveId = null;
		reconnecting = false;
		notifyReconnect = false;
		startRecorder(2, url, liveId, duration);
	}
	
	/**
	 * Creates the shared instance on first call, with no locking.
	 */
	public static RecorderManager getInstance() {
		if (instance == null) {
			instance = new RecorderManager();
		}
		return instance;
	}

	public IRecorderPreivewCallBack getPreviewCallBack() {
		return previewCallBack;
	}

	public boolean removeId(String glId) {
		if(!TextUtils.isEmpty(glId) && idMap.containsValue(glId)){
			
			String key = idMap.get(glId);
			 idMap.remove(glId);
			 if(!TextUtils.isEmpty(key)){
				 hashIndex.remove(key.hashCode());
			 }
			 return true;
		}
		return false;
	}
	public boolean setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
		return true;
	}

	public void focusCenter() {
		if (recorder != null) {
			recorder.focusCenter();
		}
	}
	public void refreshPreviewPadding() {
		updatePreviewPadding();
		
	}
	/**
	 * Two steps: an upload path is fetched for liveId with the reply on the main looper, then the
	 * file is posted on a pool thread and deleted locally once the post returns a non-empty reply.
	 * JSON errors are only printed.
	 */
	public void uploadLocalFile(final String file){
		LiveUtils.getuploadpath(new AsyncHttpResponseHandler(Looper.getMainLooper())
		{

			@Override
			public void onSuccess(final String content)
			{
				try
				{
					JSONObject json = new JSONObject(content);
					if (json.getInt("code") == 200)
					{
						JSONObject js = json.getJSONObject("data");
						final String ipPath = js.getString("path");
						ThreadPoolUtils.execute(new Runnable()
						{

							@Override
							public void run()
							{
								String postRsp = LiveUtils.postFile(ipPath, file,liveId);
								if (!TextUtils.isEmpty(postRsp))
								{
									new File(file).delete();
									
								}

							}
						});

					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}, liveId);
	}

	public void setLiveActive(boolean liveflag) {
		liveActive = liveflag;
		if (recorder != null) {
			recorder.setMixAudio(liveActive);
		}
	}

	private boolean receiverRegistered;
	/**
	 * Needs parentLayout to reach the application context; the flag is cleared before
	 * unregistering, so repeated calls do nothing.
	 */
	public void unregisterEventReceiver() {
		if (parentLayout != null) {
			
			try {
				if(receiverRegistered){
					receiverRegistered = false;
					Context ct = parentLayout.getContext().getApplicationContext();
					ct.unregisterReceiver(eventReceiver);
					LogUtil.i(tag, "unRegisterReceiver");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	public Map<String, String> getIdMap() {
		
		return idMap;
	}

	public List<String> getSupportedFormats() {
		if (recorder == null) {
			return null;
		}
		
		return recorder.getSupportedFormats();
	}

	public boolean supportsTexture() {
		return recorder != null && (recorder instanceof CameraCoderTextureView) ? true : CoreUtils.hasJELLY_BEAN_MR2();
	}
	public void setDeviceTag(String tag) {
		this.deviceTag = tag;
	}

	public boolean isPaused() {
		if (recorder != null) {
			return recorder.isTorchOn();
		}
		return false;
	}

	public OSDBuilder createOsd(Context context) {
		if (osdClass != null) {
			try {
				return (OSDBuilder) osdClass.getConstructor(Context.class).newInstance(context);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else if (osdBuilder != null) {
			return osdBuilder;
		}else {
			return null;
		}
		
		
	}

	public String resolveAsset(Context context, String fn) {
		if (TextUtils.isEmpty(fn)) {
			return null;
		}
		String key = hashIndex.get(fn.hashCode());
		
		if(!TextUtils.isEmpty(key)){
			return hashIndex.get(fn.hashCode());
		}
		InputStream in;
		try {

			if (fn.startsWith("asset://") && context != null) {
				String assets = "asset:///";
				if(!fn.startsWith(assets)){
					assets = "asset://";
				}
				in = context.getAssets().open(fn.replace(assets, ""));
			} else {
				in = new FileInputStream(fn);
			}
		} catch (FileNotFoundException e) {
			return fn;
		} catch (IOException e) {
			return null;
		}
		try {
			if (in.available() > 0) {
				key = String.valueOf(idMap.size() + 111);
				idMap.put(key, fn);
				hashIndex.put(fn.hashCode(), key);
				return key;
			}
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void setCameraParameter(int value) {
		if (recorder != null) {
			recorder.setUserRotation(value);
		}
	}

	/**
	 * Requires a non-null recorder; the status is posted onto the view's queue, so the receiver
	 * handles it on the UI thread.
	 */
	public void postRecordStatus(final int status, final int value) {
		recorder.post(new Runnable() {

			@Override
			public void run() {
				if (eventReceiver != null) {
					eventReceiver.onStateChanged(context, status, value);
				}
			}
		});
	}

	public void setRecordParams(int first, int second, double value) {
		if (recorder != null && recorder instanceof CameraCoderTextureView) {
			((CameraCoderTextureView) recorder).applyFilterLevels(first, second, value);
		}
	}

	/**
	 * Type 2 goes to onRecordSaved and type 1 to onStreamStarted; other types are dropped.
	 */
	public void postRecordCallback(final int type, final int code, final String msg) {
		if (callBack != null && recorder != null) {
			recorder.post(new Runnable() {

				@Override
				public void run() {
					if (eventReceiver == null) {
						return;
					}
					if (type == 2) {
						eventReceiver.onRecordSaved(null, code, msg);
					} else if (type == 1) {
						eventReceiver.onStreamStarted(context, code, msg);
					}

				}
			});
		}
	}

	/**
	 * callBack is checked again inside the runnable because release may clear it before the post
	 * runs.
	 */
	public void postPrepared(final int sta, final String msg) {
		if (callBack != null && handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (callBack != null) {
						callBack.onPrepared(sta, msg);
					}

				}
			});
		}
	}

	/**
	 * Result -2 sends an error intent with the message only; any other result sends a ready intent
	 * carrying the source type, the result and the message.
	 */
	public void sendExceptionBroadcast(Context context, int recorderSourceType2,
			RecorderStateException e) {
		if (e == null) {
			return;
		}
		if (e.getResult() == -2) {// 内部异常通知
			context.sendBroadcast(RecorderMessageReceiver.errorIntent(e.getMessage()));
		} else {
			Intent intent = RecorderMessageReceiver.readyIntent();
			intent.putExtra("recorderSourceType", recorderSourceType2);
			intent.putExtra("result", e.getResult());
			intent.putExtra("result_info", e.getMessage());
			context.sendBroadcast(intent);
		}
	}
	/**
	 * Stores a copy, so later changes to the caller's rect have no effect; a null rect or one with
	 * zero or negative width or height clears focus.
	 */
	public void setFocusRect(final RectF focusRect) {

		if (focusRect == null || focusRect.width() <= 0 || focusRect.height() <= 0) {
			this.focusRect = null;
		} else {
			this.focusRect = new RectF();
			this.focusRect.set(focusRect.left, focusRect.top, focusRect.right, focusRect.bottom);
		}
		if (recorder != null && recorder instanceof CameraCoderTextureView) {
			((CameraCoderTextureView) recorder).pauseRenderer();
		}
	}

	/**
	 * Clears the layout, builds the engine and adds it at MATCH_PARENT (-1) size. The receiver is
	 * registered only when a callback is given, and recorderMode becomes 0 even when permission
	 * checks left no engine.
	 */
	public void prepare(RelativeLayout rlParent, IRecorderCallBack callBack) {
		if (rlParent == null) {
			Log.e("onPrepare", "rlParent is null");
			return;
		}
		this.callBack = callBack;
		this.parentLayout = rlParent;
		parentLayout.removeAllViews();
		createEngine(rlParent.getContext());

		if (recorder != null) {
			parentLayout.addView(recorder, new ViewGroup.LayoutParams(-1, -1));
		}
		if (mediaPlayers == null) {
			mediaPlayers = new ArrayList<RdMediaPlayer>();

		}
		initEventReceiver();
		if (this.callBack != null) {
			receiverRegistered = true;
			IntentFilter filter = new IntentFilter("com.rd.recorder.RECORDER_MESSAGE");// 注册事件广播接收器
			registerAppReceiver(parentLayout.getContext().getApplicationContext(), eventReceiver, filter);
		}
		recorderMode = 0;
		
	}

	/**
	 * On TIRAMISU and later the receiver is registered as not exported, so it only gets the app's
	 * own broadcasts.
	 */
	private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public void setZoomHandler(ICameraZoomHandler zoomHandler) {
		if (recorder != null) {
			recorder.setZoomHandler(zoomHandler);
		}
	}
	/**
	 * A builder and a class are mutually exclusive: setting one clears the other.
	 */
	public void setOsdBuilder(OSDBuilder osdBuilder) {
		this.osdClass = null;
		this.osdBuilder = osdBuilder;
		if (recorder == null) {
			return;
		}
		recorder.setOsdEnabled(this.osdBuilder != null);
	}

	public void addMediaPlayer(RdMediaPlayer mediaPlayer) {
		if (mediaPlayer != null) {
			if (this.mediaPlayers == null) {
				this.mediaPlayers = new ArrayList<RdMediaPlayer>();
			}
			if (!this.mediaPlayers.contains(mediaPlayer)) {
				this.mediaPlayers.add(mediaPlayer);
				refreshPlayers();
			}
		}
	}

	public void handleError(RecorderStateException e) {
		if (e != null) {
			if (callBack != null) {
				sendResultBroadcast(e.getResult(), e.getMessage());
			}
			RecorderLog.log(e);
		}
	}

	public void setAudioFilter(AudioFilter filter) {
		this.audioFilter = filter;
		if (recorder != null) {
			recorder.setAudioFilter(filter);
		}
	}
	public void setPreviewCallBack(IRecorderPreivewCallBack previewCallBack) {
		this.previewCallBack = previewCallBack;
	}
	public void setTextureCallBack(IRecorderTextureCallBack callBack) {
		this.textureCallBack = callBack;
	}

	/**
	 * The config is applied to the shared settings and to a scratch copy p. The video values are
	 * read from p so applyRecorderConfig gets them before its own overrides; the flags and the
	 * audio parameters are then copied into the shared settings.
	 */
	public void applyConfig(RecorderConfig recorderConfig) {
		if (recorderConfig != null) {
			final RecorderSettings p = new RecorderSettings();
			getParams().applyConfig(recorderConfig);
			p.applyConfig(recorderConfig);
			VideoParams mp = p.getRecorderParams();		
			applyRecorderConfig(mp.getPreviewWidth(), mp.getPreviewHeight(), mp.getFrameRate(), mp.getBitrate(), recorderConfig.isEnableHW(), recorderConfig.getKeyFrameTime());
			getParams().setEnableFront(recorderConfig.isEnableFront());
			getParams().setEnableBeautify(recorderConfig.isEnableBeautify());
			getParams().setEnableFrontMirror(recorderConfig.isEnableFrontMirror());
			getParams().setEnableAutoFocus(recorderConfig.isEnableAutoFocus());
			getParams().setEnableAutoFocusRecording(recorderConfig.isEnableAutoFocusRecording());
			AudioParams audioParams = p.getAudioParams();
			getParams().setAudioEncodingParameters(audioParams.getChannelCount(), audioParams.getSampleRate(), audioParams.getAudioBitrate());
		}

	}

	public void setOsdClass(Class<?> osdClass) {
		this.osdBuilder = null;
		this.osdClass = osdClass;
		if (recorder == null) {
			return;
		}
		recorder.setOsdEnabled(this.osdClass != null || osdBuilder != null);
	}
	public void setFilterPath(String filterPath) {
		if (recorder != null) {
			((CameraCoderTextureView) recorder).setFilterPath(filterPath);
		}
	}
	public void setRecordSource(String url, String localDir, double duration) {
		if (recorder != null && recorder instanceof CameraCoderTextureView) {
			((CameraCoderTextureView) recorder).applyFilterFiles(url, localDir, duration);
		}
	}
	
	/**
	 * A url starting with "/" or ending in ".mp4" is recorded locally, with tags as the second
	 * string. An "rtmp:" or "rtsp:" url is pushed directly if either license check returns 0.
	 * Anything else is treated as a UID: a JSON request is built, pushReceiver is registered, and
	 * the address is requested asynchronously for parseAddressResponse. An empty url is only
	 * logged.
	 */
	public void startRecord(String url, String title, String content, String tags,
			double duration) {
		LiveUtils.initDeviceinfo(context);
		resetState();
		if (!TextUtils.isEmpty(url)) {
			if(url.startsWith("/") || url.endsWith(".mp4")){
				startLiveRecord(url, tags, duration);
			}else if(url.startsWith("rtmp:") || url.startsWith("rtsp:")){// 后台对接推流发起直播接口
				IRecorderCallBack callBack = this.callBack;
				String errorMsg;
				int num = RdAuth.enableLiveBase();
				// The message depends on the base check alone: 1 picks the expired text and any
				// other non-zero value the not-enabled text.
				boolean enable = num == 0 || RdAuth.enableLiveYun() == 0;
				if(enable){
					reconnecting = true;
					pushUrl(url);
				}else if(callBack != null){
					if(num == 1){
						errorMsg = "Url直播功能已过期,请联系我们";
					}else{
						errorMsg = "Url直播功能未开通,请联系我们";
					}
					callBack.onRecordFailed(-1, errorMsg);
				}

			}else{// UID直播 
				int num = RdAuth.enableLiveYun();
				boolean enable = num!=0 ? false :true;
				if(enable){
					JSONObject json = new JSONObject();
					try {
						if(TextUtils.isEmpty(title)){
							title = "未知";
						}
						VideoParams rdf = getParams().getRecorderParams();
						if(TextUtils.isEmpty(content)){
							content = title;
						}
						json.put("title", title);
						json.put("content", content);
						json.put("encode", "1");
						// Sent in thousands, so 1,500,000 goes out as 1500.
						json.put("bitrate", rdf.getBitrate()/1000);
						// Needs the engine from prepare; with no recorder this line throws.
						ScaleSize cs = recorder.getOutputSize();
						json.put("scale", cs.width+"/"+cs.height);
						json.put("uid", url);
						json.put("os", "2");
						json.put("device", LiveUtils.getDeviceInfo());
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						registerAppReceiver(context, pushReceiver, new IntentFilter(rtmpAction));
					} catch (Exception e) {
						e.printStackTrace();
					}
					RdAuth.getUidRtmp(json.toString());
				}else if(callBack != null){
					String errorMsg;
					if(num == 1){
						errorMsg = "Uid直播功能已过期,请联系我们";
					}else{
						errorMsg = "Uid直播功能未开通,请联系我们";
					}
					callBack.onRecordFailed(-1, errorMsg);
				}
			}

		} else {
			Log.e("startRecord", "Invali local path or url");
		}
	}
	/**
	 * Width and height value type whose equals and hashCode agree: 1280x720 hashes to
	 * 1280*32713+720 = 41,873,360.
	 */
	public static class ScaleSize{
		public int width;
		public int height;
		public ScaleSize(int w,int h) {
			width = w;
			height = h;
		}
		@Override
		public boolean equals(Object other) {
			if(!(other instanceof ScaleSize)){
				return false;
			}
			ScaleSize size 	= (ScaleSize) other;
			return this.width == size.width && this.height == size.height;
		}
		@Override
		public int hashCode() {
			return width*32713 + height;
		}
	}
	public void setDebug(boolean debug) {
		this.debugEnabled = debug;
		LogUtil.enableDebug(debugEnabled);
	}

	/**
	 * Does nothing while the engine reports isPaused; a failed capture broadcasts -20.
	 */
	public void takeScreenshot(boolean isfocus, String filename, int height, int width, int quality) {

		if (recorder != null && !recorder.isPaused()) {

			try {
				snapshot(isfocus, filename, height, width, quality, true);
			} catch (RemoteException e) {
				context.sendBroadcast(RecorderMessageReceiver.failedIntent(-20, "截图失败"));
			}
		}
			
	}

	public boolean isDebug() {
		return debugEnabled;
	}

	/**
	 * Must run before startRecord and the push paths, which use the stored application context.
	 * Native libraries load only on Jelly Bean or later, the image reader is set up only on KitKat
	 * or later, and the return value is the auth check result.
	 */
	public boolean init(Context context, String appkey, String appSecret, String filepath, String channelName) {

		this.context = context.getApplicationContext();
		
		this.channelId = channelName;
		CoreUtils.init(this.context);
		CpuInfoReader.readCpuAllInfo();
		if(CoreUtils.hasJellyBean()){
			loadNativeLibs();
		}
		boolean ret2 = checkAuth(appkey, appSecret);
		RecorderFiles.setRootDir(filepath);
		if (CoreUtils.hasKitKat()) {
			ExImageReader.native_init();
		}
		
		return ret2;
	}
	/**
	 * The array is always sized for every face; entries for null or empty rects stay 0, so two
	 * faces give eight floats.
	 */
	public boolean setFaceRects(ArrayList<RectF> faces) {

		if (faces != null) {
			int struct_size = 4;
			int count = faces.size();
			faceRects = new float[count * struct_size];
			for (int i = 0; i < count; i++) {
				RectF rect = faces.get(i);
				if (rect != null && !rect.isEmpty()) {
					int fIndex = i * 4;

					faceRects[fIndex + 0] = rect.left;
					faceRects[fIndex + 1] = rect.top;
					faceRects[fIndex + 2] = rect.right;
					faceRects[fIndex + 3] = rect.bottom;
				}

			}

		} else {
			faceRects = null;
		}
		return true;
	}

	public OSDBuilder getOsdBuilder() {
		if (osdBuilder != null) {
			return osdBuilder;
		}
		return null;
	}

	public boolean hasOsd() {
		return (osdClass != null && recorder != null) || (osdBuilder != null && recorder != null);
	}

	public boolean isEncoding() {
		if (recorder != null) {
			return recorder.isSurfaceBased();
		}
		return false;
	}

	public int getMaxRetries() {

		return maxRetries;
	}

	public int encryptVideo(String dstFile) {
		return Recorder.apiRDVideoEncypt(dstFile);
	}

	public void setAcknowledged(boolean acknowledged) {
		this.acknowledged = acknowledged;
	}

	public boolean isBeautifyEnabled() {
		return getParams().isEnableBeautify();
	}

	public boolean clearCache() {
		idMap.clear();
		hashIndex.clear();
		return true;
	}

	public int getMinExposure() {
		if (recorder != null) {
			return recorder.getMinExposure();
		}
		return 0;
	}

	public AudioFilter getAudioFilter() {
		return audioFilter;
	}

	/**
	 * 获取本地录制状态下录制时长 surface录制
	 * 
	 * @return 录制时长，非本地录制状态时返回-1
	 */
	public int getRecordDuration() {
		// Returns a value only during local recording on a surface-based engine; getElapsedMs
		// covers the other engine type.
		if (liveStopped && recorder != null && recorder.isRecording()) {
			if (recorder.isSurfaceBased()) {
				return recorder.getRecordTimeMs();
			}
		}

		return -1;
	}

	public int getBeautyLevel() {
		return beautyLevel;
	}

	/**
	 * Acts only during a live with a liveId: a missing file is ignored, an empty one is deleted,
	 * and any other is uploaded.
	 */
	public void onFileSaved(final String file) {
		if (!TextUtils.isEmpty(liveId)) {
			File f = new File(file);
			if (!f.exists()) {
				return;
			}
			if (f.length() != 0) {// 长度为0删除文件
				uploadLocalFile(file);
			} else {
				f.delete();
			}

		}
	}

	public void setAutoFocus(boolean auto) {
		if (recorder != null) {
			recorder.setAutoFocus(auto);
		}
	}

	public boolean isEncoderReady() {
		if (recorder != null) {
			return recorder.isEncoderReady();
		}
		return false;
	}

	public boolean setFilterMode(int filterMode) {
		this.filterMode = filterMode;
		if (recorder != null) {
			return recorder.setNoiseSuppression(this.filterMode);
		}
		return false;
	}

	public boolean hasCustomOsd() {
		return osdClass != null || osdBuilder != null;
	}

	/**
	 * recorderMode is reset first so isActive reports false while the rest is torn down, and the
	 * receiver is unregistered before callBack is cleared. stopLive(true) then reports the end and
	 * clears the saved prefs. Exceptions are printed, and a garbage collection is requested at the
	 * end.
	 */
	public void release() {
		try {
			recorderMode = -1;
			acknowledged = false;
			previewCallBack = null;
			textureCallBack = null;
			unregisterEventReceiver();
			callBack = null;
			receiverRegistered = false;

			if (customSource != null) {
				customSource.release();
				customSource = null;
			}
			if (recorder != null) {
				recorder.onPause();
				recorder = null;
			}
			stopLive(true);

			this.osdClass = null;
			this.osdBuilder = null;
			LiveRecordState.setLiveFile(null);
			LiveRecordState.reset();
			if (parentLayout != null) {
				parentLayout.removeAllViews();
				parentLayout = null;
			}

			resetZoom();
			if (mediaPlayers != null) {

				mediaPlayers.clear();
				mediaPlayers = null;
			}

			if (mediaPlayerArray != null) {

				mediaPlayerArray = null;
			}
			this.eventReceiver = null;
			LogUtil.i(tag, "onExit_over");

			if (faceRects != null) {

				faceRects = null;

			}
			autoReconnect = false;
			deviceTag = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		System.runFinalization();
	}
	public boolean isStreaming() {
		if (recorder != null) {
			return recorder.isRecordRunning();
		}
		return false;
	}        
	/**
	 * Recreated lazily so callers never get null.
	 */
	public RecorderSettings getParams() {
		if (params == null) {
			params = new RecorderSettings();
		}
		return params;
	}
	/**
	 * 获取本地录制状态下录制时长 android 4.3以下录像实现
	 * 
	 * @return 录制时长，非本地录制状态时返回-1
	 */
	public int getElapsedMs() {
		if (liveStopped && recorder != null && recorder.isRecording()) {
			if (!recorder.isSurfaceBased()) {
				return recorder.getRecordTimeMs();
			}
		}

		return -1;
	}
	/**
	 * Clearing reconnecting makes the next successful start report status 3. A 15 s forced exit is
	 * armed. notifyReconnect lets the "ready to reconnect" broadcast and the reconnection report
	 * go out once per run of failures; stopLive clears it, and onRecordStarted and resetState
	 * re-arm it. Local recording or a missing url gives -22.
	 */
	public void reconnect() {
		handler.removeCallbacks(forcedExitTask);
		reconnecting = false;
		if (!pushing) {
			pushing = true;
		}
		if (!liveStopped && !TextUtils.isEmpty(rtmpUrl)) {

			screenshotPending = false;
			handler.postDelayed(forcedExitTask, 15 * 1000);
			if (notifyReconnect) {
				notifyReconnect = false;
	
				if (callBack != null && context != null) {
					context.sendBroadcast(RecorderMessageReceiver.successIntent("准备重连!"));
				}
				if (!TextUtils.isEmpty(liveId)) {
					LiveUtils.setReconnection(liveId);
				}
				

			}
			startLive(rtmpUrl, liveId, false,null);

		} else {
			if (callBack != null && context != null) {
				sendResultBroadcast(-22, "重连失败!");
			}
		}
	}
	public boolean isActive() {
		if (recorderMode == 0 && recorder != null) {
			return recorder.isRecording();
		} else if (recorderMode == 2 && customSource != null) {
			return customSource.isRecording();
		}
		return false;
	}
	public int isEncryptedVideo(String srcFile) {
		return Recorder.apiIsRDEncyptVideo(srcFile);
	}
	public void setMineFlag(boolean mine) {
		this.mineFlag = mine;
	}

	public boolean checkNativeSupport() {
		return isNativeSupported();
	}

	public void stopAndReset() {
		stopAndNotify(true, false);
	}
	/**
	 * Restarts the preview unless a push with a known url is recording.
	 */
	public void resumeIfNeeded() {
		if (recorder == null) {
			return;
		}
		if (!recorder.isRecording() || TextUtils.isEmpty(rtmpUrl)) {
			recorder.onPreviewStart();
		}
	}

	public void sendMessageBroadcast(String msg) {
		if (callBack != null && context != null) {
			context.sendBroadcast(RecorderMessageReceiver.cancelIntent(msg));
		}
	}
	public boolean setEngineLevel(int level) {
		if (recorder != null) {
			return recorder.setExposureCompensation(level);
		}
		return false;
	}
	public boolean setEngineFlag(boolean flag) {
		if (recorder != null) {
			return recorder.setTorch(flag);
		}
		return false;
	}
	public int getCameraIndex() {
		if (recorder != null) {
			return recorder.getCameraIndex();
		}
		return 0;
	}
	public IRecorderTextureCallBack getTextureCallBack() {
		return textureCallBack;
	}
	public boolean isLowBeautifyEnabled() {
		return getParams().isEnableLowBeautify();
	}
	public ICameraPreviewer createCameraPreviewer() {
		return CoreUtils.hasJELLY_BEAN_MR2() ? new CameraPreviewer() : null;
	}
	public int getFilterMode() {
		return filterMode;
	}
	public int getMaxBitrate() {
		return Math.min(30, Math.max(maxBitrateMb, 1)) * 1000 * 1000;
	}
	/**
	 * IdleTimer gives milliseconds, so a 30000 timeout is reported as 30 seconds before the live
	 * ends.
	 */
	public void onReconnectTimeout() {
		int e = IdleTimer.getTimeout()/1000;
		sendMessageBroadcast("reconnect timeout,"+e+"second!");
		stopLive(true);
	}
	/**
	 * Allowed only when no mode is set yet or custom mode is already active. The first switch from
	 * -1 posts prepared(1) in the finally block, even if the constructor throws; camera mode
	 * instead posts -202 and returns null.
	 */
	public IRecorderSourceCustom getCustomSource(Context context) {
		boolean updateState = false;
		if (recorderMode == -1 || recorderMode == 2) {

			if (recorderMode == -1) {
				updateState = true;
			}
			recorderMode = 2;
			try {
				if (customSource == null) {
					customSource = new CustomRecorderSource(context);
				}
				return customSource;
			} finally {
				if (updateState) {
					postPrepared(1, null);
				}
			}

		} else {
			postPrepared(-202, null);
		}
		return null;
	}

	/**
	 * Drops only the engine and the receiver, keeping callback, settings and mode, so a later
	 * prepare can rebuild the view.
	 */
	public void releaseRecorder() {
		if (recorder != null) {
			recorder.onPause();
			recorder = null;
		}
		if (parentLayout != null) {
			parentLayout.removeAllViews();
			unregisterEventReceiver();
		}

	}
	/**
	 * Ignored unless liveActive is set; the level is clamped to 0..100, so 150 becomes 100.
	 */
	public void setBeautyLevel(int level) {
		if (liveActive) {
			this.beautyLevel = Math.min(100, Math.max(0, level));
			if (recorder != null) {
				recorder.setOutputMode(beautyLevel);
			}
		}
		
	}
	public void removeMediaPlayer(RdMediaPlayer mediaPlayer) {
		if (mediaPlayer != null && mediaPlayers != null
				&& this.mediaPlayers.contains(mediaPlayer)) {
			this.mediaPlayers.remove(mediaPlayer);
			refreshPlayers();
		}
	}
	public void setFilterFile(String fname) {
		if (recorder != null) {
			((CameraCoderTextureView) recorder).setFilterType(fname);
		}
		
	}
	/**
	 * Both the setting and the engine are changed only for the texture engine; otherwise the call
	 * does nothing.
	 */
	public void setBeautify(boolean beautify) {
		if (recorder != null && recorder instanceof CameraCoderTextureView) {
			getParams().setEnableBeautify(beautify);
			((CameraCoderTextureView) recorder).setBeautify(beautify);
		}
		
	}
	public boolean isLiveActive() {
		return liveActive;
	}
	public RdMediaPlayer[] getMediaPlayers() {
		return mediaPlayerArray;
	}
	public int getExposureCompensation() {
		if (recorder != null) {
			return recorder.getExposureCompensation2();
		}
		return 0;
	}
	public boolean isPreviewing() {
		if (recorder != null) {
			return recorder.isAudioMuted();
		}
		return false;
	}
	public int pauseRecord() {
		if (recorder != null) {
			return recorder.pauseRecord();
		}
		return -1;
	}
	public int continueRecord() {
		if (recorder != null) {
			return recorder.continueRecord();
		}
		return -1;
	}
	public boolean isPausing() {
		return recorder != null && recorder.isRecordPaused();
	}
	public int getMaxExposureCompensation() {
		if (recorder != null) {
			return recorder.getMaxExposure();
		}
		return 0;
	}
	public void setMute(boolean mute) {
		if (recorder != null) {
			recorder.setAudioMute(mute);
		}
	}
	public boolean switchCamera() {
		return recorder != null && recorder.switchCamera();
	}
}
