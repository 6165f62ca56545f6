package com.rd.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.rd.http.AsyncHttpResponseHandler;
import com.rd.http.NameValuePair;
import com.rd.net.RdHttpClient;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveUtils {
	/**
	 * Keeps its default until initDeviceinfo overwrites it; getDeviceInfo returns whatever is
	 * current.
	 */
	private static String deviceInfo="未知";
	/**修改直播状态*/
	private static void setLiveStatus(String liveid,int status)
	{
		// The handler is null, so nothing in this class sees the result of the status change.
		RdHttpClient.asyncPostJson("http://live.example/api/live/setliveid", null,
				new NameValuePair("liveid",liveid),new NameValuePair("status",Integer.toString(status)));	}

	public static String getDeviceInfo()
	{
		return deviceInfo;
	}
	/**
	 * 查询用户信息
	 * @param uid
	 * 用户ID
	 * */
	public static void getUserinfo(AsyncHttpResponseHandler responseHandler,String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);

		RdHttpClient.asyncPost("http://live.example/api/live/getuserinfo", responseHandler,params);
	}
	
	/**
	 * 查询直播间信息
	 * */
	public static void getinfo(AsyncHttpResponseHandler responseHandler,String liveid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("liveid", liveid);
		RdHttpClient.asyncPost("http://live.example/api/live/getinfo", responseHandler,params);
	}
	
	/**
	 *云直播后台所有直播中的用户列表
	 * */
	public static void getliveuser(AsyncHttpResponseHandler responseHandler) {
		RdHttpClient.asyncPost("http://live.example/api/live/getliveuser", responseHandler);
	}
	
	/**
	 * 获取上传地址
	 * */
	public static String getuploadpath(String liveid) {
		// Returns the response string as the call's result, unlike the overload below, which
		// delivers it to a handler.
		return RdHttpClient.PostJson("http://live.example/api/live/getuploadpath",
		new NameValuePair("liveid",liveid));
	}
	public static void getuploadpath(AsyncHttpResponseHandler responseHandler,String liveid) {
		RdHttpClient.asyncPostJson("http://live.example/api/live/getuploadpath", responseHandler,
				new NameValuePair("liveid",liveid));
	}
	
	/**
	 * 初始化欲使用第三方api的APP
	 */
	public static void initApp(Context context,String uiappkey,String appSecre)
	{
		RdHttpClient.init(uiappkey,appSecre);
		initDeviceinfo(context);
	}
	/**
	 * 收集设备与应用版本信息
	 */
	public static void initDeviceinfo(Context context)
	{
		Build bd=new Build();
		// Produces a query-style string, for example "Model=X&VN=1.2&VC=5&OS=10&PRODUCT=Y". With a
		// null context only the "Model=..." part is written.
		StringBuilder sb=new StringBuilder(100);
		sb.append("Model="+bd.MODEL);
		try {
			if(context!=null)
			{
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		        sb.append("&VN="+info.versionName);
		        sb.append("&VC="+info.versionCode);
		        sb.append("&OS="+Build.VERSION.RELEASE);
		        sb.append("&PRODUCT="+bd.PRODUCT);
			}
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
		deviceInfo=sb.toString();
	}
	/**
	 * 上传文件
	 * @return 上传结果
	 */
	public static String postFile(String filepath,String infile,String filetype)
	{
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("upfile",infile));
		String re=RdHttpClient.postFile(null,filepath,
				nameValuePairs,new NameValuePair("liveid",filetype));
		return re;
	}
	public static void setLiveEnd(String liveid)
	{
		// A null or empty id sends no request at all; the same guard appears in the two methods
		// below.
		if(!TextUtils.isEmpty(liveid))
			setLiveStatus(liveid, 4);
	}
	public static void setLivePausing(String liveid)
	{
		if(!TextUtils.isEmpty(liveid))
			setLiveStatus(liveid, 3);
	}
	public static void setReconnection(String liveid)
	{
		if(!TextUtils.isEmpty(liveid))
			setLiveStatus(liveid, 2);
	}
}
