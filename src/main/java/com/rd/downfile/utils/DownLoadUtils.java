/*
 * Downloads one URL over HttpURLConnection on a pool thread into a temporary ".io" file, renames
 * it to the final path when the download completes, and reports to a listener on the main thread.
 * DownFile resets state and schedules startDownload, which streams the body and posts throttled
 * progress through the handler. On error, startDownload calls handleError, which either reports a
 * cancel or failure or sleeps and calls startDownload again on the same thread. The cancel flags
 * are static, so setCancel and forceCancelAll reach every instance, and any DownFile call clears
 * them for all.
 */
package com.rd.downfile.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rd.http.MD5;
import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.HttpUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class DownLoadUtils {
	private boolean usePost = false;
	private String url;
	private String fileName;
	private long taskId;
	private String TAG = "DownLoadUtils";
	private Context context;

	public final static int RESULT_NET_UNCONNECTED = -1;

	/**
	 * Turns message codes into listener calls on the main looper; arg1 carries taskId cut to int
	 * and arg2 the percent. MSG_FAILED is only posted when the listener is an IDownListener, so
	 * the cast holds.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_PROGRESS:
					listener.onProgress((int) msg.arg1, msg.arg2);
					break;
				case MSG_FAILED:
					((IDownListener) listener).onFailed(taskId, -1);
					break;
				case MSG_CANCELED:
					listener.Canceled((int) msg.arg1);
					break;
				case MSG_FINISHED:
					try {
						listener.Finished((int) msg.arg1, (String) msg.obj);
					} catch (NullPointerException e) {
					}
					break;
			}
		}
	};
	private final int MSG_PROGRESS = 8000;
	private final int MSG_FAILED = -8000;
	private final int MSG_CANCELED = -8001;
	private final int MSG_FINISHED = 2000;
	private IDownFileListener listener;
	/**
	 * Minimum milliseconds between two progress posts; the default is 600.
	 */
	private int itemTime = 50 * 12;
	private long fixedLength = 0;
	/**
	 * Percent step that a new value must exceed over the last posted one before another post.
	 */
	private int interval = 8;
	private static boolean cancelled, forceCancel;
	/**
	 * Raised at the start of every attempt and checked by handleError: attempts leave it at 2, 3,
	 * then 4, and 4 > maxRetries stops, so a download gets three tries.
	 */
	private int retryCount = 1;
	private final int maxRetries = 3;// 重试次数
	private long contentLength = 0;
	/**
	 * Highest percent posted; it is reset only before the first attempt, so a retry never posts a
	 * lower percent again.
	 */
	private int lastPercent = 0;

	/**
	 * An absolute fileName is used as is; otherwise the name becomes "<md5 of url>_.<fileName>"
	 * under TempDownLoad on external storage, e.g. "a.mp4" gives "<md5>_.a.mp4".
	 */
	private String buildFilePath(String url, String fileName) {
		if (!TextUtils.isEmpty(fileName) && fileName.startsWith("/")) {
			return fileName;
		}
		File mPathFile = new File(Environment.getExternalStorageDirectory(), "TempDownLoad/");
		createDir(mPathFile);
		return new File(mPathFile.getAbsolutePath(), String.format("%s_.%s", MD5
				.getMD5(url), fileName))
				.toString();
	}

	/**
	 * The empty ".nomedia" file tells the Android media scanner to skip this folder.
	 */
	private void createDir(File mPathFile) {

		if (!mPathFile.exists()) {
			mPathFile.mkdirs();
		}

		File file = new File(mPathFile, ".nomedia");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}

	}

	public long getContentLength() {
		return contentLength;
	}

	@Deprecated
	public DownLoadUtils(long taskid, String url, String fileName) {
		this(null, taskid, url, fileName);
	}

	public DownLoadUtils(Context context, long taskid, String url, String fileName) {
		this.context = context;
		this.taskId = taskid;
		this.url = url;
		// Spaces are removed anywhere in the URL, not just at the ends.
		this.url = this.url.replace(" ", "");
		this.url = this.url.trim();
		this.fileName = fileName;
	}

	/**
	 * Checks run in order: no network (checkNetworkInfo returns 0), then retries used up or forced
	 * cancel, then user cancel, and only then a retry after 2 seconds. The exception argument is
	 * unused and may be null.
	 */
	private void handleError(Exception e) {
		if (context != null && CoreUtils.checkNetworkInfo(context) == 0) {
			Message message = listener instanceof IDownListener ?
					handler.obtainMessage(MSG_FAILED, (int) taskId, -1) :
					handler.obtainMessage(MSG_CANCELED, (int) taskId, 0);
			message.sendToTarget();
		} else if (retryCount > maxRetries || forceCancel) {
			handler.obtainMessage(-8001, (int) taskId, 0).sendToTarget();
		} else if (cancelled) {
			handler.obtainMessage(-8001, (int) taskId, 0).sendToTarget();
		} else {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			startDownload();
		}
	}

	public static void forceCancelAll() {
		forceCancel = true;
	}

	private void startDownload() {
		LogUtil.i(TAG, "downloadFileTask:" + url);

		retryCount++;

		HttpURLConnection conn = null;

		try {

			conn = HttpUtils.getHttpUrlConnection(url);
		} catch (Exception e) {
			e.printStackTrace();
			handleError(e);
			return;
		}
		int responseCode = 0;
		FileOutputStream fos = null;// 输出流
		InputStream is = null;// 输入流
		int read;// 读取的字节数
		conn.setDoInput(true);
		conn.setDoOutput(false);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-type", "application/x-java-serialized-object");
		// 设置请求方式
		try {
			conn.setRequestMethod(usePost ? "POST" : "GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		// 设置协议
		conn.setRequestProperty("connection", "Keep-Alive");
		// 设置字符集
		conn.setRequestProperty("Charsert", "UTF-8");
		// Chunked streaming concerns a request body, which only POST sends (Android ignores it for
		// GET; the JVM's connection rejects it there).
		if (usePost) conn.setChunkedStreamingMode(0);
		conn.setConnectTimeout(100000);// 100秒
		conn.setReadTimeout(5 * 60 * 1000);// 5分钟
		try {
			conn.connect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			responseCode = conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (responseCode >= 200 && responseCode < 300) {
			String fileName = buildFilePath(url, this.fileName);
			// Data goes to "<path>.io" first, so the final name only appears for a finished file.
			File tmpFile = new File(fileName + ".io");
			if (tmpFile.exists()) {
				try {
					tmpFile.delete();
					tmpFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}//删除同名未完成文件
			}
			try {

				fos = new FileOutputStream(tmpFile);
				long mLastUpdatetime = 0;
				// fixedLength overrides Content-Length; if the length is unknown (-1), every
				// percent is negative and no progress is posted.
				long mTotal = fixedLength > 0 ? fixedLength : conn.getContentLength();
				long mCurrent = 0;
				int progress = -1;
				// 将数据从网络输入流中读取出来，写入输出流的文件中
				byte[] buffer = new byte[8192];
				is = conn.getInputStream();// 获取文件的输入流
				while ((read = is.read(buffer)) != -1) {
					if (forceCancel) {
						break;
					}
					if (cancelled)
						break;
					mCurrent += read;
					fos.write(buffer, 0, read);// 将数据写入输出流中

					// E.g. 4,000,000 of 10,000,000 bytes gives 40.
					int temp = (int) (mCurrent * 100 / (mTotal + 0.0f));// 计算现在已经下载到多少

					// Both gates must pass: with interval 8 and 10 last posted, the next post
					// needs above 18 and more than itemTime ms since the last post.
					if (temp > progress + interval && System.currentTimeMillis() - mLastUpdatetime >
							itemTime) {
						if (temp > lastPercent && lastPercent < 100) {
							lastPercent = temp;
							mLastUpdatetime = System.currentTimeMillis();
							progress = lastPercent;
							// Drops an undelivered progress message so the main thread only sees
							// the newest percent.
							handler.removeMessages(MSG_PROGRESS);
							handler.obtainMessage(MSG_PROGRESS, (int) taskId, lastPercent)
									.sendToTarget();

						}
					}
				}

				fos.flush();

				if (conn != null) {
					conn.disconnect();
					conn = null;
				}

				// Any existing final file is deleted first; a failed rename goes through
				// handleError, which can download the whole file again.
				if (!cancelled && !forceCancel) {
					File file = new File(fileName);
					if (file.exists()) {
						file.delete();
					}
					boolean ret = tmpFile.renameTo(file);
					if (ret) {
						Message message = handler.obtainMessage(MSG_FINISHED, (int) taskId, 0);
						message.obj = file.getAbsolutePath();
						message.sendToTarget();
					} else {
						LogUtil.i(TAG, "renameto failed:" + tmpFile.getAbsolutePath() + "...." +
								file.getAbsolutePath());
						handleError(null);
					}
				} else {
					// On cancel the partial ".io" file is removed and no finished message is sent.
					handler.removeMessages(MSG_CANCELED);
					handler.obtainMessage(MSG_CANCELED, (int) taskId, 0).sendToTarget();
					tmpFile.delete();
				}


			} catch (Exception e) {
				e.printStackTrace();
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
				handleError(e);
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				try {
					if (conn != null) {
						conn.disconnect();
						conn = null;
					}
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else{
			// A response code of 0 means getResponseCode failed. 405 flips the method for the
			// retry and 411 forces GET. 404 and 502 set retryCount to 8, so handleError cancels
			// instead of retrying.
			final int RESPONSE_METHOD_POST_UNSUPPORT = 405;
			if(responseCode==RESPONSE_METHOD_POST_UNSUPPORT){
				usePost=!usePost;
			}else if(responseCode == 411){
				usePost = false;
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == 502) {
				// 不再重试
				retryCount = 8;
			}

			if (conn != null) {
				try {
					throw new Exception("responscode:" + responseCode +  "..->" + url);
				}catch (Exception e){
					e.printStackTrace();
					handleError(e);
				}
			}
		}
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			conn.disconnect();
		}
	}

	public void setCancel() {
		cancelled = true;
	}

	/**
	 * A null listener does nothing. A URL not starting with http or ftp, in any case, is reported
	 * as canceled without using a thread.
	 */
	public void DownFile(IDownFileListener listener) {
		this.retryCount = 1;
		cancelled = forceCancel = false;
		this.listener = listener;
		if (this.listener != null) {
			String lowurl = url.toLowerCase();
			if (!(lowurl.startsWith("http".toLowerCase()) || lowurl.startsWith(
					"ftp".toLowerCase()))) {
				Log.e(TAG, "DownFile: url is error " + url);
				handler.obtainMessage(MSG_CANCELED, (int) taskId, 0).sendToTarget();

			} else {
				ThreadPoolUtils.execute(new Runnable() {
					@Override
					public void run() {
						// The flags are checked again because a cancel may come between scheduling
						// and running.
						if (!cancelled && !forceCancel) {
							lastPercent = 0;
							startDownload();
						}

					}
				});
			}

		}

	}

	public void setMethod(boolean usePost) {
		this.usePost = usePost;
	}

	/**
	 * interval here is a count of updates turned into a percent step, e.g. 4 gives 25. Values
	 * outside 2 to 99 keep the old step, and itemtime is stored without clamping.
	 */
	public void setConfig(long fixedlen, int interval, int itemtime) {
		this.fixedLength = fixedlen;
		if (interval > 1 && interval < 100) {
			this.interval = 100 / interval;
		}
		this.itemTime = itemtime;
	}

	public void setInterval(int interval) {
		// Takes the percent step directly, clamped to 1 to 20.
		this.interval = Math.min(20, Math.max(1, interval));
	}

	public void setItemTime(int time) {
		// Clamped to 50 to 1000 ms.
		this.itemTime = Math.min(1000, Math.max(50, time));
	}
}
