/*
 * Builds the fixed list of lookup filters: one entry with no file, plus ten entries whose lookup
 * images are copied from bundled assets into files during construction. initFilters stores the
 * context first because addFilter reads it for assets and labels. It then appends the entries in
 * id order, 0 to 10.
 */
package com.rd.veuisdk.fragment.helper;

import android.content.Context;

import com.rd.lib.utils.CoreUtils;
import com.rd.veuisdk.model.FilterInfo;
import com.rd.veuisdk.utils.PathUtils;

import java.util.ArrayList;

import status.deovi.statusvideo.maker.R;

public class LookupFilterList {

    public ArrayList<FilterInfo> lookupFilters = new ArrayList<>();

    public LookupFilterList(Context context) {
        initFilters(context);
    }

    /**
     * For typeId 3, the asset filter/lookup/lookup3.png is copied to the path PathUtils returns
     * for the name lookup3 with extension png. A typeId of 0 or less copies nothing and leaves the
     * path null.
     */
    private void addFilter(int typeId, int iconRes, int textRes) {
        String path = null;
        if (typeId > 0) {
        	String name = "lookup" + typeId;
        	path = PathUtils.getFilePath(name, "png");
        	CoreUtils.assetRes2File(context.getAssets(), "filter/lookup/"+name+".png", path);
        }
        FilterInfo filter = new FilterInfo(typeId, iconRes, context.getString(textRes));
        filter.setPath(path);
        lookupFilters.add(filter);
    }

    private Context context;
    private void initFilters(Context context) {
    	this.context = context;
        // clear any existing
        lookupFilters.clear();
        // add filter
        // None
        addFilter(0, R.drawable.camare_filter_0, R.string.none);
        // From bundled assets
        addFilter(1, R.drawable.lookup1, R.string.lookup1);
        addFilter(2, R.drawable.lookup1, R.string.lookup2);
        addFilter(3, R.drawable.lookup1, R.string.lookup3);
        addFilter(4, R.drawable.lookup1, R.string.lookup4);
        addFilter(5, R.drawable.lookup1, R.string.lookup5);
        addFilter(6, R.drawable.lookup1, R.string.lookup6);
        addFilter(7, R.drawable.lookup1, R.string.lookup7);
        addFilter(8, R.drawable.lookup1, R.string.lookup8);
        addFilter(9, R.drawable.lookup1, R.string.lookup9);
        addFilter(10, R.drawable.lookup1, R.string.lookup10);
    }

    /**
     * Returns the same list object held in lookupFilters, so changes the caller makes to it show
     * in this instance.
     */
    public ArrayList<FilterInfo> getLookupFilters() {
        return lookupFilters;
    }
}
