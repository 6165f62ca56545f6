/*
 * Builds the lists of filter entries for grouped filter tabs once, at construction, and keeps
 * their checked state in step with the chosen filter. With special false it makes seven groups
 * covering ids 0 and 5 to 38, and with special true a single group with ids 0 and 40 to 47. Every
 * group opens with an entry of id 0, and all entries in a set share one drawable. Callers read a
 * group by index and call updateSelection after a filter is chosen.
 */
package com.rd.veuisdk.fragment.helper;

import android.content.Context;

import com.rd.veuisdk.model.FilterInfo;

import java.util.ArrayList;

import status.deovi.statusvideo.maker.R;

public class FilterGroups {
    private Context context;
    /**
     * One list per group, filled by buildFilterGroups and never changed afterwards in this class;
     * the order of the groups is the index that getFilterGroup expects.
     */
    private ArrayList<ArrayList<FilterInfo>> filterGroups;
    /**
     * Chooses which of the two filter sets is built; it is fixed for the life of the object.
     */
    private boolean special;

    public FilterGroups(Context context, boolean special) {
        this.filterGroups = new ArrayList<>();
        this.context = context;
        this.special = special;
        buildFilterGroups();
    }

    /**
     * Each group repeats the id 0 entry as its first item, so any group read alone still contains
     * id 0. The string held in origin labels the entry with id 5 in the normal set and the entry
     * with id 40 in the special set.
     */
    private void buildFilterGroups() {
        if (!special) {
            int resID = R.drawable.camera_effect_0;
            String origin = getString(R.string.filter_1_5);

            ArrayList<FilterInfo> group = new ArrayList<>();
            group.add(new FilterInfo(resID, getString(R.string.filter_1_0), 0));
            group.add(new FilterInfo(resID, origin, 5));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_6), 6));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_7), 7));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_8), 8));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_9), 9));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_10), 10));
            filterGroups.add(group);

            group = new ArrayList<>();
            group.add(new FilterInfo(resID, getString(R.string.filter_1_0), 0));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_11), 11));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_12), 12));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_13), 13));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_14), 14));
            filterGroups.add(group);

            group = new ArrayList<>();
            group.add(new FilterInfo(resID, getString(R.string.filter_1_0), 0));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_15), 15));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_16), 16));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_17), 17));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_18), 18));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_19), 19));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_20), 20));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_21), 21));
            filterGroups.add(group);

            group = new ArrayList<>();
            group.add(new FilterInfo(resID, getString(R.string.filter_1_0), 0));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_22), 22));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_23), 23));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_24), 24));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_25), 25));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_26), 26));
            filterGroups.add(group);

            group = new ArrayList<>();
            group.add(new FilterInfo(resID, getString(R.string.filter_1_0), 0));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_27), 27));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_28), 28));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_29), 29));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_30), 30));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_31), 31));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_32), 32));
            filterGroups.add(group);

            group = new ArrayList<>();
            group.add(new FilterInfo(resID, getString(R.string.filter_1_0), 0));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_33), 33));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_34), 34));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_35), 35));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_36), 36));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_37), 37));
            filterGroups.add(group);

            group = new ArrayList<>();
            // The last normal group holds just two entries, id 0 and id 38.
            group.add(new FilterInfo(resID, getString(R.string.filter_1_0), 0));
            group.add(new FilterInfo(resID, getString(R.string.filter_1_38), 38));
            filterGroups.add(group);
        } else {
            // The special set has its own drawable and labels and forms one group of nine entries.
            int resID = R.drawable.sp_filter_01;
            String origin = getString(R.string.sp_filter_2);

            ArrayList<FilterInfo> group = new ArrayList<>();
            group.add(new FilterInfo(resID, getString(R.string.sp_filter_1), 0));
            group.add(new FilterInfo(resID, origin, 40));
            group.add(new FilterInfo(resID, getString(R.string.sp_filter_3), 41));
            group.add(new FilterInfo(resID, getString(R.string.sp_filter_4), 42));
            group.add(new FilterInfo(resID, getString(R.string.sp_filter_5), 43));
            group.add(new FilterInfo(resID, getString(R.string.sp_filter_6), 44));
            group.add(new FilterInfo(resID, getString(R.string.sp_filter_7), 45));
            group.add(new FilterInfo(resID, getString(R.string.sp_filter_8), 46));
            group.add(new FilterInfo(resID, getString(R.string.sp_filter_9), 47));
            filterGroups.add(group);
        }
    }

    private String getString(int id) {
        return context.getString(id);
    }

    /**
     * The index is the position in build order: 0 to 6 for the normal set and only 0 for the
     * special set. Any other value makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public ArrayList<FilterInfo> getFilterGroup(int i) {
        return filterGroups.get(i);
    }

    /**
     * Checks every entry whose id equals selectedFilterId and unchecks the rest, across all
     * groups. Because id 0 heads each group, passing 0 checks the first entry of every group at
     * once. An id found in no group leaves everything unchecked.
     */
    public void updateSelection(int selectedFilterId) {
        for (ArrayList<FilterInfo> group : filterGroups) {
            for (FilterInfo filter : group) {
                filter.setChecked(filter.getId() == selectedFilterId);
            }
        }
    }
}
