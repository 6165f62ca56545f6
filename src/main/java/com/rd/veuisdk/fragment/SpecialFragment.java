/*
 * Lets the user place timed special-effect overlays (SpecialView instances inside a FrameLayout
 * supplied through setContainer) over the video being edited, and keeps each overlay's time range
 * on a scrollable thumbnail timeline. On view creation it binds the views, copies the stickers
 * from EditData into stickerList, lays out the ThumbNailLine inside a
 * TimelineHorizontalScrollView, registers a playback listener on the host VideoEditorHandler and
 * loads the style catalogue on a pool thread, which posts its results to a main-thread Handler.
 * Playback progress, timeline scrolls and timeline touches all pass through refreshStickerViews
 * and removeOutOfRangeViews, which add, animate and remove overlay views for the current time in
 * milliseconds. Adding a sticker sets specialEditing, so its end follows playback until
 * finishSpecialEdit commits it. syncStickers writes the list back to EditData, while the cancel
 * dialog restores the clones taken on entry.
 */
package com.rd.veuisdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rd.downfile.utils.DownLoadUtils;
import com.rd.downfile.utils.IDownFileListener;
import com.rd.http.MD5;
import com.rd.lib.ui.ExtButton;
import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.ThreadPoolUtils;
import com.rd.http.NameValuePair;
import com.rd.net.JSONObjectEx;
import com.rd.net.RdHttpClient;
import com.rd.vecore.VirtualVideo;
import com.rd.veuisdk.EditData;
import com.rd.veuisdk.VideoEditorHandler;
import com.rd.veuisdk.adapter.SpecialStyleAdapter;
import com.rd.veuisdk.adjust.AdjustCallback;
import com.rd.veuisdk.adjust.AdjustStickersTask;
import com.rd.veuisdk.database.SpecialData;
import com.rd.veuisdk.manager.SpecialStyleManager;
import com.rd.veuisdk.model.ISubStickerInfo;
import com.rd.veuisdk.model.SpecialStyleInfo;
import com.rd.veuisdk.model.StickerInfo;
import com.rd.veuisdk.model.FrameInfo;
import com.rd.veuisdk.ui.CircleProgressBarView;
import com.rd.veuisdk.ui.ExtImageView;
import com.rd.veuisdk.ui.PopupHelper;
import com.rd.veuisdk.ui.SizePicker;
import com.rd.veuisdk.ui.SpecialView;
import com.rd.veuisdk.ui.SubInfo;
import com.rd.veuisdk.ui.ThumbNailLine;
import com.rd.veuisdk.ui.ThumbNailLineListener;
import com.rd.veuisdk.ui.TimeLine;
import com.rd.veuisdk.utils.AppConfiguration;
import com.rd.veuisdk.utils.CommonUtils;
import com.rd.veuisdk.utils.DialogUtils;
import com.rd.veuisdk.utils.LoadingDialogUtils;
import com.rd.lib.utils.FileUtils;
import com.rd.veuisdk.utils.PathUtils;
import com.rd.veuisdk.utils.StyleUtils;
import com.rd.veuisdk.utils.TimeFormatUtils;
import com.rd.veuisdk.videoeditor.widgets.ScrollViewListener;
import com.rd.veuisdk.videoeditor.widgets.ViewTouchListener;
import com.rd.veuisdk.videoeditor.widgets.TimelineHorizontalScrollView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import status.deovi.statusvideo.maker.R;

/**
 * 贴纸界面
 */
public class SpecialFragment extends BaseFragment {

    /**
     * Sticker being edited in the style menu. It is normally a copy (new StickerInfo(...)) of a
     * stickerList element, so changes stay off the list until saveCurrentSticker stores it back by
     * id; the delete button assigns a list element directly.
     */
    private StickerInfo selectedSticker;
    /**
     * Clones taken in enterEditMode through loadStickersFromEditor(true). The cancel dialog copies
     * them back into stickerList position by position.
     */
    private ArrayList<StickerInfo> originalStickers = new ArrayList<>();
    /**
     * Overlay view for selectedSticker. It is recycled and set to null whenever the selection
     * changes, an edit finishes or the menu closes, so code must null-check it.
     */
    private SpecialView currentStickerView;
    private SpecialStyleAdapter styleAdapter = null;
    /**
     * Context of the inflated root view, set in bindViews and used for dialogs, toasts, strings
     * and the style adapter.
     */
    private Context hostContext;
    /**
     * Callbacks from the thumbnail timeline: drag end, item range change and item selection.
     */
    private ThumbNailLineListener thumbListener = new ThumbNailLineListener() {

        @Override
        public void onStop() {
            // A finished thumbnail drag is handled like a finger lifted from the timeline, so
            // overlays, time text and button state follow the final scroll position.
            timelineScrollListener.onActionUp();
        }

        @Override
        public void onRangeChanged(int id, int start, int end) {
            // Any range change marks the session dirty, so onBackPressed shows the confirm dialog
            // even when stickerList still equals the EditData list.
            hasNewSticker = true;
            if (editor != null) {
                editor.pause();
            }
            // Writes the new range into the list element itself rather than into selectedSticker,
            // then redraws overlays at the range midpoint; for example start 2000 and end 6000
            // give 4000.
            int index = indexOfSticker(id);
            if (index >= 0) {
                StickerInfo info = stickerList.get(index);
                if (info != null && id == info.getId()) {
                    info.setStart((long) start);
                    info.setEnd((long) end);
                    stickerList.set(index, info);
                    seekToMiddle(info);
                }
            }
        }

        @Override
        public void onItemSelected(boolean reload, int id) {
            if (editor != null) {
                editor.pause();
            }
            // Until the drag guide has been dismissed once, a selection only shows a hint popup
            // centred on the item's pixel range (for range [100, 300] it appears at x 200) and
            // returns without selecting anything. Dismissing the popup records the guide as shown,
            // so later selections go through.
            if (AppConfiguration.needDragGuide()) {
                int[] range = thumbNailLine.getPixelRange(id);
                if (range != null) {
                    PopupHelper.show(thumbNailLine, true, true, 120, true, (range[1] + range[0]) / 2,
                            new PopupHelper.DismissCallback() {

                                @Override
                                public void onDismiss() {
                                    AppConfiguration.setDragGuideShown();
                                }

                            }, R.string.drag_for_sticker, 0.5);
                }
                return;
            }
            int index = indexOfSticker(id);
            if (index >= 0) {
                // Edits work on a copy, and updateEditButtons switches the buttons to edit mode
                // and highlights the item.
                selectedSticker = new StickerInfo(stickerList.get(index));
                updateEditButtons(selectedSticker);
                // With reload, every overlay is removed from the container and the selected
                // sticker's view is rebuilt from its stored values.
                if (reload) {
                    stickerContainer.removeAllViews();
                    if (currentStickerView != null) {
                        currentStickerView.recycle();
                        currentStickerView = null;
                    }
                    showSelectedSticker();
                }
            }
        }
    };
    private VideoEditorHandler editor;
    /**
     * Playback listener added in enterEditMode and removed in exitEditMode; it drives overlay
     * refresh, timeline scrolling and the end of recording.
     */
    private VideoEditorHandler.PlaybackListener specialCallback = new VideoEditorHandler.PlaybackListener() {

        @Override
        public void onPrepared() {
            if (editor != null) {
                editor.refresh();
            }
            // specialReady is only set by thumbSetupRunnable, 100 ms after setupVideo, so any
            // onPrepared arriving before that runnable has run calls setupVideo again.
            if (!specialReady) {
                setupVideo(editor.getVirtualVideo());
            }
        }

        @Override
        public void onProgress(int progress, int max) {
            onPlaybackProgress(progress);
            // While a new sticker is being recorded, playback that reaches the end stored for the
            // current thumbnail item finishes the recording.
            if (specialEditing) {
                int index = thumbNailLine.getCurrentIndex();
                if (-1 != index) {
                    if (progress >= thumbNailLine.getItemEnd(index)) {
                        finishSpecialEdit();
                    }
                }
            }
        }

        @Override
        public void onCompleted() {
            // On completion the cursor moves to the end of the timeline and the play icon is
            // restored; an unfinished recording is closed at the current position.
            resetProgress();
            if (specialEditing) {
                finishSpecialEdit();
            }

        }
    };
    /**
     * Video length in milliseconds, read from the editor in enterEditMode; timeToPixel divides by
     * it to map times onto the thumbnail strip.
     */
    private int totalDuration;
    private FrameLayout stickerContainer;// 贴纸容器
    private View stickerAddLayout;
    private View specialMenuLayout;
    private LinearLayout sizeLayout;
    private LinearLayout sublineLayout;
    private IntentFilter intentFilter;
    private TextView progressText;
    private GridView styleGridView;

    private StateListener stateListener;
    private ExtImageView addSubtitleButton;
    private Button delItemButton;
    private ExtButton saveStickerButton;
    private ThumbNailLine thumbNailLine;
    private TimelineHorizontalScrollView timelineScroll;
    private TimeLine timelineSize;
    private SizePicker sizePicker;
    private ImageView playStateView;
    /**
     * Dirty flag set by thumbnail range edits and cleared in exitEditMode; onBackPressed checks it
     * together with list equality.
     */
    private boolean hasNewSticker = false;

    /**
     * True from enterEditMode (or showEditMenu) until exitEditMode or a back press while the root
     * view is hidden. The scroll and touch handlers, setPlayIcon and setLoading do nothing while
     * it is false.
     */
    private boolean editing = false;

    /**
     * Overlay id exempt from the out-of-range removal in refreshStickerViews and
     * removeOutOfRangeViews; 0 means no view is exempt. saveCurrentSticker and removeSticker reset
     * it to 0.
     */
    private int keepId = 0;

