/*
 * The scenes list is shared by reference with the grid and mirrored item by item in sceneAdapter,
 * so every add, delete and reorder updates both at the same index. Grid taps, drags and add or
 * sort buttons set selectedIndex or insertPosition, and seekToScene turns a scene index into a
 * preview time from scene and transition durations. Deletions from the trash drop or the confirm
 * dialog meet in deleteSelected, which clamps the index, rebuilds the selection and reloads the
 * preview. setScenes must come before onCreate, which copies the list into the adapter, and
 * bindViews must come before any drag.
 */
package com.rd.veuisdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.Transition;
import com.rd.vecore.models.TransitionType;
import com.rd.veuisdk.VideoEditorHandler;
import com.rd.veuisdk.SelectMediaActivity;
import com.rd.veuisdk.SortMediaActivity;
import com.rd.veuisdk.adapter.SceneAdapter;
import com.rd.veuisdk.manager.UIConfiguration;
import com.rd.veuisdk.model.VideoOb;
import com.rd.veuisdk.ui.DraggableAddGridView;
import com.rd.veuisdk.ui.DraggedTrashLayout;
import com.rd.veuisdk.ui.DraggedView;
import com.rd.veuisdk.ui.ExtListItemView;
import com.rd.veuisdk.ui.PriviewLayout;
import com.rd.lib.utils.BitmapUtils;
import com.rd.veuisdk.utils.DialogUtils;
import com.rd.veuisdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import status.deovi.statusvideo.maker.R;

/**
 * Fragment that edits the scene list. It shows a draggable grid of scenes and handles deleting by
 * trash or dialog, adding media, sorting, and seeking the preview to a scene. The host activity
 * must be a VideoEditorHandler.
 */
public class PartEditFragment extends BaseFragment {
    /**
     * Root preview layout from bindViews; touch interception is switched on for the length of a
     * drag.
     */
    private PriviewLayout previewLayout;
    private DraggedTrashLayout trashLayout;
    private DraggedView draggedView;
    /**
     * Host activity cast in onAttach; used to pause, seek and reload the preview.
     */
    private VideoEditorHandler previewController;

    /**
     * Must stay index-aligned with sceneAdapter, because deleteSelected removes from both using
     * the same selectedIndex.
     */
    private ArrayList<Scene> scenes = new ArrayList<>();
    private SceneAdapter sceneAdapter;
    private UIConfiguration config;

