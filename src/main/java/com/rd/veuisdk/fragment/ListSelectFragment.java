/*
 * Fills the inherited list adapter from ListDataHelper once the view exists, and turns taps into
 * checked-row changes. Each selection also resumes the inherited player if it is paused.
 */
package com.rd.veuisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rd.veuisdk.fragment.helper.ListDataHelper;

public class ListSelectFragment extends BaseListSelectFragment {
    private ListDataHelper helper;

    public static ListSelectFragment newInstance() {
        return new ListSelectFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        helper = new ListDataHelper(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper exists here because onAttach runs before onViewCreated.
        adapter.update(true, helper.getData(), checkedPosition);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void select(final int position) {
        checkedPosition = position;
        // Positions below 1 are re-applied even when unchanged. Calling select(0) twice fires
        // onPositionChanged twice, but select(3) twice fires it only once.
        if (position < 1) {
            lastPosition = position;
            onPositionChanged(position);
            adapter.setChecked(lastPosition);
        } else if (lastPosition != position) {
            onPositionChanged(position);
            lastPosition = position;
            adapter.setChecked(position);
        }
        if (!player.isPlaying()) {
            player.start();
        }
    }
}