    /**
     * Receives the "special_downLoaded" broadcast with the adapter position of a finished style
     * download. The receiver is registered in onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver specialReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 means the extra is absent, and such an intent is ignored.
            int position = intent.getIntExtra("downloaded_item_position", -1);
            if (-1 != position) {
                // The style is applied only while the style menu is open and a sticker is
                // selected; otherwise just the grid refreshes so the item shows as downloaded.
                if (specialMenuLayout.getVisibility() == View.VISIBLE) {
                    if (null != selectedSticker) {
                        // getItem may return null for a position that no longer exists, in which
                        // case the sticker keeps its old style id.
                        SpecialStyleInfo info = styleAdapter.getItem(position);
                        if (info != null) {
                            selectedSticker.setStyleId(info.pid);
                        }
                        showSelectedSticker();
                        onStyleItemClick(position);
                    }
                    if (styleAdapter != null) {
                        styleAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
    private TextView addButtonText;

    /**
     * True while a newly added sticker is being recorded: onPlaybackProgress moves its end to the
     * playback position until finishSpecialEdit clears the flag.
     */
    private boolean specialEditing = false;
    /**
     * Half of the display width in pixels, set in bindViews; layoutTimeline uses it as padding so
     * time 0 can be scrolled under the centre of the screen.
     */
    private int halfScreenWidth = 0;
    /**
     * Switches the style menu between the style grid and the size picker.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            onTabChanged(checkedId);
        }
    };
    private AdapterView.OnItemClickListener styleItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            onStyleItemClick(position);
        }
    };
    /**
     * Working list of stickers for this session, loaded from EditData. Lookups by id are linear
     * scans, and order matters to findStickerAtTime and to the cancel dialog's restore.
     */
    private ArrayList<StickerInfo> stickerList = new ArrayList<StickerInfo>();
    /**
     * Set at the end of loadSpecialRunnable. Until then refreshStickerViews only logs and the add
     * button does nothing past its first checks.
     */
    private boolean dataPrepared = false;
    /**
     * Set from outside through setLoading; while true the save button shows a loading dialog
     * instead of saving.
     */
    private boolean loading = false;
    private View wordHintView;
    /**
     * Pixel size of the overlay container. The 1024 defaults apply only until enterEditMode reads
     * the real size; normalised sticker values are multiplied by these, for example left 0.25 in a
     * 1080-wide container gives 270.
     */
    private int containerWidth = 1024, containerHeight = 1024;
    /**
     * Touch callbacks from the timeline scroll view; each one works only while editing.
     */
    private ViewTouchListener timelineScrollListener = new ViewTouchListener() {

        @Override
        public void onActionDown() {
            // During recording, touching the timeline finishes the recording instead of seeking.
            if (!isEditing()) {
                return;
            }
            if (specialEditing) {
                finishSpecialEdit();
                return;
            }
            // Pausing first keeps playback from moving the cursor away from the touched time; the
            // overlays, time text and selected sticker then all follow the scroll position.
            editor.pause();
            int currentPosition = timelineScroll.getProgress();
            editor.seekTo(currentPosition);
            removeOutOfRangeViews(currentPosition);
            refreshStickerViews(currentPosition);
            updateTimeText(currentPosition);
            selectStickerAt(currentPosition);

        }

        @Override
        public void onActionUp() {
            if (isEditing()) {
                // Stops any remaining scroll so the progress read next is the position where the
                // finger lifted.
                timelineScroll.stopScroll();
                int currentPosition = timelineScroll.getProgress();
                removeOutOfRangeViews(currentPosition);
                refreshStickerViews(currentPosition);
                updateTimeText(currentPosition);
                selectStickerAt(currentPosition);
            }
        }

        @Override
        public void onActionMove() {
            // Moving seeks the player on every event but does not pause it.
            if (isEditing()) {
                int currentPosition = timelineScroll.getProgress();
                editor.seekTo(currentPosition);
                removeOutOfRangeViews(currentPosition);
                refreshStickerViews(currentPosition);
                updateTimeText(currentPosition);
                selectStickerAt(currentPosition);
            }
        }

    };