    /**
     * 单击scene事件
     */
    private SceneAdapter.SceneListener sceneListener = new SceneAdapter.SceneListener() {
        @Override
        public void onDeleteClick(int position) {

            // The last scene cannot be deleted. The message depends on the first media's type; for
            // any other type getString(0) throws, the catch absorbs it, and the generic one-scene
            // message is shown instead.
            if (sceneAdapter.getCount() == 1) {
                try {
                    Scene scene = sceneAdapter.getItem(0);
                    if (scene != null) {
                        List<MediaObject> list = scene.getAllMedia();
                        if (list != null && list.size() >= 1) {
                            MediaType type = list.get(0).getMediaType();
                            int resWiner = 0;
                            if (type == MediaType.MEDIA_VIDEO_TYPE) {
                                resWiner = R.string.just_only_one_video;
                            } else if (type == MediaType.MEDIA_IMAGE_TYPE) {
                                resWiner = R.string.just_only_one_image;
                            }
                            DialogUtils.showMessage(getContext(), null, getString(resWiner), 0);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DialogUtils.showMessage(getContext(), null, getString(R.string.just_only_one_scene), 0);
                return;
            } else {
                // The dialog's yes button deletes selectedIndex, not the position passed in here.
                createDialog(3).show();
            }
        }

        @Override
        public boolean isSpecialScene(int position) {
            if (position >= scenes.size()) {
                return false;
            }
            Scene scene = scenes.get(position);
            VideoOb vo = (VideoOb) scene.getAllMedia().get(0).getTag();
            if (vo == null) {
                return false;
            }

            return vo.type == 1;
        }
    };

    private DraggableAddGridView.EditCallback addItemListener = new DraggableAddGridView.EditCallback() {
        @Override
        public void onAddSelected(int position) {
            // The insert slot is after the tapped scene. For position 2, insertPosition becomes 3
            // and the preview seeks near the end of scene 2.
            insertPosition = position + 1;
            refreshMode(true);
            sceneAdapter.setChecked(-1);
            seekToScene(position, true);
        }

        @Override
        public void onOrderChanged(ArrayList<Scene> dstScenesT, int selectIndex) {
            // The reordered list from the grid replaces the reference held here.
            scenes = dstScenesT;
            selectItem(selectIndex);
        }


        @Override
        public void onTypeClicked(int operate) {
            switch (operate) {
                case 1: {
                    // 添加媒体
                    insertPosition = -1;
                    int canSelectedCount = remainingMediaCount();
                    // Only a configured limit can yield 0. With a limit of 10 and 10 scenes
                    // nothing may be added; with no limit, -1 is passed on.
                    if (canSelectedCount == 0) {
                        DialogUtils.showMessage(getContext(), null, getString(R.string.media_un_exceed_num, config.mediaCountLimit), 0);
                        return;
                    }

                    SelectMediaActivity.open(getContext(), true, true, canSelectedCount, 2);
                }

                break;
                case 2:
                    // 排序拖动
                    Intent intent = new Intent();
                    intent.setClass(getContext(), SortMediaActivity.class);
                    intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
                    // The sorted list returns in onActivityResult under REQUEST_SORT.
                    startActivityForResult(intent, REQUEST_SORT);
                    break;
            }
        }
    };

    /**
     * GV点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        private long lastClickTime;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Taps within 1000 ms of the last accepted tap are ignored.
            long timeD = SystemClock.uptimeMillis() - lastClickTime;
            if (timeD < 1000) {
                return;
            }
            lastClickTime = SystemClock.uptimeMillis();
            // A drag already selected this item in onDragStart, so a click that follows it only
            // seeks and clears the flag.
            if (!fromDrag) {
                selectItem(position);
            }
            fromDrag = false;
            // isTail false seeks just past the start of the scene.
            seekToScene(position, false);
        }
    };

    /**
     * 拖动Item事件
     */
    private DraggableAddGridView.DragListener dragListener = new DraggableAddGridView.DragListener() {
        @Override
        public void onDragEnd() {

        }

        @Override
        public void onDragStart(final int position, final View view) {

            // Old listeners are cleared first, so a drag that gets no bitmap cannot fire a stale
            // delete or move.
            draggedView.setDragEndListener((DraggedView.DragEndListener) null);
            draggedView.setDragMoveListener((DraggedView.DragMoveListener) null);
            fromDrag = true;
            selectItem(position);
            if (previewController.getPlayer() != null && previewController.isPlaying()) {
                previewController.pause();
            }

            View child = view.findViewById(R.id.ivItemExt);
            if (child == null) {
                return;
            }
            ExtListItemView extGridItemView = (ExtListItemView) child;
            // Remembered for dragEndListener.onDelete, which deletes this index.
            pendingIndex = position;

            // The item snapshot is scaled 16 px wider and 9 px taller than the item view.
            final Bitmap bitmap = BitmapUtils.getZoomBitmap(extGridItemView.getDrawingBitmap(), extGridItemView.getWidth() + 16, extGridItemView.getHeight() + 9);

            previewLayout.setIntercepting(true);
            if (bitmap != null) {
                draggedView.setDragEndListener(dragEndListener);
                trashLayout.setVisibility(View.VISIBLE);
                final int[] childLocationInScreen = new int[2];
                view.getLocationOnScreen(childLocationInScreen);

                final int[] previewLocationInScreen = new int[2];
                View preView = previewLayout.findViewById(R.id.rlPreviewLayout);
                preView.getLocationOnScreen(previewLocationInScreen);
                // The drag starts at the item's screen position minus the preview's, so its y is
                // relative to the preview area.
                final int extY = childLocationInScreen[1] - previewLocationInScreen[1];
                final int aboutTarget = preView.getHeight() / 2;

                // Dragging begins 50 ms later, after the trash layout has been made visible.
                draggedView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        draggedView.setTargetLine(aboutTarget);
                        draggedView.beginDrag(bitmap, childLocationInScreen[0], extY, childLocationInScreen[0] + bitmap.getWidth(), extY + bitmap.getHeight());
                    }
                }, 50);
                draggedView.setDragMoveListener(new DraggedView.DragMoveListener() {
                    @Override
                    public void onMove(int x, int y) {
                        if (y - aboutTarget > 0 && y < (y + view.getHeight())) {
                            // The move point is shifted up by half the preview height before it is
                            // passed to the grid.
                            gridView.onDragMove(x, y - aboutTarget);
                        }
                    }
                });

            }
        }
    };

