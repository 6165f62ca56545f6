/*
 * Posts the effect type to the given url and parses the JSON reply into EffectTemplate items in
 * the server's order. Every failure gives null rather than an empty list, so callers can tell a
 * failed request from a server list that is really empty.
 */
package com.rd.veuisdk.utils;

import android.content.Context;

import com.rd.http.NameValuePair;
import com.rd.net.RdHttpClient;
import com.rd.veuisdk.model.EffectTemplate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the list of downloadable effects of one type from the server. Blocking: call it off
 * the main thread.
 */
public class EffectDataUtils {

    /**
     * The server answers {"code": 0, "data": [{"name", "file", "cover", "updatetime"}]}. Null
     * when the request fails or the answer is not a success.
     */
    public static List<EffectTemplate> loadEffects(Context context, String url, String type) {
        String content = RdHttpClient.PostJson(url, new NameValuePair("type", type));
        // A null or empty reply means the request failed.
        if (content == null || content.length() == 0) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(content);
            // A reply without "code" reads as -1 and is treated as a failure.
            if (obj.optInt("code", -1) != 0) {
                return null;
            }
            // getJSONArray throws when "data" is missing or not an array; the catch below turns
            // that into null. An empty array gives an empty list.
            JSONArray data = obj.getJSONArray("data");
            List<EffectTemplate> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                // optString gives "" for a missing field and optInt gives 0 for a missing
                // updatetime, so one incomplete item does not fail the whole list.
                list.add(new EffectTemplate(item.optString("name"), item.optString("file"),
                        item.optString("cover"), item.optInt("updatetime")));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