    /**
     * Stores the style server URL in the arguments under "param_spUrl" so onCreate can read it
     * back after the fragment is recreated.
     */
    public static SpecialFragment newInstance(String spUrl) {
        SpecialFragment fragment = new SpecialFragment();

        Bundle bundle = new Bundle();
        bundle.putString("param_spUrl", spUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagName = "StickerFragment";
        String tempUrl = getArguments().getString("param_spUrl");
        // Null or empty URLs become null, other values are trimmed. A null spUrl makes
        // loadSpecialRunnable call fetchStyles instead of loadStyleData and makes enterEditMode
        // pass false to the adapter.
        spUrl = (TextUtils.isEmpty(tempUrl)) ? null : tempUrl.trim();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // editor stays null when the host activity does not implement VideoEditorHandler.
        if (getActivity() instanceof VideoEditorHandler) {
            editor = (VideoEditorHandler) getActivity();
        }
    }

    /**
     * Inflates without a parent and registers the download receiver here, paired with the
     * unregister in onDestroyView. The Handler must exist before loadSpecialRunnable or the
     * download callbacks post to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_sticker_layout, null);
        // Overlays are not drawn until the styles have been loaded again for this view.
        dataPrepared = false;
        intentFilter = new IntentFilter("special_downLoaded");
        getActivity().registerReceiver(specialReceiver, intentFilter);
        createHandler();
        return rootView;
    }

    /**
     * Cancels pending thumbnail setup and loader messages, detaches every listener and sets
     * handler to null; background loaders check handler for null before posting.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        specialReady = false;
        handler.removeCallbacks(thumbSetupRunnable);
        thumbNailLine.recycle(true);
        if (styleAdapter != null) {
            styleAdapter.recycle();
            styleAdapter = null;
        }
        timelineScroll.removeScrollListener(scrollListener);
        timelineScroll.setTouchListener((ViewTouchListener) null);
        timelineSize.removeListener(sizeChangeListener);
        styleGridView.setOnItemClickListener(null);
        thumbNailLine.setListener((ThumbNailLineListener) null);
        handler.removeMessages(MSG_LOAD_DONE);
        handler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the delayed thumbnail setup again, since onDestroy may come later than the
        // view's teardown.
        handler.removeCallbacks(thumbSetupRunnable);
        getActivity().unregisterReceiver(specialReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Used only for its side effect of pausing the style adapter and the current overlay; the
        // returned time is ignored.
        currentTimeSeconds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the style adapter and the current overlay, mirroring onPause.
        clearStyleState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because enterEditMode reads the views and container it fills
        // in.
        bindViews();
        enterEditMode();
    }

    @Deprecated
    private void downloadIcon(String mark, JSONObject obj) {
        String url = obj.optString("caption");
        DownLoadUtils downDialog = new DownLoadUtils(hostContext,
                obj.optString("name").hashCode(), url, PathUtils.getTempFilePath("temp"
                + MD5.getMD5(url), "zip"));
        downDialog.DownFile(new IDownFileListener() {
            @Override
            public void Finished(long id, String path) {
                File unzipfile = new File(path);
                if (unzipfile.exists()) {
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        File dir = new File(PathUtils.getSpecialPath(), "icon");
                        FileUtils.deleteAll(dir);

                        String unzipPath = FileUtils.unzip(path, PathUtils.getSpecialPath());

                        if (!TextUtils.isEmpty(unzipPath)) {
                            String[] files = new File(unzipPath).list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return filename.endsWith(".png");
                                }
                            });
                            // list returns null when the folder cannot be read, and the count is
                            // then stored as 0.
                            AppConfiguration.setIconInfo(path, unzipPath,
                                    null == files ? 0 : files.length);
                        }
                        FileUtils.deleteAll(path);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The refresh message is sent whether or not the file existed, and only if the
                // fragment still has a handler.
                if (handler != null) {
                    handler.obtainMessage(MSG_UPDATE_STYLE).sendToTarget();
                }
            }

            @Override
            public void onProgress(long id, int percent) {

            }

            @Override
            public void Canceled(long id) {

            }

        });
    }

    /**
     * 当前时间
     *
     * @return second
     */
    private float currentTimeSeconds() {
        // Pauses the style adapter and the current overlay, then returns the recorded sticker's
        // start in seconds while recording (start 2500 ms gives 2.5), and 0 in every other case.
        if (styleAdapter != null) {
            styleAdapter.onPause();
        }
        if (null != currentStickerView) {
            currentStickerView.onPause();
        }
        if (isEditing() && specialEditing && null != selectedSticker) {
            return selectedSticker.getStart() / 1000f;
        }
        return 0;
    }

    private void scrollToPosition(int position) {
        // Takes a pixel offset on the thumbnail strip, not a time; callers convert with
        // timeToPixel first.
        timelineScroll.appScrollTo(position, true);
    }

    /**
     * Builds an overlay from stored values. The normalised centre is scaled to pixels (0.5, 0.5 in
     * a 1080 by 1920 container gives 540, 960); empty text falls back to the style hint and a
     * colour of -1 to the style default. The first frame's picture path goes to the view as
     * fontPath.
     */
    private SpecialView createStickerView(StickerInfo sticker) {
        int w = (int) (sticker.getCenter()[0] * containerWidth);
        int h = (int) (sticker.getCenter()[1] * containerHeight);
        String textContent = "";
        int textColor = -1;
        SpecialStyleInfo st = SpecialStyleManager.getInstance()
                .getStyle(sticker.getStyleId());
        if (st != null) {
            textContent = TextUtils.isEmpty(sticker.getText()) ? st
                    .getHint() : sticker.getText();
            textColor = sticker.getTextColor() == -1 ? st
                    .getTextDefaultColor() : sticker.getTextColor();
        }
        String fontPath = null;
        if (st != null && st.frameArray.size() > 0) {
            fontPath = st.frameArray.valueAt(0).pic;
        }

        SpecialView tsv = new SpecialView(stickerContainer
                .getContext(), sticker.getRotateAngle(), textContent, textColor,
                sticker.getFontName(), sticker.getTextSize(), new Point(
                containerWidth, containerHeight), new Point(w, h),
                sticker.getShadowColor(), sticker.getOutlineColor(), st, fontPath);

        // Tapping an overlay while the style menu is closed pauses playback, marks its thumbnail
        // item for editing and opens the menu on a copy of that sticker.
        tsv.setOnSelectListener(new SpecialView.OnSelectListener() {
            @Override
            public void onSelect(SpecialView v) {
                if (specialMenuLayout.getVisibility() != View.VISIBLE) {
                    if (null != editor) {
                        editor.pause();
                    }
                    int stickerId = v.getId();
                    StickerInfo info = getStickerForId(stickerId);
                    if (info != null) {
                        thumbNailLine.editItem(stickerId);
                        selectedSticker = new StickerInfo(info);
                        showEditMenu(true);
                    }
                }
            }
        });

        // Left and top are stored as fractions of the container, so the view is placed at fraction
        // times size, truncated to whole pixels.
        int left = new Double((double) containerWidth * sticker.getLeft())
                .intValue();
        int top = new Double((double) containerHeight * sticker.getTop())
                .intValue();

        tsv.setId(sticker.getId());

        // Positions the view at the stored offset while keeping whatever width and height it
        // already has.
        tsv.layout(left, top, left + tsv.getWidth(), top + tsv.getHeight());
        return tsv;
    }

    /**
     * Returns the list element itself, not a copy, or null when no sticker has that id.
     */
    private StickerInfo getStickerForId(int id) {
        int index = indexOfSticker(id);
        return index != -1 ? stickerList.get(index) : null;
    }

    /**
     * Matches a fresh catalogue entry to the stored one with the same caption and the same
     * isIncluded flag; the first match wins, and a null list or no match gives null.
     */
    private SpecialStyleInfo findMatchingStyle(ArrayList<SpecialStyleInfo> oldList, SpecialStyleInfo sti) {
        if (oldList != null) {
            int oldSize = oldList.size();
            SpecialStyleInfo old;
            for (int j = 0; j < oldSize; j++) {
                old = oldList.get(j);
                if (old.caption.equals(sti.caption) && old.isIncluded() == sti.isIncluded()) {
                    return old;
                }
            }
        }
        return null;
    }

    /**
     * Maps milliseconds to pixels on the thumbnail strip: a 3000 px strip for 60000 ms puts 20000
     * ms at 1000 px.
     */
    private int timeToPixel(long time) {
        return (int) (time * (thumbNailLine.getThumbWidth() / (double) totalDuration));
    }

    /**
     * Finds the sticker under the given time and sets the add, edit and delete buttons to match;
     * returns that sticker or null.
     */
    private StickerInfo selectStickerAt(int time) {
        StickerInfo info = findStickerAtTime(time);
        updateEditButtons(info);
        return info;
    }

    /**
     * Allows 5 ms on each side, so a sticker spanning 1000 to 3000 matches times 995 to 3004. With
     * overlapping stickers the first in list order wins.
     */
    public StickerInfo findStickerAtTime(int time) {
        for (StickerInfo info : stickerList) {
            if ((info.getStart() - 5) <= time
                    && time < (info.getEnd() + 5)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Closes a recording. Playback is paused before the position is read, so the end becomes the
     * current time, and the commit may then replace start and end with the thumbnail item's range.
     */
    private void finishSpecialEdit() {
        if (null != selectedSticker) {
            specialEditing = false;
            thumbNailLine.setIsAdding(specialEditing);
            pausePlayback();
            selectedSticker.setEnd((long) editor.getCurrentPosition());
            commitCurrentSticker(false);
            int endTime = (int) (selectedSticker.getEnd());
            thumbNailLine.updateItem(selectedSticker.getId(), (int) (selectedSticker
                    .getStart()), endTime);
            if (null != currentStickerView) {
                // A sticker that was saved keeps its item with updated text; one that never
                // reached the list has its thumbnail item removed.
                StickerInfo it = getStickerById(currentStickerView.getId());
                if (null != it) {
                    thumbNailLine.replaceText(selectedSticker.getId(), (selectedSticker
                            .getText()));
                } else {
                    thumbNailLine.removeItem(currentStickerView.getId());
                    thumbNailLine.clearCurrent();
                }
                currentStickerView.recycle();

                currentStickerView = null;
            }
            endTime = (int) (endTime + 0);
            // Keeps the final redraw before the end: with a 10000 ms video and end 10000, the
            // redraw happens at 9980.
            if (endTime >= (editor.getDuration())) {
                endTime = (editor.getDuration() - 20);
            }
            selectedSticker = null;
            onPlaybackProgress(endTime);
        }
    }

    private void updateEditButtons(StickerInfo info) {
        // Ignored during recording, so the button text set by onSaveSpecial stays until the
        // recording ends. With a sticker the buttons offer edit and delete; without one they offer
        // add and the timeline selection is cleared.
        if (!specialEditing) {
            if (null != info) {
                addSubtitleButton.setImageResource(R.drawable.subtitle_edit_p);
                delItemButton.setVisibility(View.VISIBLE);
                addButtonText.setText(R.string.special_edit);
                saveStickerButton.setText(R.string.complete);
                thumbNailLine.selectItem(info.getId());// 选中贴纸片段
            } else {
                saveStickerButton.setText(R.string.add);
                addButtonText.setText(R.string.add_special);
                addSubtitleButton.setImageResource(R.drawable.add_special_btn);
                delItemButton.setVisibility(View.GONE);
                thumbNailLine.clearSelection();// 不选中片段
            }
        }
    }

    /**
     * Reuses an overlay with the sticker's id when one is in the container; otherwise creates one
     * and adds it after 100 ms. The delayed add uses whatever currentStickerView is at that moment
     * and skips null.
     */
    private void showSelectedSticker() {
        if (selectedSticker != null) {
            currentStickerView = (SpecialView) stickerContainer
                    .findViewById(selectedSticker.getId());
            if (null == currentStickerView) {
                currentStickerView = createStickerView(selectedSticker);
                stickerContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentStickerView != null) {
                            stickerContainer.addView(currentStickerView);
                        }
                    }
                }, 100);
            } else {
                currentStickerView.setVisibility(View.VISIBLE);
                currentStickerView.refresh();
            }
            updateStyle(selectedSticker);
            // Deleting from the overlay removes the sticker from the list and the timeline,
            // returns to the add layout and ends any recording.
            currentStickerView.setOnDeleteListener(new SpecialView.OnDeleteListener() {
                @Override
                public void onDelete(SpecialView v) {
                    removeSticker(v.getId());
                    stickerContainer.removeView(v);
                    showStickerLayout();
                    stateListener.onStateChanged(true);
                    specialEditing = false;
                }
            });
            // Marks the overlay as being edited and applies the stored font when one is set.
            currentStickerView.setEditing(true);
            if (!TextUtils.isEmpty(selectedSticker.getFontName())) {
                currentStickerView.setFontName(selectedSticker.getFontName());
            }
        }
    }

    /**
     * Does nothing when the id is not in the list.
     */
    private void removeStickerAt(int id) {
        int index = indexOfSticker(id);
        if (index > -1 && index <= (stickerList.size() - 1)) {
            stickerList.remove(index);
        }
    }

    /***
     * 根据时间刷新显示的贴纸，超出当前时间范围则移除。 在这里释放曾经使用过的贴纸
     */
    private void refreshStickerViews(int currentPosition) {
        // A sticker is shown when its start is not after the time and its end is not before it,
        // both ends inclusive. Views are created only after the styles are ready, and styles
        // without frames are skipped.
        int count = stickerList.size();
        StickerInfo info;
        SpecialView viewById;
        int stickerId;
        for (int i = 0; i < count; i++) {
            info = stickerList.get(i);
            stickerId = info.getId();
            viewById = (SpecialView)
                    stickerContainer.findViewById(stickerId);
            if (info.getStart() <= currentPosition
                    && currentPosition <= (info.getEnd())) {
                if (dataPrepared) {
                    if (viewById == null) {
                        viewById = createStickerView(info);
                        stickerContainer.addView(viewById);
                    }
                    /**
                     * 时间段为2或3时直接按当前时间取帧，否则按周期折算到样式的时间范围内
                     */
                    SpecialStyleInfo st = SpecialStyleManager.getInstance()
                            .getStyle(info.getStyleId());
                    if (st == null || st.frameArray == null || st.frameArray.size() <= 0) {
                        continue;
                    }
                    st.getFrameInterval();
                    int at = (int) (currentPosition - (info.getStart()));
                    // Whether this sticker is the one being edited is passed to the frame lookup.
                    boolean bSelected = selectedSticker != null && selectedSticker.getId() == info.getId();
                    int stTime = st.timeArrays.size();
                    FrameInfo word;
                    if (stTime == 2 || stTime == 3) {
                        word = StyleUtils.getFrame(at, st.getFrameInterval(),
                                st.frameArray, st.timeArrays, bSelected, (int) (info
                                        .getEnd() - info.getStart()));
                        if (word != null) {
                            viewById.setFramePic(word.pic, true);
                        } else {
                            com.rd.vecore.utils.Log.e(tagName, "initword  st is null");
                        }
                        continue;
                    } else if (st.frameArray.size() < 2) {
                        continue;
                    }
                    int frameTime;
                    // Folds the offset back by whole periods until it is no larger than one
                    // period: with period 1000, 2500 becomes 500 and exactly 2000 becomes 1000.
                    if (at > st.period) {
                        int j = 1;
                        while (true) {
                            frameTime = at - st.period * j;
                            if (frameTime <= st.period) {
                                break;
                            }
                            j++;
                        }
                    } else {
                        frameTime = at;
                    }
                    word = StyleUtils.getFrame(frameTime, st.getFrameInterval(),
                            st.frameArray, st.timeArrays, bSelected, (int) (info
                                    .getEnd() - info.getStart()));
                    if (word != null) {
                        viewById.setFramePic(word.pic, true);
                    } else {
                        com.rd.vecore.utils.Log.e(tagName, "initword  st is null");
                    }
                } else {
                    Log.e(tagName, "initWords: bDataPrepared is  " + dataPrepared
                            + ", current progress " + currentPosition);
                }
            } else {
                // Views outside their range are detached and recycled, except the keepId view.
                if (viewById != null && stickerId != keepId) {
                    stickerContainer.removeView(viewById);
                    viewById.recycle();
                }
            }
        }
    }

