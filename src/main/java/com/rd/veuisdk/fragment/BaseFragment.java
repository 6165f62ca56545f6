/*
 * Keeps an isActive flag in step with the fragment lifecycle: onCreate, onCreateView, onStart and
 * onResume set it; onPause, onStop, onDestroyView and onDestroy clear it. The host context is
 * stored at onCreate. Subclasses get a findView shortcut over their own rootView and default back
 * and type hooks that both answer 0.
 */
package com.rd.veuisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rd.veuisdk.ui.PopupHelper;

public class BaseFragment extends Fragment {

    /**
     * Default type shared by subclasses that do not override it.
     */
    public int getFragmentType() {
        return 0;
    }

    /**
     * Back pressed while this fragment shows: a fragment with nothing to undo or close answers
     * 0, and the host handles the key.
     */
    public int onBackPressed() {
        return 0;
    }

    /**
     * rootView is assigned by subclasses, usually in onCreateView; calling this earlier throws
     * NullPointerException.
     */
    public View findView(int id) {
        return rootView.findViewById(id);
    }

    protected View rootView;
    /**
     * True from create or start until the next pause, stop or destroy callback.
     */
    protected boolean isActive = false;
    protected String tagName = "baseFragment";
    /**
     * Evaluated once at construction, so it names this instance.
     */
    protected String logTag = this.toString();
    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getActivity();
        isActive = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isActive = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        isActive = false;
        // A tip still showing is dismissed whenever any subclass's view is destroyed.
        PopupHelper.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;

    }

    @Override
    public void onResume() {
        isActive = true;
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        isActive = false;
        super.onStop();
    }
}
