/*
 * Reorder screen. onCreate reads the scenes from the intent, fills a SceneAdapter with them, and
 * hands the same list to a DraggableAddGridView set to editable and without the add item. The sure
 * button returns that same list object, so its order is the order left by the drags. The edit
 * callbacks are left empty because nothing else needs updating during a drag.
 */
package com.rd.veuisdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rd.vecore.models.Scene;
import com.rd.veuisdk.adapter.SceneAdapter;
import com.rd.veuisdk.ui.DraggableAddGridView;

import java.util.ArrayList;

import status.deovi.statusvideo.maker.R;

/**
 * Reorders the scenes of "intent_extra_scene" by dragging them in the scene strip; the sure
 * button returns them, in the new order, under the same key.
 */
public class SortMediaActivity extends BaseActivity {
    public static final String INTENT_EXTRA_SCENE = "intent_extra_scene";

    private ArrayList<Scene> scenes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives an empty list, so the screen opens with no scenes and sure returns
        // an empty list.
        scenes = getIntent().getParcelableArrayListExtra(INTENT_EXTRA_SCENE);
        if (scenes == null) {
            scenes = new ArrayList<>();
        }
        SceneAdapter adapter = new SceneAdapter(this, getLayoutInflater());
        // The adapter gets the scenes in the list's order, so positions in the strip match indices
        // in scenes.
        for (Scene scene : scenes) {
            adapter.addScene(scene);
        }
        DraggableAddGridView gridView = new DraggableAddGridView(this, null);
        gridView.setItemSize(R.dimen.priview_item_width_plus, R.dimen.priview_item_height_plus);
        gridView.setReadOnly(false);
        gridView.setHasExtraItem(false);
        // The strip swaps the scenes of this list as they are dropped.
        gridView.setScenes(scenes);
        // The grid requires this callback, but nothing here reacts to it; the order is read from
        // scenes only when sure is pressed.
        gridView.setEditCallback(new DraggableAddGridView.EditCallback() {
            @Override
            public void onTypeClicked(int type) {
            }

            @Override
            public void onOrderChanged(ArrayList<Scene> sorted, int currSelectIndex) {
            }

            @Override
            public void onAddSelected(int newIndex) {
            }
        });
        gridView.setAdapter(adapter);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button sureButton = new Button(this);
        sureButton.setText(R.string.sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putParcelableArrayListExtra(INTENT_EXTRA_SCENE, scenes);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(sureButton);
        root.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
