/*
 * Holds one sprite of one animation frame, parsed from an itemList entry in params.json, together
 * with its decoded bitmap, its placement data and the frame index it belongs to.
 */
package com.rd.recorder;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FrameItem{

    String id;                   //分割图唯一Id
    Bitmap bitmap;               //分割图资源
    int width,height;            //分割图宽高
    double[] position;           //分割图相对位置
    int type;
    int pPoint;
    int frameIndex;              //分割图所在动画帧索引号
    String path;

    /**
     * width, height and id are required. type defaults to 1. Type 2 reads pPoint, type 1 reads a
     * two-value position, and other types read neither. A JSONException is swallowed, keeping the
     * fields parsed before it.
     */
    FrameItem(JSONObject json){
        try {
            width = json.getInt("width");
            height = json.getInt("height");
            id = json.getString("id");


            type = json.optInt("type",1);
            if(type == 2){
                pPoint = json.getInt("pPoint");
            }else if(type == 1){
                position = new double[2];
                JSONArray jsonArray = json.getJSONArray("position");
                position[0] = jsonArray.getDouble(0);
                position[1] = jsonArray.getDouble(1);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Can be called repeatedly. After the first call, bitmap is null.
     */
    public void recycle(){
        if(bitmap != null){
            if(!bitmap.isRecycled()){
                bitmap.recycle();
            }
            bitmap = null;
        }
    }
}