    private int insertPosition = -1;
    /**
     * Installed only when a drag bitmap exists; both callbacks hide the trash and stop
     * interception.
     */
    private DraggedView.DragEndListener dragEndListener = new DraggedView.DragEndListener() {
        @Override
        public void onDelete() {

            // -1 means no drag is pending. It is reset only inside the posted runnable.
            if (pendingIndex != -1) {
                if (trashLayout.getVisibility() == View.VISIBLE) {
                    trashLayout.setVisibility(View.GONE);
                }
                previewLayout.setIntercepting(false);
                selectedIndex = pendingIndex;
                gridView.release();

                // Posted so the grid finishes its release before the adapter and list change.
                previewLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingIndex = -1;
                        if (sceneAdapter.getCount() == 1) {
                            // The last scene is kept; the one-scene message is shown instead.
                            sceneListener.onDeleteClick(selectedIndex);
                            updatePreview();
                            return;
                        }
                        deleteSelected();
                    }
                });
            }
        }

        @Override
        public void onCancel() {
            if (trashLayout.getVisibility() == View.VISIBLE) {
                trashLayout.setVisibility(View.GONE);
            }
            previewLayout.setIntercepting(false);
            previewLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Release and reload are deferred together so the preview reflects the grid
                    // after the drag ends.
                    gridView.release();
                    updatePreview();
                }
            });
        }
    };

    private final int REQUEST_SORT = 13;
    /**
     * pendingIndex is -1 when no drag is pending; selectedIndex indexes both scenes and
     * sceneAdapter.
     */
    private int pendingIndex = -1, selectedIndex = 0;
    private Scene currentScene;
    private DraggableAddGridView gridView;
    private boolean fromDrag;

    /**
     * Returns -1 when mediaCountLimit is not positive, otherwise the limit minus the scene count,
     * for example 10 - 7 = 3.
     */
    private int remainingMediaCount() {
        int count = -1;
        if (config.mediaCountLimit > 0) {
            count = config.mediaCountLimit - scenes.size();
        }
        return count;
    }


    /**
     * 刷新选中item
     */
    private void refreshSelection(int index) {
        // Resetting the adapter rebuilds the grid. An insert slot past the end is clamped: with 3
        // scenes, insertPosition 5 becomes 2, and the grid selects item 1, the scene before the
        // slot.
        gridView.setAdapter(sceneAdapter);
        currentScene = sceneAdapter.getItem(selectedIndex);
        int size = scenes.size();
        if (insertPosition >= size) {
            insertPosition = size - 1;
        }
        if (insertPosition == -1 || insertPosition == 0) {
            selectItem(index);
        } else {
            gridView.selectItem(insertPosition - 1);

            refreshMode(true);
            sceneAdapter.setChecked(-1);
        }
    }

    private void refreshMode(boolean insertMode) {

    }

    /**
     * item选中改变
     */
    private void onSceneSelected() {
        // Null when selectedIndex is outside the adapter; nothing else happens then.
        currentScene = sceneAdapter.getItem(selectedIndex);
        if (currentScene == null) {
            Log.e(logTag, "onListViewItemSelected:  mCurrentScene is null");
            return;
        }
        MediaObject mediaObject = currentScene.getAllMedia().get(0);
        refreshMode(false);
    }

    /**
     * 校对预览区时间
     */
    private void seekPreview(float seekTime) {
        if (previewController.getVirtualVideo() != null)
            previewController.seekTo(TimeUtils.secondsToMillis(seekTime));
    }


    /**
     * Adds the durations of the scenes before the target and adjusts each counted transition.
     * Example with durations 3, 4, 5 s, an overlapping 1 s transition after scene 0 and none after
     * scene 1: seekToScene(2, false) gives 3 - 1 + 4 + 0.1 = 6.1 s.
     */
    private void seekToScene(int sceneIndex, boolean isTail) {
        if (isTail) {
            sceneIndex += 1;
        }
        float seekTime = 0;
        for (int index = 0; index < sceneIndex; ++index) {
            Scene scene = scenes.get(index);
            Transition transition = scene.getTransition();
            seekTime += scene.getDuration();
            if (transition != null && isTransitionAllowed(index + 1)) {
                // Null and blink transitions count only for the last scene summed: added for a
                // start seek, subtracted for a tail seek. Other types always overlap and are
                // subtracted, except that the last one is added back for a start seek.
                if (transition.getType() == TransitionType.TRANSITION_NULL || transition.getType() == TransitionType.TRANSITION_BLINK_BLACK || transition.getType() == TransitionType.TRANSITION_BLINK_WHITE) {
                    if (index != sceneIndex - 1) {
                        continue;
                    } else {
                        if (isTail) {
                            seekTime -= transition.getDuration();
                            continue;
                        }
                    }
                    seekTime += transition.getDuration();
                } else {
                    seekTime -= transition.getDuration();
                    if (!isTail) {
                        if (index == sceneIndex - 1) {
                            seekTime += transition.getDuration();
                        }
                    }
                }
            }
        }

        // The 0.1 s nudge keeps the seek inside the scene, just before its end or just after its
        // start.
        if (isTail) {
            seekTime -= 0.1f;
        } else {
            seekTime += 0.1f;
        }
        // A start seek to scene 0 always goes to 0, and negative sums are clamped to 0.
        if (sceneIndex != 0) {
            if (seekTime < 0) {
                seekTime = 0;
            }
        } else {
            seekTime = 0;
        }
        seekPreview(seekTime);
    }

    /**
     * 更新预览区
     */
    private void updatePreview() {
        previewController.reload(false);
    }


    /**
     * A transition between scenes index - 1 and index counts only when index is from 1 to size - 1
     * and both scenes last at least 0.5 s. The last scene's transition therefore never counts.
     */
    private boolean isTransitionAllowed(int index) {
        return index >= 1 && index <= scenes.size() - 1 && !(scenes.get(index - 1).getDuration() < 0.5f || scenes.get(index).getDuration() < 0.5f);
    }

    /**
     * Removes the scene from the adapter by object and from the list by index. It then clamps the
     * index: deleting index 2 of 3 leaves selectedIndex 1.
     */
    private void deleteSelected() {
        Scene scene = sceneAdapter.getItem(selectedIndex);
        sceneAdapter.removeScene(scene);
        scenes.remove(selectedIndex);

        int size = scenes.size();
        if (selectedIndex >= size) {
            selectedIndex = size - 1;
        }
        refreshSelection(selectedIndex);

        updatePreview();
    }


    /**
     * 点选item
     */
    private void selectItem(int index) {
        // An explicit pick leaves insert mode, so insertPosition returns to -1.
        this.selectedIndex = index;
        insertPosition = -1;
        gridView.clearSelection();
        sceneAdapter.setChecked(selectedIndex);

        onSceneSelected();
    }

    private void initGrid() {
        gridView = (DraggableAddGridView) findView(R.id.gridVideosDstArray);
        gridView.setDragListener(dragListener);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setEditCallback(addItemListener);
        gridView.setItemSize(R.dimen.priview_item_width_plus, R.dimen.priview_item_height_plus);
        gridView.setReadOnly(false);
    }

    /**
     * rootView must be a PriviewLayout that contains the trash and dragged views.
     */
    public void bindViews(View rootView) {
        previewLayout = (PriviewLayout) rootView;
        trashLayout = (DraggedTrashLayout) rootView.findViewById(R.id.thelinearDraggedLayout);
        draggedView = (DraggedView) rootView.findViewById(R.id.dragged_info_trash_View);
    }

    public void setConfig(UIConfiguration value) {
        config = value;
    }

    /**
     * The list itself is kept, not copied, and later gets adds, removals and clears. It must be
     * set before onCreate.
     */
    public void setScenes(ArrayList<Scene> values) {
        scenes = values;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data changes nothing.
        if (data == null) {
            return;
        }

        ArrayList<MediaObject> medias = data.getParcelableArrayListExtra("extra_media_list");
        if (requestCode == REQUEST_SORT) {
            // The sorted scenes replace the list's content; no media are added.
            while (sceneAdapter.getCount() > 0) sceneAdapter.removeScene(sceneAdapter.getItem(0));
            scenes.clear();
            scenes.addAll(data.<Scene>getParcelableArrayListExtra("intent_extra_scene"));
            for (Scene sorted : scenes) sceneAdapter.addScene(sorted);
            medias = new ArrayList<>();
        }
        // Each returned media becomes its own one-media scene, appended to the end of both the
        // adapter and the list.
        int count = medias.size();
        int index, size;
        MediaObject obj;
        Scene scene;
        for (index = 0; index < count; ++index) {
            obj = medias.get(index);
            size = scenes.size();

            scene = VirtualVideo.createScene();
            scene.addMedia(obj);
            sceneAdapter.insertScene(size, scene);
            scenes.add(size, scene);
        }

        previewController.reload(false);
        // Reselection is posted to the grid's queue so it runs after the reload call returns.
        gridView.post(new Runnable() {
            @Override
            public void run() {

                refreshSelection(selectedIndex);
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a VideoEditorHandler.
        previewController = (VideoEditorHandler) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already set previewController, so updatePreview can reload here.
        sceneAdapter = new SceneAdapter(getContext(), getLayoutInflater(savedInstanceState));
        sceneAdapter.setSceneListener(sceneListener);
        for (Scene scene : scenes) {
            sceneAdapter.addScene(scene);
        }
        updatePreview();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated without a parent; findView in initGrid relies on rootView being set first.
        rootView = inflater.inflate(R.layout.fragment_part_edit, null);
        initGrid();
        // The grid gets the same list reference held here.
        gridView.setScenes(scenes);
        gridView.setHasExtraItem(true);
        refreshSelection(selectedIndex);
        return rootView;
    }

    /**
     * Only id 3 builds a dialog; any other id returns null. Its "no" button does nothing, and
     * "yes" deletes selectedIndex.
     */
    public Dialog createDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 3:
                dialog = DialogUtils.createAlertDialog(getContext(), "", getString(R.string.remove_item), getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        },
                        getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelected();
                            }
                        }

                );
                break;
            default:
                dialog = null;
        }
        return dialog;
    }
}
