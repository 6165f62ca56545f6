/*
 * Holds the SDK's authorization state as static fields and gates features through native checks.
 * init stores the application context, key, secret and optional extra, and marks the state
 * authorized. Each enable* method asks the native enableItem about one feature index; if the
 * answer is anything other than AUTH_OK, it runs init again with the stored values. checkExport
 * signs a header from the key and secret for a native call, and getExportJson turns a JSON reply
 * into the acknowledge/exportError pair read by exportEnable and exportFailedMsg. The last live id
 * is kept in the "data" preferences so that an earlier session can be ended before a new RTMP
 * request.
 */
package com.rd.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.rd.net.SHA1;

import org.json.JSONException;
import org.json.JSONObject;

public final class RdAuth{
	
	public static final int AUTH_NONACTIVATED=-1;
	/***功能未开通 提示信息*/
	public static final String AUTH_NONACTIVATED_STR="recordermaintry feature recordermainif not yet available!";
	public static final int AUTH_OK=0;
	public static final int AUTH_EXPIRED=1;
	public static final String AUTH_EXPIRED_STR="recordermaintry feature has expired, please contact us!";
	/**
	 * init stores the application context here. getLastLiveId and getSavedAppSecret use it without
	 * a null check, so init must run first with a non-null context.
	 */
	@SuppressLint("StaticFieldLeak")
	private static Context appContext;
	
	/**
	 * Starts true, so export reports as enabled until a reply with code 2002 arrives.
	 */
	private static boolean acknowledge=true;
	private static String exportError;
	