    /**
     * 获取贴纸的索引值
     *
     * @param id 贴纸ID
     * @return -1 not found
     */
    private synchronized int indexOfSticker(int id) {
        // Linear scan by id, returning the first index found or -1.
        for (int i = 0; i < stickerList.size(); i++) {
            if (id == (stickerList.get(i).getId()))
                return i;
        }
        return -1;
    }

    /**
     * Runs on the pool thread. When a network is available it posts type=effects to spUrl, and the
     * loading dialog is closed on the UI thread whatever the result. Only a response with code 0
     * rebuilds the catalogue.
     */
    private void loadStyleData() {
        String content = null;
        if (CoreUtils.checkNetworkInfo(hostContext.getApplicationContext()) != 0) {
            content = RdHttpClient.PostJson(
                    spUrl, new NameValuePair("type", "effects"));
        }
        styleGridView.post(new Runnable() {
            @Override
            public void run() {
                // 关闭加载动画
                LoadingDialogUtils.dismissLoading();
            }
        });

        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObjectEx obj = new JSONObjectEx(content);
                // A missing code reads as -1 and leaves the catalogue untouched.
                int code = obj.optInt("code", -1);
                if (code == 0) {
                    SpecialStyleInfo info;
                    ArrayList<SpecialStyleInfo> old = SpecialData.getInstance()
                            .getAll(true);
                    JSONArray dat = obj.getJSONArray("data");
                    int dataLen = dat.length();
                    // The style manager is emptied before parsing; a JSONException partway through
                    // leaves it with only the entries parsed so far.
                    SpecialStyleManager.getInstance().clear();
                    for (int i = 0; i < dataLen; ++i) {
                        JSONObject info2 = dat.getJSONObject(i);
                        info = new SpecialStyleInfo(true, false);

                        info.name = info2.optString("name");
                        info.caption = info2.optString("file");
                        info.cover = info2.optString("cover");

                        // The id comes from the name's hash, so a style keeps the same pid across
                        // reloads as long as its name does not change, and stored stickers still
                        // find it.
                        info.pid = info.name.hashCode();
                        // getLong throws JSONException when updatetime is absent, which ends the
                        // parse in the catch below.
                        info.updateTime = info2.getLong("updatetime");
                        info.style = StyleUtils.StyleType.special;
                        info.index = i;

                        SpecialStyleInfo oi = findMatchingStyle(old, info);
                        // A newer server entry is marked as not downloaded; otherwise it takes
                        // over the stored download state, and a downloaded entry reloads its
                        // config from its local folder.
                        if (oi != null) {
                            if (SpecialData.getInstance()
                                    .checkUpdate(info, oi)) {
                                info.downloaded = false;
                            } else {
                                info.downloaded = (oi.downloaded);
                                if (info.downloaded) {
                                    info.localPath = oi.localPath;
                                    StyleUtils.loadConfig(new File(
                                            info.localPath), info);
                                }
                            }
                        }
                        SpecialStyleManager.getInstance().putStyle(info);
                    }

                    ArrayList<SpecialStyleInfo> oStyles = SpecialStyleManager.getInstance()
                            .getStyles();
                    // The database is replaced with the new catalogue, and the list goes to the UI
                    // thread. Earlier pending list and refresh messages are removed so only the
                    // newest is delivered, and the visible grid items refresh 200 ms later.
                    SpecialData.getInstance().replaceAll(oStyles);
                    if (null != old) {
                        old.clear();
                    }
                    if (handler != null) {
                        handler.removeMessages(MSG_SPECIAL_LIST);
                        handler.obtainMessage(MSG_SPECIAL_LIST, oStyles)
                                .sendToTarget();
                        handler.removeMessages(MSG_LOAD_DONE);
                        handler.sendEmptyMessageDelayed(MSG_LOAD_DONE, 200);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Message codes for handler; they only need to be distinct from each other and from
     * MSG_DELAY_PROGRESS.
     */
    private final int MSG_UPDATE_STYLE = 568;
    private final int MSG_LOAD_DONE = 45745;
    private final int MSG_SPECIAL_LIST = 1565;
    /**
     * Created in onCreateView on the UI thread and set to null in onDestroy; worker code checks it
     * for null before posting.
     */
    private Handler handler;

    @Deprecated
    private void fetchStyles() {
        String content = null;
        if (CoreUtils.checkNetworkInfo(hostContext) != 0) {
            content = (SpecialStyleManager.getInstance()
                    .requestStyleJson());
        }
        styleGridView.post(new Runnable() {
            @Override
            public void run() {
                // 关闭加载动画
                LoadingDialogUtils.dismissLoading();
            }
        });
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObjectEx obj = new JSONObjectEx(content);
                int code = obj.getInt("code");
                SpecialStyleInfo info;
                if (code == 200) {
                    ArrayList<SpecialStyleInfo> old = SpecialData.getInstance()
                            .getAll(false);
                    JSONArray dat = obj.getJSONArray("data");
                    JSONObject icon = obj.getJSONObject("icon");
                    String mark = icon.getString("timeunix");
                    // The icon pack is downloaded only when the stored mark differs from the
                    // server's.
                    if (!(AppConfiguration.isIconUpToDate(mark))) {
                        downloadIcon(mark, icon);
                    }
                    int dataLen = dat.length();
                    SpecialStyleManager.getInstance().clear();
                    for (int i = 0; i < dataLen; ++i) {
                        JSONObject info2 = dat.getJSONObject(i);
                        info = new SpecialStyleInfo(false, false);

                        info.name = info2.optString("name");
                        info.caption = info2.optString("caption");
                        info.pid = info.name.hashCode();
                        info.updateTime = info2.getLong("timeunix");
                        info.style = StyleUtils.StyleType.special;
                        info.index = i;
                        SpecialStyleInfo oi = findMatchingStyle(old, info);
                        if (oi != null) {
                            if (SpecialData.getInstance()
                                    .checkUpdate(info, oi)) {
                                info.downloaded = (false);
                            } else {
                                info.downloaded = (oi.downloaded);
                                if (info.downloaded) {
                                    info.localPath = oi.localPath;
                                    StyleUtils.loadConfig(new File(info.localPath), info);
                                }
                            }
                        }
                        SpecialStyleManager.getInstance()
                                .putStyle(info);
                    }
                    ArrayList<SpecialStyleInfo> styles = SpecialStyleManager.getInstance()
                            .getStyles();
                    SpecialData.getInstance()
                            .replaceAll(styles);
                    if (null != old) {
                        old.clear();
                    }
                    if (handler != null) {
                        handler.removeMessages(MSG_SPECIAL_LIST);
                        handler.obtainMessage(MSG_SPECIAL_LIST, styles)
                                .sendToTarget();
                        handler.removeMessages(MSG_LOAD_DONE);
                        handler.sendEmptyMessageDelayed(MSG_LOAD_DONE, 200);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts playback and shows the pause icon, since the icon shows the next action.
     */
    private void showPauseIcon() {
        editor.start();
        setPlayIcon(R.drawable.edit_music_pause);
    }

    private void updateStyle(StickerInfo sticker) {
        // Checks the sticker's style in the grid, skipped while the grid is empty.
        if (styleAdapter.getCount() > 0) {
            styleAdapter.setChecked(styleAdapter.indexOfStyle(sticker
                    .getStyleId()));
        }
    }

    /**
     * Opens the style menu. It sets editing, pauses playback, hides the add layout and reports
     * false to stateListener. With isEdit it also shows the selected sticker's overlay and resumes
     * it. The sticker's style, or -1 when no sticker is selected, is checked in the grid, and the
     * style tab is selected.
     */
    private void showEditMenu(boolean isEdit) {
        editing = true;
        if (null != editor) {
            editor.pause();
        }
        specialMenuLayout.setVisibility(View.VISIBLE);
        stateListener.onStateChanged(false);
        stickerAddLayout.setVisibility(View.GONE);
        if (isEdit) {
            showSelectedSticker();
            clearStyleState();
        }
        int index = -1;
        if (selectedSticker != null) {
            index = styleAdapter.indexOfStyle(selectedSticker
                    .getStyleId());
        }
        styleAdapter.setChecked(index);
        RadioButton rbTemp = (RadioButton) rootView
                .findViewById(R.id.sp_style);
        rbTemp.setChecked(true);
    }

    /**
     * Walks the container's children and removes each overlay whose sticker range does not contain
     * the time, unless it is the keepId view. Children with no matching sticker are left in place;
     * a null child clears the whole container.
     */
    private void removeOutOfRangeViews(int currentTime) {
        for (int i = 0; i < stickerContainer
                .getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (stickerList != null && view != null) {
                for (int j = 0; j < stickerList.size(); j++) {
                    StickerInfo it = stickerList.get(j);
                    if (view.getId() == it.getId()) {
                        if ((it.getStart() > currentTime || currentTime > it
                                .getEnd()) && view.getId() != keepId) {
                            stickerContainer.removeView(view);
                            ((SpecialView) view).recycle();
                        }
                    }
                }
            } else {
                stickerContainer.removeAllViews();
            }
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // Pauses the player and shows the play icon, the counterpart of showPauseIcon.
        editor.pause();
        setPlayIcon(R.drawable.edit_music_play);
    }

    // 播放状态图标的大小
    private int playStateSize;

    /**
     * Pads the thumbnail strip so its start and end can scroll under the centre. With half screen
     * 540, icon 60, item padding 10 and a 3000 px strip: left margin 470, right margin 530, strip
     * width 3020 and outer width 4020.
     */
    private void layoutTimeline() {
        timelineScroll.setHalfParentWidth(halfScreenWidth - playStateSize);
        int[] size = thumbNailLine.setDuration(totalDuration, timelineScroll.getHalfParentWidth());
        timelineScroll.setLineWidth(size[0]);
        timelineScroll.setDuration(totalDuration);
        LinearLayout.LayoutParams paramsTimeline = new LinearLayout.LayoutParams((size[0] + (thumbNailLine
                .getItemPadding() * 2)), size[1]);

        paramsTimeline.setMargins(timelineScroll.getHalfParentWidth()
                - thumbNailLine.getItemPadding(), 0, halfScreenWidth
                - thumbNailLine.getItemPadding(), 0);
        thumbNailLine.setLayoutParams(paramsTimeline);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                paramsTimeline.width + paramsTimeline.leftMargin
                        + paramsTimeline.rightMargin, paramsTimeline.height);
        layoutParams.setMargins(0, 0, 0, 0);
        sublineLayout.setLayoutParams(layoutParams);
        thumbNailLine.setParentWidth(timelineScroll.getHalfParentWidth() + halfScreenWidth);
        wordHintView.setVisibility(View.GONE);
    }

    /**
     * Looks up every view and attaches the listeners. The scroll listener, touch listener, grid
     * click, thumbnail listener and size listener attached here are removed again in onDestroy.
     */
    private void bindViews() {
        hostContext = rootView.getContext();
        styleGridView = (GridView) rootView
                .findViewById(R.id.sticker_style_gridview);

        addSubtitleButton = (ExtImageView) rootView
                .findViewById(R.id.add_subtitle);
        addButtonText = (TextView) rootView
                .findViewById(R.id.tv_add_subtitle);
        delItemButton = (Button) rootView
                .findViewById(R.id.subtitle_del_item);
        progressText = (TextView) rootView
                .findViewById(R.id.tvAddProgress);
        specialMenuLayout = rootView
                .findViewById(R.id.special_menu_layout);
        addSubtitleButton.setOnClickListener(addClickListener);
        playStateView = (ImageView) rootView
                .findViewById(R.id.ivPlayerState);
        stickerAddLayout = rootView
                .findViewById(R.id.sticker_add_layout);
        timelineScroll = (TimelineHorizontalScrollView) rootView
                .findViewById(R.id.priview_sticker_line);
        timelineScroll.setScrollEnabled(true);
        sublineLayout = (LinearLayout) rootView
                .findViewById(R.id.subtitleline_media);
        thumbNailLine = (ThumbNailLine) rootView
                .findViewById(R.id.subline_view);
        timelineScroll.addScrollListener(scrollListener);
        timelineScroll.setTouchListener(timelineScrollListener);
        styleGridView.setOnItemClickListener(styleItemClickListener);
        thumbNailLine.setListener(thumbListener);
        wordHintView = rootView
                .findViewById(R.id.word_hint_view);

        saveStickerButton = (ExtButton) rootView
                .findViewById(R.id.save_sticker);
        saveStickerButton.setOnClickListener(saveClickListener);

        delItemButton.setOnClickListener(deleteClickListener);
        sizePicker = (SizePicker) rootView
                .findViewById(R.id.sticker_sizepicker);
        timelineSize = (TimeLine) rootView
                .findViewById(R.id.timeline_size);
        sizeLayout = (LinearLayout) rootView
                .findViewById(R.id.sticker_size_linearlayout);
        timelineSize.addListener(sizeChangeListener);
        RadioGroup rg_sp = (RadioGroup) rootView
                .findViewById(R.id.sp_rg);
        rg_sp.setOnCheckedChangeListener(tabCheckListener);

        halfScreenWidth = CoreUtils.getMetrics().widthPixels / 2;
        playStateSize = hostContext.getResources().getDimensionPixelSize(R.dimen.add_sub_play_state_size);
    }

    /**
     * While the host reports loading, the save button only shows a loading dialog.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (loading) {
                LoadingDialogUtils.showLoading(hostContext, hostContext
                        .getString(R.string.isloading));
                return;
            }
            onSaveListener();
        }
    };

    /**
     * Leaves edit mode. A recording is finished first, and an unsaved sticker's thumbnail item is
     * removed. The cursor returns to 0, overlays and timeline items are cleared, the playback
     * listener is removed and the thumbnail line released. specialReady is reset, so the add
     * button is ignored until the next setup.
     */
    private void exitEditMode() {
        hasNewSticker = false;
        if (specialEditing) {
            finishSpecialEdit();
        }
        if (null != currentStickerView) {
            StickerInfo it = getStickerById(currentStickerView.getId());
            if (null == it) {
                thumbNailLine.removeItem(currentStickerView.getId());
            }
        }
        updateTimeText(0);
        scrollToPosition(0);
        thumbNailLine.clearCurrent();
        stickerContainer.removeAllViews();
        stickerAddLayout.startAnimation(AnimationUtils.loadAnimation(
                hostContext, R.anim.editor_preview_slide_out));
        stickerAddLayout.setVisibility(View.GONE);
        thumbNailLine.clearAll();
        editing = false;
        if (styleAdapter != null) {
            styleAdapter.recycle();
        }
        editor.removePlaybackListener(specialCallback);
        thumbNailLine.release();
        specialReady = false;
    }

    private void showStickerLayout() {
        if (stickerAddLayout.getVisibility() != View.VISIBLE) {
            stickerAddLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only when both sizes are non-zero and differ from the container does it snapshot each
     * sticker with beforeResize and adjust them asynchronously, then re-read the container's real
     * size. Every path calls onDone once, immediately when nothing needs adjusting.
     */
    public void updateVideoSize(int newWidth, int newHeight, final Callback callback) {
        if (newWidth != 0 && newHeight != 0) {
            if (containerHeight != newHeight || newWidth != containerWidth) {
                ArrayList<StickerInfo> stickers = stickerList;
                for (StickerInfo info : stickers) {
                    info.beforeResize();
                }
                AdjustStickersTask doAdjustStickersAsync = new AdjustStickersTask(hostContext, stickers, newWidth, newHeight);
                doAdjustStickersAsync.start(new AdjustCallback() {
                    @Override
                    public void onComplete() {
                        containerWidth = stickerContainer.getWidth();
                        containerHeight = stickerContainer.getHeight();
                        callback.onDone();
                    }
                });
                return;
            }
            callback.onDone();
            return;
        } else {
            callback.onDone();
        }
    }

    /**
     * Runs the adjustment whatever the sizes are and leaves containerWidth and containerHeight
     * unchanged.
     */
    public void updateVideoSize(int newWidth, int newHeight, AdjustCallback callback) {
        AdjustStickersTask doAdjustStickersAsync = new AdjustStickersTask(hostContext, stickerList, newWidth, newHeight);
        doAdjustStickersAsync.start(callback);
    }

    /**
     * Removes the sticker from the timeline and the list, clears the selection and the exemption,
     * closes the style menu, and reselects whatever lies under the cursor so the buttons match.
     */
    private void removeSticker(int id) {
        thumbNailLine.removeItem(id);
        thumbNailLine.clearCurrent();
        removeStickerAt(id);
        keepId = 0;
        if (specialMenuLayout.getVisibility() == View.VISIBLE) {
            specialMenuLayout.setVisibility(View.GONE);
        }
        selectedSticker = null;
        currentStickerView = null;
        selectStickerAt(timelineScroll.getProgress());
    }

    private void showToast(String msg) {
        CommonUtils.showToastText(hostContext, msg);
    }

    /**
     * Set by thumbSetupRunnable once the timeline items exist and cleared on exit and destroy; the
     * add button does nothing while it is false.
     */
    private boolean specialReady = false;

    /**
     * Builds one timeline item per sticker, casting each StickerInfo to ISubStickerInfo, then
     * selects the sticker at time 0 and syncs the scroll offset. The insert guide popup appears
     * until it has been dismissed once. specialReady is set last.
     */
    private Runnable thumbSetupRunnable = new Runnable() {

        @Override
        public void run() {
            ArrayList<SubInfo> subs = new ArrayList<>();
            SubInfo subInfo;
            int count = stickerList.size();
            StickerInfo info;
            for (int i = 0; i < count; i++) {
                info = stickerList.get(i);
                subInfo = new SubInfo((ISubStickerInfo) info);
                subs.add(subInfo);
            }
            thumbNailLine.setItems(subs);
            selectStickerAt(0);
            thumbNailLine.setScrollPosition(timelineScroll.getScrollX());
            if (AppConfiguration.needInsertGuide()) {
                PopupHelper.show(thumbNailLine, true, true, 120, true,
                        thumbNailLine.getItemPadding(), new PopupHelper.DismissCallback() {

                            @Override
                            public void onDismiss() {
                                AppConfiguration.setInsertGuideShown();
                            }

                        }, R.string.drag_thumb_for_insert_sticker, 0.5);
            }
            specialReady = true;
        }
    };

    /**
     * Stops getSpecialData from queuing a second load while one is running.
     */
    private boolean loadingSpecial = false;
    /**
     * Runs on the pool. Cached default styles are pushed to the grid first, then the network
     * catalogue (when spUrl is set) or the older format. dataPrepared is set even when loading
     * fails, and MSG_DELAY_PROGRESS redraws the overlays at the current position now that styles
     * are known.
     */
    private Runnable loadSpecialRunnable = new Runnable() {
        @Override
        public void run() {
            boolean netWorkValible = !TextUtils.isEmpty(spUrl);
            ArrayList<SpecialStyleInfo> defaultEffects = SpecialStyleManager
                    .getInstance().getDefaultStyles(netWorkValible);
            if (defaultEffects != null && defaultEffects.size() > 0 && handler != null) {
                handler.removeMessages(MSG_SPECIAL_LIST);
                handler.obtainMessage(MSG_SPECIAL_LIST, defaultEffects)
                        .sendToTarget();
                handler.removeMessages(MSG_LOAD_DONE);
                handler.sendEmptyMessageDelayed(MSG_LOAD_DONE, 200);
            }

            if (netWorkValible) {
                loadStyleData();
            } else {
                fetchStyles();
            }
            dataPrepared = true;
            loadingSpecial = false;
            if (handler != null) {
                handler.removeMessages(MSG_DELAY_PROGRESS);
                handler.sendEmptyMessage(MSG_DELAY_PROGRESS);
            }
        }
    };

    /**
     * Hands the video to the thumbnail line, draws the state at time 0 and builds the timeline
     * items 100 ms later.
     */
    private void setupVideo(VirtualVideo video) {
        thumbNailLine.setVirtualVideo(video);
        thumbNailLine.setParentWidth(timelineScroll.getHalfParentWidth() + halfScreenWidth);
        onPlaybackProgress(0);
        handler.postDelayed(thumbSetupRunnable, 100);
    }

    /**
     * Refreshes overlays at the midpoint of the sticker's range, for example 4000 for 2000 to
     * 6000.
     */
    private void seekToMiddle(StickerInfo st) {
        if (st != null) {
            int middleTime = (int) ((st.getEnd() - st
                    .getStart()) / 2 + st.getStart());
            refreshStickerViews(middleTime);
            removeOutOfRangeViews(middleTime);
        }
    }

    /**
     * 当前贴纸视图存在时保存其更改
     *
     * @param showDivision 是否刷新并重新播放
     */
    private void commitCurrentSticker(boolean showDivision) {
        // With showDivision set, the current thumbnail item is cleared even when no overlay
        // exists.
        if (currentStickerView != null) {
            saveCurrentSticker(showDivision);
        }
        if (showDivision) {
            thumbNailLine.clearCurrent();
        }
    }

    /**
     * 保存图层的更改（属性、文字等）
     *
     * @param showDivision 是否刷新并重新播放
     */
    private void saveCurrentSticker(boolean showDivision) {

        // Requires non-null currentStickerView and selectedSticker. The thumbnail item's range
        // replaces the in-memory start and end when available.
        int[] pos = thumbNailLine.getTimeRange(currentStickerView.getId());
        if (null != pos) {
            selectedSticker.setStart((long) pos[0]);
            selectedSticker.setEnd((long) pos[1]);
        }

        if (currentStickerView != null) {
            // Pixel geometry becomes fractions of the container: left 270 in 1080 is 0.25, and a
            // centre at (540, 960) in 1080 by 1920 is (0.5, 0.5).
            double ww = containerWidth + 0d;
            double hh = containerHeight + 0d;
            int l = currentStickerView.getLeft();
            int t = currentStickerView.getTop();
            double textPointX = currentStickerView.getCenter().x;
            double textPointY = currentStickerView.getCenter().y;
            float[] stickPoint = new float[2];
            stickPoint[0] = ((float) ((textPointX / ww)));
            stickPoint[1] = ((float) ((textPointY / hh)));

            selectedSticker.setLeft(l / ww);
            selectedSticker.setTop(t / hh);
            selectedSticker
                    .setRotateAngle((int) (currentStickerView.getAngle()));
            selectedSticker.setText(currentStickerView
                    .getText());
            selectedSticker.setTextColor(currentStickerView.getTextColor());
            selectedSticker.setShadowColor(currentStickerView
                    .getShadowColor());
            selectedSticker
                    .setWidthRatio(currentStickerView.getWidth() / ww);
            selectedSticker
                    .setHeightRatio(currentStickerView.getHeight() / hh);
            selectedSticker.setCenter(stickPoint);
            selectedSticker.setTextSize(currentStickerView
                    .getTextSize());
            selectedSticker.setOutlineColor(currentStickerView.getOutlineColor());
        }

        thumbNailLine.updateItem(selectedSticker.getId(),
                (int) selectedSticker.getStart(), (int) selectedSticker.getEnd());

        // Replaces the list entry with the same id, or appends the sticker when it is new.
        int dex = indexOfSticker(selectedSticker.getId());
        if (dex > -1) {
            stickerList.set(dex, selectedSticker);
        } else {
            stickerList.add(selectedSticker);
        }

        keepId = 0;
        updateEditButtons(selectedSticker);

        // With showDivision the editor rebuilds the preview and restarts playback.
        if (showDivision && null != editor) {
            editor.rebuild();
            editor.start();
        }

    }

    /**
     * Applies a downloaded style to selectedSticker, which must be non-null, or starts the
     * download of one that is not downloaded.
     */
    private void onStyleItemClick(int position) {
        SpecialStyleInfo item = styleAdapter.getItem(position);
        if (null == item) {
            com.rd.vecore.utils.Log.e(tagName, "onStyleItem->info==null");
            return;
        }
        if (item.downloaded) {
            selectedSticker.setStyleId(item.pid);
            // A text size of exactly 1 is replaced by a default: 22 on screens with density 3 or
            // more, otherwise 17, mapped through the size picker.
            if (selectedSticker.getTextSize() == 1F) {
                int default_text_size = (CoreUtils.getMetrics().density
                        >= 3 ? 22 : 17);
                float fontRelativeSize = pickerValue((default_text_size));
                selectedSticker.setTextSize(fontRelativeSize);
            }
            styleAdapter.setChecked(position);

            if (currentStickerView != null) {
                int index = indexOfSticker(selectedSticker.getId());
                // A sticker already in the list keeps its own angle; a new one takes the style's
                // default angle.
                currentStickerView
                        .setRotateAngle((index >= 0) ? selectedSticker
                                .getRotateAngle() : item.rotateAngle);
                if (item.frameArray.size() > 0) {
                    currentStickerView.applyStyle(true, item,
                            (int) (selectedSticker.getEnd() - selectedSticker
                                    .getStart()), true, selectedSticker.getTextSize());
                }
                float x;
                float y;
                // The sticker's centre is kept only when neither coordinate is exactly 0.5: (0.3,
                // 0.7) stays, while (0.5, 0.2) is replaced by the style's default centre.
                if (!(selectedSticker.getCenter()[0] == 0.5 || selectedSticker
                        .getCenter()[1] == 0.5)) {
                    y = (int) (containerHeight * selectedSticker
                            .getCenter()[1]);
                    x = (int) (containerWidth * selectedSticker
                            .getCenter()[0]);
                } else {
                    y = (int) (containerHeight * item.centerXY[1]);
                    x = (int) (containerWidth * item.centerXY[0]);
                }
                currentStickerView.setCenter(new Point((int) x,
                        (int) y));
                // In text mode 0 the overlay shows the style hint and takes the style info; in any
                // other mode its text is cleared.
                if (item.textMode == 0) {
                    currentStickerView
                            .setText(item.getHint());
                    currentStickerView.setStyleInfo(item);
                } else {
                    currentStickerView
                            .setText("");
                }
            }
        } else {
            // Uses the grid child at position modulo the child count, for example position 14 with
            // 12 children gives child 2, and hands its state icon and progress bar to the
            // adapter's download.
            View rootView = styleGridView.getChildAt(position
                    % styleGridView.getChildCount());
            if (rootView != null) {
                ImageView startStateView = (ImageView) rootView
                        .findViewById(R.id.ttf_state);
                CircleProgressBarView progressBar = (CircleProgressBarView) rootView
                        .findViewById(R.id.ttf_pbar);
                styleAdapter.onDown(position, startStateView, progressBar);
            }
        }
    }

    /**
     * Ignored outside edit mode; clearing the flag also closes the loading dialog.
     */
    public void setLoading(boolean loading) {
        if (isEditing()) {
            this.loading = loading;
            if (!this.loading) {
                LoadingDialogUtils.dismissLoading();
            }
        }
    }

    public void setPlayIcon(int resId) {
        if (isEditing()) {
            playStateView.setImageResource(resId);
        }
    }

    private String spUrl;

    /**
     * Returns the list element itself, like getStickerForId, or null.
     */
    public StickerInfo getStickerById(int id) {
        for (StickerInfo st : stickerList) {
            if (st.getId() == id) {
                return st;
            }
        }
        return null;
    }

    public boolean isEditing() {
        return editing;
    }

    private final int MSG_DELAY_PROGRESS = 300;

    /**
     * Dispatches on the UI thread: a redraw at the player's position, a grid refresh, a style list
     * appended to the adapter, or a refresh of the visible grid items.
     */
    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DELAY_PROGRESS:
                        onPlaybackProgress(editor.getCurrentPosition());
                        break;
                    case MSG_UPDATE_STYLE:
                        styleAdapter.notifyDataSetChanged();
                        break;
                    case MSG_SPECIAL_LIST:
                        // Every sender of this code attaches an ArrayList<SpecialStyleInfo>, which
                        // makes the unchecked cast hold.
                        styleAdapter.addStyles((ArrayList<SpecialStyleInfo>) msg.obj);
                        break;

                    case MSG_LOAD_DONE:
                        styleAdapter.refreshVisible(styleGridView);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * 退出编辑并同步贴纸列表
     */
    public void syncStickers() {
        // Commits the open overlay before leaving, so its last changes are part of the comparison.
        // The list counts as unchanged only when it has the same non-zero size as the saved list
        // and each sticker equals one in it; otherwise, including two empty lists or no saved
        // list, stickerList is written to EditData.
        if (isEditing()) {
            boolean isChanged = true;
            commitCurrentSticker(false);
            exitEditMode();
            ArrayList<StickerInfo> oldStickers = EditData.getInstance()
                    .getSavedStickers();
            if (null != oldStickers) {
                int size1 = oldStickers.size();
                int size2 = stickerList.size();
                if (size2 == size1 && size2 > 0) {
                    isChanged = false;
                    for (int i = 0; i < size2; i++) {
                        if (!containsSticker(stickerList.get(i), oldStickers)) {
                            isChanged = true;
                            break;
                        }
                    }
                }
            }
            if (isChanged) {
                EditData.getInstance().setStickers(stickerList);
            }
        }
    }

    private boolean containsSticker(StickerInfo item, ArrayList<StickerInfo> items) {
        // Linear search using StickerInfo.equals.
        for (int i = 0, j = items.size(); i < j; i++) {
            if (items.get(i).equals(item)) {
                return true;
            }
        }
        return false;
    }

    private float pickerValue(int size) {
        // Converts a plain text size to the picker's relative size through valueToSize.
        float fontRelativeSize = sizePicker
                .valueToSize(size);
        sizePicker.xForSize(fontRelativeSize);
        return fontRelativeSize;
    }

    private void loadStickersFromEditor(boolean saveOriginal) {
        // Adds the instances returned by EditData after prepare; only the backup list holds
        // clones.
        stickerList.clear();
        if (saveOriginal) {
            originalStickers.clear();
        }
        ArrayList<StickerInfo> stickers = EditData.getInstance()
                .getStickers();
        int count = stickers.size();
        for (int i = 0; i < count; i++) {
            StickerInfo sticker = stickers.get(i);
            sticker.prepare();
            stickerList.add(sticker);
            if (saveOriginal) {
                originalStickers.add(sticker.clone());
            }
        }
    }

    public int onBackPressed() {
        // Returns -1 after closing the style menu, 1 after leaving an unchanged session, and 0
        // when the root view is hidden or the cancel dialog is shown.
        if (specialMenuLayout != null
                && specialMenuLayout.getVisibility() == View.VISIBLE) {
            // Discards the overlay being edited, and removes its thumbnail item when the sticker
            // was never saved.
            if (currentStickerView != null) {
                StickerInfo it = getStickerById(currentStickerView.getId());
                if (null == it) {
                    thumbNailLine.removeItem(currentStickerView.getId());
                }
                currentStickerView.recycle();
                currentStickerView = null;
                stickerContainer.removeAllViews();
            }
            selectedSticker = null;
            closeSpecialMenu();
            if (styleAdapter != null) {
                styleAdapter.resetChecked();
            }
            specialEditing = false;
            return -1;
        } else if (rootView.getVisibility() != View.VISIBLE) {
            editing = false;
            return 0;
        } else if (StyleUtils.isEquals(
                stickerList, EditData.getInstance().getStickers())
                && !hasNewSticker) {
            exitEditMode();
            return 1;
        }
        showCancelDialog();
        return 0;
    }

    private void closeSpecialMenu() {
        // Closing the menu returns to the add layout and replays a timeline release so the
        // overlays match the cursor; stateListener gets true in every case.
        if (specialMenuLayout.getVisibility() == View.VISIBLE) {
            specialMenuLayout.setVisibility(View.GONE);
            showStickerLayout();
            timelineScrollListener.onActionUp();
        }
        stateListener.onStateChanged(true);
    }

    /**
     * The confirm button reloads the list from EditData and copies each backup into the sticker at
     * the same index, so originalStickers needs at least as many entries as the reloaded list. It
     * then leaves edit mode and reports onExit.
     */
    private void showCancelDialog() {
        DialogUtils.showAlertDialog(
                hostContext,
                hostContext.getString(R.string.dialog_tips),
                hostContext
                        .getString(R.string.cancel_all_changed),
                hostContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlgInterface, int btn) {
                    }
                },
                hostContext.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlgInterface, int btn) {
                        loadStickersFromEditor(false);
                        int length = stickerList.size();
                        for (int i = 0; i < length; i++) {
                            StickerInfo current = stickerList.get(i);
                            StickerInfo old = originalStickers.get(i);
                            current.set(old);
                        }
                        exitEditMode();
                        dlgInterface.dismiss();
                        stateListener.onExit();
                    }
                }, false, null).show();
    }

    /**
     * Sets up the session: sizes, sticker copies and backups, and the timeline layout. It
     * registers the playback listener, turns off auto-repeat and seeks to 0, then creates the
     * style adapter. Styles are requested only when the adapter starts out empty.
     */
    private void enterEditMode() {
        editing = true;
        specialEditing = false;
        totalDuration = editor.getDuration();
        // Reads the container size and editor duration. setContainer must have been called before
        // the view is created, and the host activity must implement VideoEditorHandler.
        containerWidth = stickerContainer.getWidth();
        containerHeight = stickerContainer.getHeight();
        // Clones are kept so the cancel dialog can restore the entry state.
        loadStickersFromEditor(true);
        wordHintView.setVisibility(View.VISIBLE);
        specialMenuLayout.setVisibility(View.GONE);
        stickerAddLayout.startAnimation(AnimationUtils.loadAnimation(
                hostContext, R.anim.editor_preview_slide_in));
        stickerAddLayout.setVisibility(View.VISIBLE);
        layoutTimeline();
        setPlayIcon(R.drawable.edit_music_play);
        addButtonText.setText(R.string.add_special);
        if (null != editor) {
            editor.addPlaybackListener(specialCallback);
            editor.setAutoRepeat(false);
            editor.seekTo(0);
        }

        thumbNailLine.setEnableTouch(true);
        thumbNailLine.setCanMove(true);
        playStateView.setOnClickListener(playClickListener);
        addSubtitleButton.setImageResource(R.drawable.add_special_btn);
        String spUrl = this.spUrl;
        boolean netWorkStatusValible = !TextUtils.isEmpty(spUrl);
        styleAdapter = new SpecialStyleAdapter(
                hostContext, false, netWorkStatusValible);
        SpecialStyleManager.getInstance().reload();
        styleGridView.setAdapter(styleAdapter);
        if (styleAdapter != null && styleAdapter.getCount() == 0) {
            getSpecialData();
        }
    }

    private void getSpecialData() {
        // Ignores a request while a load is running, so a double tap on add queues only one load.
        if (loadingSpecial) {
            Log.e(tagName, "getSpecialData: repeat post ...");
            return;
        }
        loadingSpecial = true;
        ThreadPoolUtils.execute(loadSpecialRunnable);

    }

    private void updateTimeText(int ms) {
        // The value is in milliseconds.
        progressText.setText(TimeFormatUtils
                .formatTime(ms));
    }

    private void resetProgress() {
        // Shows the full duration and scrolls to the end of the strip, where playback has
        // finished.
        updateTimeText(totalDuration);
        scrollToPosition((int) thumbNailLine.getThumbWidth());
        playStateView.setImageResource(R.drawable.edit_music_play);
    }

    /**
     * Resumes the adapter and the current overlay.
     */
    private void clearStyleState() {
        if (styleAdapter != null) {
            styleAdapter.onResume();
        }
        if (currentStickerView != null) {
            currentStickerView.onResume();
        }
    }

    private void setSizeText(double scaleSize) {
        // Two decimals, so 1.5 shows as "1.50".
        timelineSize.setLabel(String.format("%.2f",
                scaleSize));
    }

    /**
     * The tick info gives the text size applied to the overlay in index 0 and the number shown on
     * the label in index 1.
     */
    private void onSizePickerChanged(int l) {
        if (currentStickerView != null) {

            double[] arr = sizePicker.getTickInfo(l);
            float value = (float) arr[0];
            currentStickerView.setTextSize(value);
            setSizeText(arr[1]);
        }
    }

    /**
     * Sizes the picker to its total width with the indicator offset as both margins, and the outer
     * layout to the sum: an 800 px picker with indicator 300 gives 1400.
     */
    private void updateSizeLayout() {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(sizePicker.computeTotalWidth(),
                LinearLayout.LayoutParams.MATCH_PARENT);
        ll.setMargins(timelineSize.getIndicatorX(), 0, timelineSize.getIndicatorX(), 0);
        sizePicker.setLayoutParams(ll);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ll.width + ll.leftMargin
                        + ll.rightMargin, ll.height);
        layoutParams.setMargins(0, 0, 0, 0);
        sizeLayout.setLayoutParams(layoutParams);
    }

    /**
     * The size tab waits 200 ms for layout before scrolling the picker to the overlay's current
     * text size.
     */
    private void onTabChanged(int checkId) {
        if (checkId == R.id.sp_style) {
            styleGridView.setVisibility(View.VISIBLE);
            timelineSize.setVisibility(View.GONE);
        } else if (checkId == R.id.sp_size) {
            timelineSize.setVisibility(View.VISIBLE);
            styleGridView.setVisibility(View.GONE);
            updateSizeLayout();
            if (currentStickerView != null) {
                sizePicker.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        int position = sizePicker
                                .xForSize(currentStickerView
                                        .getTextSize());
                        timelineSize.scrollToX(position, true);
                        setSizeText(sizePicker.getTickInfo(
                                position)[1]);
                    }
                }, 200);
            }
        }
    }

