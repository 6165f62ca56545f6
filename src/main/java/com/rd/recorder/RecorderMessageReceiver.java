/*
 * Builds and decodes recorder broadcasts that share the action "com.rd.recorder.RECORDER_MESSAGE".
 * Each static factory tags an intent with a numeric type under RECORDER_MESSAGE_TYPE and adds
 * result extras. onReceive reads the type, "result" (default -1) and "result_info", then calls one
 * of the abstract callbacks. Types 3, 6 and 7 are further split by the "recordType" extra.
 * Subclasses implement the callbacks, and any exception they throw is logged inside onReceive.
 */
package com.rd.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rd.recorder.util.RecorderLog;

/**
 * 录制消息接收器。检查接收的消息类型,并调用适当的回调函数.
 * 
 */
abstract class RecorderMessageReceiver extends BroadcastReceiver
{
    private static final String TAG = "recordermainfor";

    /**
     * 消息类型的extra键
     */
    protected static final String RECORDER_MESSAGE_TYPE = "com.rd.recorder.messageType";

    /**
     * Every factory starts here, so its action and type key match the check in onReceive.
     */
    private static Intent buildIntent(int messageType)
    {
        Intent intent = new Intent("com.rd.recorder.RECORDER_MESSAGE");
        intent.putExtra(RECORDER_MESSAGE_TYPE, messageType);
        return intent;
    }

    /**
     * 生成带录制来源与录制类型的消息(类型3)
     * 
     * @param recorderSourceType
     * @param recordType
     * @return
     */
    static Intent recordIntent(int recorderSourceType, int recordType)
    {
        // onReceive routes type 3 by recordType: 1 goes to onStreamStarted and 2 to
        // onStreamStopped. No result extra is set, so the callback gets -1 and null info.
        Intent intent = buildIntent(3);
        intent.putExtra("recorderSourceType", recorderSourceType);
        intent.putExtra("recordType", recordType);
        return intent;
    }

    /**
     * 生成broadcast
     * 
     * @param recorderSourceType 录制来源
     * @param recordType         录制类型
     * @param result             结果
     * @param info               信息
     * @return
     */
    static Intent resultIntent(int recorderSourceType, int recordType, int result, String info)
    {
        // Type 7 routes recordType 2 to onClipSaved and 1 to onCaptureFailed, with the given
        // result and info.
        Intent intent = buildIntent(7);
        intent.putExtra("recorderSourceType", recorderSourceType);
        intent.putExtra("recordType", recordType);
        intent.putExtra("result", result);
        intent.putExtra("result_info", info);
        return intent;
    }

    /**
     * 生成错误消息
     * 
     * @param info
     * @return
     */
    static Intent errorIntent(String info)
    {
        // Type 10 reaches onError with result -2.
        Intent intent = buildIntent(10);
        intent.putExtra("result", -2);
        intent.putExtra("result_info", info);
        return intent;
    }

    /**
     * 生成截图结果消息
     * 
     * @return
     */
    static Intent failedIntent(int result, String info)
    {
        // Type 9 reaches onSnapshotSaved. The snapshot code sends 1 with the saved path on success
        // and -1 with null on failure.
        Intent intent = buildIntent(9);
        intent.putExtra("result", result);
        intent.putExtra("result_info", info);
        return intent;
    }

    /**
     * 生成成功消息
     * 
     * @param info
     * @return
     */
    static Intent successIntent(String info){
    	// Type 14 reaches onInfo with result 2.
    	Intent intent = buildIntent(14);
    	intent.putExtra("result", 2);
        intent.putExtra("result_info", info);
    	return intent;
    }
    
    /**
     * 准备就绪消息
     * 
     * @return
     */
    static Intent readyIntent()
    {
        // Type 2 reaches onRecordStarted. With no extras, the callback gets result -1 and null
        // info.
        return buildIntent(2);
    }

    /**
     * 取消消息
     * 
     * @return
     */
    static Intent cancelIntent(String info)
    {
        // Type 13 reaches onInfo with result -23.
        Intent intent  =  buildIntent(13);
        intent.putExtra("result", -23);
        intent.putExtra("result_info", info);
        return intent;
    }

    public abstract void onRecordSaved(Context context,int result, String info);

    public abstract void onPhotoTaken(Context context, int result, String info);

    public abstract void onReleased();

    public abstract void onError(int result, String info);

    public abstract void onPreviewOpened(Context context);

    public abstract void onStateChanged(Context context, int lastState, int state);

    public abstract void onSnapshotSaved(Context context, int result, String info);

    public abstract void onStreamStarted(Context context,int result,String info);

    public abstract void onClipSaved(Context context,int result, String info);

    public abstract void onCaptureFailed(Context context, int result, String info);

    public abstract void onInfo(final int result, final String info);

    public abstract void onStreamStopped(Context context,int result, String info);

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Null intents and intents with any other action are ignored.
            if (intent != null && "com.rd.recorder.RECORDER_MESSAGE".equals(intent.getAction()))
            {
                // A missing type reads as 0 and falls to the default branch, which only logs it.
                int msg = intent.getIntExtra(RECORDER_MESSAGE_TYPE, 0);
                int result = intent.getIntExtra("result", -1);
                String info = intent.getStringExtra("result_info");
                switch (msg)
                {
                    case 1:
                        onPreviewOpened(context);
                        break;
                    case 2:
                        onRecordStarted(context, result, info);
                        break;
                    // A missing or unknown recordType reads as 0 here, so no callback runs.
                    case 3:
                        int recordType = intent.getIntExtra("recordType", 0);
                        if (recordType == 2){
                            onStreamStopped(context, result, info);
                        }else if (recordType == 1){
                            onStreamStarted(context, result, info);
                        }
                        break;
                    // Type 4 is accepted but does nothing. Any type not listed, such as 5 or 8, is
                    // only logged.
                    case 4:
                        break;
                    case 6:
                        int recordType1 = intent.getIntExtra("recordType", 0);
                        if (recordType1 == 2){
                            onPhotoTaken(context, result, info);
                        }else if (recordType1 == 1){
                            onRecordSaved(context, result, info);
                        }
                        break;
                    case 7:
                        int recordType2 = intent.getIntExtra("recordType", 0);
                        if (recordType2 == 2){
                            onClipSaved(context, result, info);
                        }else if (recordType2 == 1){
                            onCaptureFailed(context, result, info);
                        }
                        break;
                    case 9:
                        onSnapshotSaved(context, result, info);
                        break;
                    case 10:
                        onError(result, info);
                        break;
                    // Type 11 shares the onSnapshotSaved callback with type 9.
                    case 11:
                        onSnapshotSaved(context, result, info);
                        break;
                    case 12:
                    	onStopFailed(result, info);
                    	break;
                    case 13:
                    	onInfo(result, info);
                    	break;
                    case 14:
                    	onInfo(result, info);
                    	break;
                    case 15:
                        onReleased();
                        break;
                    default:
                        Log.e(TAG, "Unknown message type：" + msg);
                        break;
                }
            }
        } catch (Exception e)
        {
        	RecorderLog.log(e);
            e.printStackTrace();
        }
    }

    public abstract void onStopFailed(int result, String info);

    public abstract void onRecordStarted(Context context, int result, String info);
}
