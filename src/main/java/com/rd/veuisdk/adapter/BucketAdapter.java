/*
 * Lists image or video folder names for a picker, with fixed rows placed before the folders: one
 * "all videos" row in video mode, or "all photos" and "album" rows in photo mode. getCount and
 * getView both offset by that number of fixed rows, so they must change together.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import status.deovi.statusvideo.maker.R;

public class BucketAdapter extends BaseAdapter {
    private Context context;
    private List<String> buckets;
    private boolean videoMode;

    public BucketAdapter(Context context, List<String> buckets, boolean videoMode) {
        this.context = context;
        this.buckets = buckets;
        this.videoMode = videoMode;
    }

    @Override
    public int getCount() {
        if (buckets == null)
            return 0;
        // Count is folders plus fixed rows. With 3 folders, photo mode gives 5 and video mode
        // gives 4. A null list gives no rows.
        return videoMode ? buckets.size() + 1 : buckets.size() + 2;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        if (v == null)
            v = LayoutInflater.from(context).inflate(R.layout.dcimbucket_item, null);
        TextView textView = (TextView) v.findViewById(R.id.tvBucketItem);
        if (videoMode) {
            if (i == 0)
                textView.setText(R.string.allvideo);
            else
                textView.setText(buckets.get(i - 1));
        } else {
            // In photo mode, rows 0 and 1 are fixed, so position 2 maps to buckets.get(0), and so
            // on.
            if (i == 0) {
                textView.setText(R.string.allphoto);
            } else if (i == 1) {
                textView.setText(R.string.album);
            } else
                textView.setText(buckets.get(i - 2));

        }
        return v;
    }

}