    /**
     * Saving needs a selected sticker whose style is known and downloaded; otherwise the button
     * acts like back, which discards the open edit.
     */
    private void onSaveListener() {
        if (null != selectedSticker) {
            SpecialStyleInfo st = SpecialStyleManager.getInstance()
                    .getStyle(selectedSticker.getStyleId());
            if (st != null && st.downloaded) {
                LoadingDialogUtils.dismissLoading();
                onSaveSpecial();
            } else {
                Log.e(tagName, "onSaveListener : error");
                onBackPressed();
            }
        } else {
            Log.e(tagName, "onSaveListener is null ");
            onBackPressed();
        }
    }

    /**
     * Commits and closes the menu. During recording the overlay is removed, playback restarts from
     * the sticker's start so its end follows progress, and the button becomes "sure", which ends
     * the recording.
     */
    private void onSaveSpecial() {
        commitCurrentSticker(false);
        closeSpecialMenu();
        if (specialEditing) {
            if (null != currentStickerView) {
                stickerContainer.removeView(currentStickerView);
                currentStickerView.recycle();
                currentStickerView = null;
            }
            editor.seekTo(
                    (int) (selectedSticker.getStart()));
            showPauseIcon();
            addSubtitleButton.setImageResource(R.drawable.moremusic_save);
            addButtonText.setText(R.string.sure);
        }
        if (null != currentStickerView) {
            currentStickerView.setEditing(false);
        }
    }