	public static void checkExport()
	{
		// Reset at the start of every check so an earlier failure message does not carry over. If
		// the conditions below fail, export is left enabled.
		acknowledge=true;
		exportError=null;
		if(appContext!=null && !TextUtils.isEmpty(appKey)
				&& !TextUtils.isEmpty(appSecret))
		{
			// A key containing '-' skips the export check completely.
			if(!appKey.contains("-"))
			{
				String appsec;
				// A secret longer than 32 characters is signed using only its first 32; a
				// 40-character secret, for example, is cut to 32.
				if(appSecret.length()>32)
					appsec=appSecret.substring(0, 32);
				else 
					appsec=appSecret;
				String r=buildAuthHeader(appKey, appsec);
				checkExport(appContext,r);
			}
		}
	}
	private static void getExportJson(String json)
	{
		acknowledge=true;
		if(!TextUtils.isEmpty(json))
		{
			
			try {
				JSONObject objectroot=new JSONObject(json);
				// A reply with no code counts as 200. Only 2002 disables export; any other non-200
				// code is just logged.
				int errcode=objectroot.optInt("code",200);
				if(errcode==2002) {
					acknowledge = false;
					exportError = objectroot.optString("message", "==2002");
				} else if(errcode!=200)
				{
					Log.i("checkExport","msg:"+objectroot.optString("message", "未知错误"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private static native void checkExport(Context context,String authorization);
	/***导出是否可用*/
	public static boolean exportEnable()
	{
		return acknowledge;
	}
	public static String exportFailedMsg()
	{
		return exportError;
	}
	public static native boolean inited();
	private static int checkFeature(int index)
	{
		// authorized is true only after init received a context and a non-empty key and secret;
		// otherwise the result is always AUTH_EXPIRED.
		if(authorized) {
			return enableItem(index);
		}
		Log.e("RdAuth", "Not yet authorized init failed _context or appkey recordermainif null");
		return AUTH_EXPIRED;
	}
	public static int enableLiveBase()
	{
		// Indices 0 to 7 map to the eight enable methods. The retry through reinit does not change
		// the value returned here.
		int re=checkFeature(0);
		if(re!=AUTH_OK)
			reinit();
		return re;
	}
	public static int enableLiveYun()
	{
		int re=checkFeature(1);
		if(re!=AUTH_OK)
			reinit();
		return re;
	}
	public static int enableYunYun()
	{
		int re=checkFeature(2);
		if(re!=AUTH_OK)
			reinit();
		return re;
	}
	public static int enableEditorBase()
	{
		int re=checkFeature(3);
		if(re!=AUTH_OK)
			reinit();
		return re;
	}
	public static int enableEditorAdv()
	{
		int re=checkFeature(4);
		if(re!=AUTH_OK)
			reinit();
		return re;
	}
	public static int enableScreenBase()
	{
		int re=checkFeature(5);
		if(re!=AUTH_OK)
			reinit();
		return re;
	}
	public static int enableScreenAdv()
	{
		int re=checkFeature(6);
		if(re!=AUTH_OK)
			reinit();
		return re;
	}
	public static int enableEditorLite()
	{
		int re=checkFeature(7);
		if(re!=AUTH_OK)
			reinit();
		return re;
	}
	
	private static String appKey;
	private static String appSecret;
	private static boolean authorized;
	//授权检查失败时用保存的参数重新初始化
	private static void reinit()
	{
		// Reuses the last stored arguments. If no context was ever stored, init takes its
		// null-context branch and leaves authorized false.
		init(appContext, appKey, appSecret, extra);
	}
	public static void init(Context contextu, String uiappkey, String appSecre) {
		init(contextu,uiappkey,appSecre,null);
	}
	private static String extra = null;
	public static void init(Context contextu,String uiappkey,String appSecre,String ap)
	{
		// A null context leaves the previously stored context, key and secret unchanged.
		if(contextu==null)
		{
			Log.e("RdAuth","context invalid.");
			authorized = false;
		}else
		{
			appContext=contextu.getApplicationContext();
			if(TextUtils.isEmpty(uiappkey) || TextUtils.isEmpty(appSecre))
			{
				Log.e("RdAuth", "AppKey or AppSecret invalid.");
				// The native check is given only nulls when the key or secret is empty.
				checkAppkey(null,null,null,null,null,null);
				authorized = false;
				return;
			}
			// Set before any native verification, so here it only means the parameters were
			// present.
			authorized=true;
			appKey=uiappkey;
			appSecret=appSecre;
			extra = ap;
			String temp=getSavedAppSecret();
			if(TextUtils.isEmpty(temp))
			{
				appSecret=appSecre;
			}
			if(appSecre.length()>32)
				appSecre.substring(0, 32);
		}
	}
	private static native void checkAppkey(Context contextu,String uiappkey,String appSecre,
                                           String rdsp,String proxyHost,String proxyPort);
	//native层鉴权回调
	private static void getJniRtmp(String rtmp)
	{
		// The reply must contain an integer "code". If it is missing, a JSONException is printed
		// and nothing is stored.
		if(!TextUtils.isEmpty(rtmp))
		{
			try {
				JSONObject objectroot=new JSONObject(rtmp);
			    int errcode=objectroot.getInt("code");
			    if(errcode==200)
			    {
			    	// On code 200, data.liveid becomes the stored last live id, or "" if it is
			    	// absent.
			    	JSONObject objectdata=objectroot.getJSONObject("data");
			    	setLastLiveId(objectdata.optString("liveid", ""));
			    }else
			    {
			    	// On any other code, a remembered session is ended and the id is cleared, so
			    	// the same id is not ended twice.
			    	String lastid=getLastLiveId();
			    	if(!TextUtils.isEmpty(lastid))
					{
					    LiveUtils.setLiveEnd(lastid);
					    setLastLiveId("");
					}
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private static native void getLiveRtmp(String uid);
	public static void getUidRtmp(final String uid)
	{
		// If an id is stored, that session is ended first and the RTMP request is sent 500 ms
		// later. new Handler() binds to the calling thread's Looper, so the caller needs a thread
		// that has one.
		String lastid=getLastLiveId();
		if(TextUtils.isEmpty(lastid))
		{
			getLiveRtmp(uid);
		}else
		{
			LiveUtils.setLiveEnd(lastid);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getLiveRtmp(uid);
				}
			}, 500);
		}
	}
	private static native int enableItem(int index);
    private static String getLastLiveId()
	{
		String result="";
		SharedPreferences sp=appContext.getSharedPreferences("data",Context.MODE_PRIVATE);
		result=sp.getString("lastLiveId", "");
		return result;
	}
	private static void saveData(String secret)
	{
		// Updates the in-memory secret as well as the persisted copy under "appSecret".
		appSecret=secret;
		SharedPreferences sp=appContext.getSharedPreferences("data",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("appSecret", secret);
		editor.apply();
	}
	private static String getSavedAppSecret()
	{
		String result="";
		SharedPreferences sp=appContext.getSharedPreferences("data",Context.MODE_PRIVATE);
		result=sp.getString("appSecret", "");
		return result;
	}
	private static void setLastLiveId(String id)
	{
		if(appContext!=null)
		{
			SharedPreferences sp=appContext.getSharedPreferences("data",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sp.edit();
			editor.putString("lastLiveId", id);
			editor.apply();
		}
	}
	
	/**
	 * 清除最后直播的liveid
	 */
	public static void clear()
	{
		setLastLiveId("");
	}
	private static String buildAuthHeader(String key, String secret) {
		// The timestamp is in seconds, for example 1234567890123 ms becomes "1234567890". The same
		// nonce and timestamp appear in the header and in the SHA1 input secret+nonce+timestamp.
		String rqs=Long.toString(System.currentTimeMillis()/1000);
		return "Appkey:"+key+"_Nonce:1234566_Timestamp:"+rqs+"_Signature:"+SHA1.toSHA1(secret+"1234566"+rqs)+"";
	}
	
}