    /**
     * During recording the sticker's end and its thumbnail item follow the playback position;
     * overlays, scroll position and time text then follow it as well.
     */
    private void onPlaybackProgress(int currentPosition) {
        if (null != selectedSticker) {
            if (specialEditing) {
                selectedSticker
                        .setEnd((long) (currentPosition));
                thumbNailLine.updateItem(
                        selectedSticker.getId(),
                        (int) selectedSticker.getStart(),
                        (currentPosition));
            }
        }
        refreshStickerViews(currentPosition);

        scrollToPosition(timeToPixel(currentPosition));
        updateTimeText(currentPosition);
    }

    private View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // While recording, the play button ends the recording instead of toggling playback.
            if (specialEditing) {
                finishSpecialEdit();
                thumbNailLine.clearCurrent();
                return;
            }
            if (editor.isPlaying()) {
                pausePlayback();
            } else {
                // Restarts from 0 when within 300 ms of the end: with duration 10000 and position
                // 9800 the gap is 200, so playback starts over.
                int duration = Math.abs(editor.getCurrentPosition()
                        - editor.getDuration());
                if (duration < 300) {
                    editor.seekTo(0);
                }
                showPauseIcon();
            }

        }
    };

    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignored until thumbSetupRunnable has built the timeline.
            if (!specialReady) {
                Log.e(tagName, "onAddListener: recovering special data ...");
                return;
            }
            if (null != editor && editor.isPlaying()) {
                pausePlayback();
            }
            if (currentStickerView != null) {
                thumbNailLine.clearCurrent();

                currentStickerView.recycle();
                currentStickerView = null;
            }
            // With no styles yet, a tap only triggers loading, with a network hint or a loading
            // dialog.
            if (styleAdapter.getCount() == 0) {
                if (CoreUtils.checkNetworkInfo(v.getContext()
                        .getApplicationContext()) == 0) {
                    CommonUtils.showToast(v.getContext(),
                            R.string.please_check_network);
                } else {
                    LoadingDialogUtils.showLoading(hostContext,
                            hostContext.getString(R.string.isloading));
                }
                getSpecialData();
                return;
            }
            if (dataPrepared) {
                String btnText = addButtonText.getText().toString();
                // The button label decides the action: add a new effect, finish a recording, or
                // edit the sticker under the cursor.
                if (btnText.equals(hostContext.getString(R.string.add_special))) {// 添加特效
                    int cur = timelineScroll.getProgress();
                    int startTime = EditData.getInstance().getHeadDuration();
                    if (cur < startTime) {
                        showToast(v.getContext().getString(
                                R.string.addspecial_video_head_failed));
                        return;
                    }

                    // With total 60000, head 2000 and tail 3000, duration is 55000 and the usable
                    // span ends at 57000.
                    int duration = totalDuration
                            - EditData.getInstance().getTailDuration() - startTime;
                    // `duration` is the length of the usable span, so its end is startTime + duration.
                    if (cur > startTime + duration) {
                        showToast(v.getContext().getString(
                                R.string.addspecial_video_end_failed));
                        return;
                    }

                    int endTime = startTime + duration;

                    // The last stretch is also refused, min(duration/20, 500) ms long: for 55000
                    // that is 500, so cur must not exceed 56500.
                    if (cur > (endTime - Math.min(duration / 20, 500))) {
                        showToast(v.getContext().getString(
                                R.string.addspecial_video_between_failed));
                        return;
                    }

                    specialEditing = true;
                    // The new range is the default length for the span, cut off at the usable end.
                    int min = Math.min((StyleUtils
                                    .getDefaultDuration(duration) + cur),
                            endTime);
                    selectedSticker = new StickerInfo();
                    selectedSticker.setTimelineRange(cur, min); // 配置贴纸时间线位置
                    selectedSticker.setId(CommonUtils.getRandomId());
                    thumbNailLine.addItem(cur, min, "", selectedSticker.getId());

                    // A downloaded checked style is assigned at once and the overlay shown;
                    // otherwise the menu opens without an overlay.
                    SpecialStyleInfo item = styleAdapter.getItem(styleAdapter.getCheckedIndex());
                    if (item.downloaded) {
                        selectedSticker.setStyleId(item.pid);
                        showEditMenu(true);
                    } else {
                        showEditMenu(false);
                    }
                    // After 100 ms the checked style is applied again through onStyleItemClick,
                    // which also starts its download when needed.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onStyleItemClick(styleAdapter.getCheckedIndex());
                        }
                    }, 100);

                } else if (btnText.equals(hostContext.getString(R.string.sure))) {
                    // 完成按钮
                    finishSpecialEdit();
                } else {// 编辑已有特效
                    // Editing takes a copy of the sticker under the cursor, reapplies its style
                    // and opens the menu with its overlay.
                    specialEditing = false;
                    StickerInfo vms = selectStickerAt(timelineScroll.getProgress());
                    if (null != vms) {
                        selectedSticker = new StickerInfo(
                                vms);
                    }
                    if (null != selectedSticker) {
                        int index = styleAdapter.indexOfStyle(selectedSticker.getStyleId());
                        onStyleItemClick(index);
                        showEditMenu(true);
                    }
                }
            } else {
                Log.e(tagName, "onAddListener: bDataPrepared is " + dataPrepared);
            }
        }
    };
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletes the sticker under the cursor (within 5 ms), detaching and recycling its
            // overlay before removing it from the list and timeline.
            int time = timelineScroll.getProgress();
            selectedSticker = findStickerAtTime(time);
            if (null != selectedSticker) {

                View findViewById = stickerContainer
                        .findViewById(selectedSticker.getId());

                if (null != findViewById) {
                    stickerContainer.removeView(findViewById);
                    ((SpecialView) findViewById).recycle();
                }

                removeSticker(selectedSticker.getId());
            }
            selectedSticker = null;
        }
    };
    /**
     * Size picker scroll callbacks; each one applies the tick only when fromUser is false.
     */
    private ScrollViewListener sizeChangeListener = new ScrollViewListener() {

        @Override
        public void onScrollProgress(View scrollView, int l, int t, boolean fromUser) {
            if (!fromUser) {
                onSizePickerChanged(l);
            }
        }

        @Override
        public void onScrollEnd(View scrollView, int l, int t, boolean fromUser) {
            if (!fromUser) {
                onSizePickerChanged(l);
            }
        }

        @Override
        public void onScrollBegin(View scrollView, int l, int t, boolean fromUser) {
            if (!fromUser) {
                onSizePickerChanged(l);
            }
        }

    };

    /**
     * Keeps the thumbnail strip's offset in line with the scroll view during editing; the player,
     * overlays and time text follow only when byUser is false.
     */
    private ScrollViewListener scrollListener = new ScrollViewListener() {
        @Override
        public void onScrollProgress(View view, int x, int y, boolean byUser) {
            if (isEditing()) {
                int offset = timelineScroll.getScrollX();
                thumbNailLine.setScrollPosition(offset);
                int currentPosition = timelineScroll.getProgress();
                if (!byUser) {
                    if (null != editor) {
                        editor.seekTo(currentPosition);
                    }
                    removeOutOfRangeViews(currentPosition);
                    refreshStickerViews(currentPosition);
                    updateTimeText(currentPosition);
                }
                selectStickerAt(currentPosition);
            }
        }

        @Override
        public void onScrollEnd(View view, int x, int y, boolean byUser) {
            // At scroll end playback is paused and the player seeks, but overlays are not redrawn
            // here.
            if (isEditing()) {
                int currentPosition = timelineScroll.getProgress();
                int offset = timelineScroll.getScrollX();
                thumbNailLine.setScrollPosition(offset);
                if (!byUser) {
                    if (null != editor) {
                        editor.pause();
                        editor.seekTo(currentPosition);
                    }
                    removeOutOfRangeViews(currentPosition);
                    updateTimeText(currentPosition);
                }
                selectStickerAt(currentPosition);
            }

        }

        @Override
        public void onScrollBegin(View view, int x, int y, boolean byUser) {
            // At scroll begin the overlays, time text and selection are refreshed whatever byUser
            // is.
            if (isEditing()) {
                int currentPosition = timelineScroll.getProgress();
                int offset = timelineScroll.getScrollX();
                thumbNailLine.setScrollPosition(offset);
                if (!byUser) {
                    if (null != editor) {
                        editor.pause();
                        editor.seekTo(currentPosition);
                    }
                }
                removeOutOfRangeViews(currentPosition);
                refreshStickerViews(currentPosition);
                updateTimeText(currentPosition);
                selectStickerAt(currentPosition);
            }
        }
    };

    /**
     * 父容器
     */
    public void setContainer(FrameLayout stickerContainer,
                             StateListener stateListener) {
        // The container holds the overlay views and its size becomes the coordinate space for
        // sticker fractions; the listener receives the editing-state and exit events.
        this.stickerContainer = stickerContainer;
        this.stateListener = stateListener;
    }

    /**
     * 添加状态监听
     */
    public interface StateListener {
        /**
         * 退出并取消当前编辑
         */
        void onExit();

        /**
         * 进入或退出编辑状态监听
         */
        void onStateChanged(boolean isEditing);
    }

    /**
     * Called by updateVideoSize once its work is done, at once when no resize is needed.
     */
    public interface Callback {
        void onDone();
    }

}
