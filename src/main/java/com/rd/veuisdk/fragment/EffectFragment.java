/*
 * Lets the user lay filter effects over time ranges of a video and pick one time effect (slow or
 * repeat), then hands the resulting EffectInfo list to the host through EffectCallback. The host
 * context supplies the player as VideoEditorHandler and the starting effect list. onCreateView
 * builds the views and restores state from the host's effects. It then starts a background load of
 * effect templates, whose result returns through messageHandler. Edits change the filter segments
 * in effectSegments and the time effect in effectState; rebuildEffects turns both back into the
 * effects list, which is then passed to applyEffects. Back restores the snapshot in
 * originalEffects, and the right button commits the list.
 */
package com.rd.veuisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.ThreadPoolUtils;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.model.FilterEffectItem;
import com.rd.veuisdk.model.EffectTemplate;
import com.rd.veuisdk.model.TimeEffectItem;
import com.rd.veuisdk.ui.CircleAnimationView;
import com.rd.veuisdk.ui.VideoThumbNailView2;
import com.rd.veuisdk.utils.EffectManager;
import com.rd.veuisdk.utils.EffectDataUtils;
import com.rd.veuisdk.utils.TimeUtils;
import com.rd.veuisdk.adapter.EffectAdapter;
import com.rd.veuisdk.database.EffectData;
import com.rd.veuisdk.VideoEditorHandler;

import java.util.ArrayList;
import java.util.List;

import status.deovi.statusvideo.maker.R;

public class EffectFragment extends BaseFragment {

    /**
     * Bundle key written by newInstance and read back in onCreate as the data URL for the template
     * loader.
     */
    private static final String PARAM_URL = "param_url";
    /**
     * Message code posted by the background loader; arg1 is 1 when templates were loaded and 0
     * otherwise, and arg2 is the adapter position to select.
     */
    private static final int MSG_LOAD_COMPLETE = 400;
    /**
     * Assigned on the loader thread before the load-complete message is sent, and read in
     * handleMessage when that message arrives.
     */
    private List<EffectTemplate> effectTemplates;
    private EffectAdapter effectAdapter;
    private String dataUrl;
    private RecyclerView filterList;
    private ImageView playStateView;
    private TextView hintText;
    private VideoThumbNailView2 thumbnailView;
    private RadioGroup effectModeGroup;
    private RadioButton timeModeRadio;
    private RadioButton filterModeRadio;
    private LinearLayout filterEffectLayout;
    private LinearLayout timeLayout;
    private CircleAnimationView nullEffectButton;
    private CircleAnimationView slowEffectButton;
    private CircleAnimationView repeatEffectButton;
    private LinearLayout nullEffectLayout;
    private LinearLayout slowEffectLayout;
    private LinearLayout repeatEffectLayout;

    /**
     * List returned by callback.getEffects in initData; rebuildEffects, selectFilter and
     * onBackPressed clear and refill it in place rather than replacing it.
     */
    private ArrayList<EffectInfo> effects;
    /**
     * Filter segments, in seconds, drawn on the thumbnail strip; rebuildEffects emits one
     * EffectInfo per segment, after the time effect.
     */
    private ArrayList<FilterEffectItem> effectSegments = new ArrayList<>();
    /**
     * Last range used by the slow or repeat effect, so switching back to that type restores it;
     * initData defaults it to the middle fifth of the video.
     */
    private float slowStart;
    private float slowEnd;
    /**
     * Last range used by a reverse effect; defaults to the whole video.
     */
    private float reverseStart;
    private float reverseEnd;
    /**
     * The single time effect being edited; when its type is NONE, rebuildEffects adds no
     * time-effect entry.
     */
    private TimeEffectItem effectState;

    private EffectCallback callback;

    private VideoEditorHandler editor;
    /**
     * Set by onPlayCompleted and cleared by showPlayState; when set, onEffectReleased starts from
     * the video duration instead of the current position.
     */
    private boolean callActive = false;

    /**
     * True while an effect button is held, so onPlayProgress does not wrap the cursor back to 0 at
     * the end of the video.
     */
    private boolean seeking = false;
    /**
     * Ensures layoutThumbnail sizes the strip only once per created view; onCreateView resets it.
     */
    private boolean layoutApplied = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the loader's message is handled there and not on the pool thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Existing filter entries are turned into segments before the adapter gets its data;
            // if arg1 is 0 the adapter receives null.
            if (msg.what == MSG_LOAD_COMPLETE) {
                applyFiltersToThumbnail();
                effectAdapter.setData(msg.arg1 == 1 ? effectTemplates : null, msg.arg2);
            }
        }
    };

    /**
     * Scrolling the strip seeks the player and pauses it; when the scroll ends, the time-effect
     * range may have moved, so the effects are rebuilt and applied, seeking to the effect's start.
     */
    private VideoThumbNailView2.ThumbNailScrollListener scrollListener = new VideoThumbNailView2.ThumbNailScrollListener() {
        @Override
        public void onScrollEnd() {
            rebuildEffects();
            callback.applyEffects(effects, TimeUtils.secondsToMillis(effectState.getStartTime()));
        }

        @Override
        public void onScroll(float value) {
            // Thumbnail positions are in seconds and the editor works in milliseconds, hence the
            // conversion.
            editor.seekTo(TimeUtils.secondsToMillis(value));
            if (editor.isPlaying()) {
                editor.pause();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        // The host context must implement both VideoEditorHandler and EffectCallback, or these casts
        // throw ClassCastException.
        super.onAttach(context);
        editor = (VideoEditorHandler) context;
        callback = (EffectCallback) context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is created without newInstance there are no arguments and dataUrl
        // stays null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.dataUrl = arguments.getString(PARAM_URL);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_effect, container, false);
        // A new view tree needs a fresh thumbnail layout, which layoutThumbnail performs from
        // onViewCreated.
        layoutApplied = false;
        // Order matters: initViews creates the adapter and finds views, initData needs those views
        // and creates effectState, and bindListeners hands effectState to the thumbnail view.
        initViews();
        initData();
        bindListeners();
        // The time-effect tab is shown only when the host has a media object.
        if (callback.getMediaObject() != null) {
            findView(R.id.btn_effect_time).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.btn_effect_time).setVisibility(View.GONE);
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disables the adapter and releases the thumbnail view along with the destroyed views;
        // onViewCreated enables the adapter again.
        effectAdapter.setEnabled(false);
        thumbnailView.release();
    }

    private void initViews() {
        filterList = (RecyclerView) findView(R.id.recyclerViewFilter);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterList.setItemAnimator(new DefaultItemAnimator());
        effectAdapter = new EffectAdapter(getContext());

        // canEditEffects sets the adapter's mode and also decides in initData whether an existing
        // filter is preselected.
        effectAdapter.init(callback.canEditEffects(), new EffectAdapter.EffectAdapterListener() {
            // Thumbnail position, in seconds, where the current clear press began; onClearReleased
            // removes the range from here to the release position.
            float lastPosition = 0;

            @Override
            public void onUndo() {
                undoLastFilter();
            }

            @Override
            public VirtualVideoView getPlayer() {
                return callback.getPreviewView();
            }

            @Override
            public void onItemSelected(int position) {
                selectFilter(position);
            }

            @Override
            public void onEffectPressed(EffectTemplate item) {
                // Keeps onPlayProgress from wrapping to 0 while the effect is held and playing.
                seeking = true;
                FilterEffectItem segment = new FilterEffectItem(item.getId(), 0, 0, item.getColor());
                effectSegments.add(segment);
                float startTime = TimeUtils.millisToSeconds(editor.getCurrentPosition());
                float endTime = TimeUtils.millisToSeconds(editor.getDuration());
                // If the playhead is at or past the end, the effect starts from 0; for example,
                // position 10.0 s on a 10.0 s video gives a start of 0.
                if (startTime >= endTime) {
                    startTime = 0;
                }
                thumbnailView.attachEffectTime(startTime, segment);
                EffectInfo info = new EffectInfo(item.getId());
                // Provisional range from the press point to the end of the video; onEffectReleased
                // narrows the last entry when the button is let go.
                info.setTimeRange(startTime, endTime);
                effects.add(info);
                callback.applyEffects(effects);
                // Playback starts so the effect can be seen while the button is held.
                showPlayState();
            }

            @Override
            public void onClearReleased() {
                showPauseState();
                // The range from lastPosition to this release position is cut out of all segments
                // below.
                float endPosition = thumbnailView.getPosition();
                thumbnailView.setCursorPosition(endPosition);
                if (effectSegments.size() > 0) {
                    ArrayList<FilterEffectItem> newSegments = new ArrayList<>();
                    int count = effectSegments.size();
                    // Cut the cleared range out of every filter segment
                    for (int i = 0; i < count; i++) {
                        FilterEffectItem segment = effectSegments.get(i);
                        float segmentStart = segment.getStartTime();
                        float segmentEnd = segment.getEndTime();
                        // With a clear from 2 s to 5 s: a 3–4 segment is dropped; 0–2 and 6–8 are
                        // kept whole; 1–7 splits into 1–2 and 5–7; 4–6 keeps only 5–6; 1–3 keeps
                        // only 1–2.
                        if (lastPosition <= segmentStart && segmentEnd <= endPosition) {
                            continue;
                        }
                        if (segmentStart >= endPosition || lastPosition >= segmentEnd) {
                            newSegments.add(segment);
                            continue;
                        }
                        if (segmentStart < lastPosition && lastPosition < segmentEnd) {
                            FilterEffectItem left = new FilterEffectItem(segment.getFilterId(), segmentStart, lastPosition, segment.getColor());
                            // Each new piece goes through scaleToView, like every segment placed
                            // on the strip.
                            thumbnailView.scaleToView(left);
                            newSegments.add(left);
                        }
                        if (segmentEnd > endPosition) {
                            FilterEffectItem right = new FilterEffectItem(segment.getFilterId(), endPosition, segmentEnd, segment.getColor());
                            thumbnailView.scaleToView(right);
                            newSegments.add(right);
                        }
                    }
                    effectSegments.clear();
                    effectSegments.addAll(newSegments);
                    // The effects are rebuilt from the trimmed segments and applied, seeking the
                    // player to the release point in milliseconds.
                    rebuildEffects();
                    thumbnailView.updateClips(effectSegments);
                    callback.applyEffects(effects, TimeUtils.secondsToMillis(endPosition));
                    thumbnailView.setPosition(endPosition);
                }
            }

            @Override
            public void onClearPressed() {
                // Passes null to the host while clear is held; the rebuilt list is applied on
                // release.
                callback.applyEffects(null);
                // Records where the clear starts so onClearReleased knows the left edge of the
                // cut.
                lastPosition = thumbnailView.getPosition();
                thumbnailView.showCursor(lastPosition);
                showPlayState();
            }

            @Override
            public void onEffectReleased() {
                seeking = false;
                // startTime becomes the video duration only if playback had finished; otherwise
                // the next branch sets it to the current position.
                float startTime = callActive ? TimeUtils.millisToSeconds(editor.getDuration()) : 0f;
                showPauseState();
                if (!callActive) {
                    startTime = TimeUtils.millisToSeconds(editor.getCurrentPosition());
                }
                // The value returned by finishClipDrag becomes the start of the range, and the
                // release time becomes its end.
                float startPosition = thumbnailView.finishClipDrag(startTime);
                onPlayProgress(startTime);
                reloadEffects();
                // Targets the entry appended by onEffectPressed; the guard skips the update when
                // the list is empty.
                int lastIndex = effects.size() - 1;
                if (lastIndex >= 0) {
                    effects.get(lastIndex).setTimeRange(startPosition, startTime);
                    callback.applyEffects(effects);
                }
            }
        });

        playStateView = (ImageView) findView(R.id.ivPlayerState);
        hintText = (TextView) findView(R.id.tvEffectHint);
        thumbnailView = (VideoThumbNailView2) findView(R.id.view_thumbnail);
        effectModeGroup = (RadioGroup) findView(R.id.rgEffect);
        timeLayout = (LinearLayout) findView(R.id.ll_time_effect);
        filterEffectLayout = (LinearLayout) findView(R.id.ll_filter_effect);
        timeModeRadio = (RadioButton) findView(R.id.btn_effect_time);
        filterModeRadio = (RadioButton) findView(R.id.btn_effect_filter);
        nullEffectButton = (CircleAnimationView) findView(R.id.rb_effect_null);
        slowEffectButton = (CircleAnimationView) findView(R.id.rb_effect_slow);
        repeatEffectButton = (CircleAnimationView) findView(R.id.rb_effect_repeat);
        nullEffectLayout = (LinearLayout) findView(R.id.ll_effect_null);
        slowEffectLayout = (LinearLayout) findView(R.id.ll_effect_slow);
        repeatEffectLayout = (LinearLayout) findView(R.id.ll_effect_repeat);
    }

    private void showPauseState() {
        // Shows the pause icon and pauses the editor; onClearReleased, onEffectReleased and
        // undoLastFilter call it.
        playStateView.setImageResource(R.drawable.edit_music_pause);
        editor.pause();
    }

    private void showPlayState() {
        // Starting playback here also clears callActive, so a later release uses the current
        // position rather than the end.
        playStateView.setImageResource(R.drawable.edit_music_play);
        editor.start();
        callActive = false;
    }

    /**
     * Linear search that returns -1 when no template has the id; initData adds 1, so a missing id
     * gives position 0 and index i gives position i+1.
     */
    private int findIndexById(List<EffectTemplate> list, int id) {
        int count = list.size();
        for (int i = 0; i < count; i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stores the URL in the arguments so onCreate can read it back.
     */
    public static EffectFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(PARAM_URL, url);
        EffectFragment fragment = new EffectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Matches by exact name; a null list or no match gives null, and each item's name must be
     * non-null.
     */
    private EffectTemplate findEffectByName(List<EffectTemplate> list, String name) {
        if (list != null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                EffectTemplate item = list.get(i);
                if (item.getName().equals(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    private void bindListeners() {
        // Besides wiring the listeners, gives the thumbnail the restored effectState, highlights
        // its type, and rewinds and pauses the player.
        thumbnailView.setScrollListener(scrollListener);
        nullEffectLayout.setOnClickListener(effectTypeClickListener);
        slowEffectLayout.setOnClickListener(effectTypeClickListener);
        repeatEffectLayout.setOnClickListener(effectTypeClickListener);
        thumbnailView.setEffect(effectState);
        updateTimeEffectButtons();
        editor.seekTo(0);
        editor.pause();
    }

    private void initData() {
        // The filter tab is checked first; the time tab has to be chosen.
        filterModeRadio.setChecked(true);
        reverseStart = 0;
        // Default ranges for a 10 s video: delta is 2, slow runs from 4 to 6 s, and reverse spans
        // 0–10 s.
        float duration = TimeUtils.millisToSeconds(editor.getDuration());
        reverseEnd = duration;
        float delta = duration / 5;
        slowStart = (duration - delta) / 2;
        slowEnd = (duration + delta) / 2;
        effectSegments.clear();
        effects = callback.getEffects();
        // Snapshot taken before any edit, which onBackPressed copies back into effects; it holds
        // the same EffectInfo objects, not copies.
        originalEffects.clear();
        originalEffects.addAll(effects);
        effectState = new TimeEffectItem(getContext());
        filterList.setAdapter(effectAdapter);

        // Restore the time effect from the current effect list
        for (EffectInfo info : effects) {
            float start = info.getStartTime();
            float end = info.getEndTime();
            EffectType type = info.getEffectType();
            // Only time-effect types are restored here, and with several the last one wins; filter
            // entries are turned into segments in applyFiltersToThumbnail.
            if (type == EffectType.REPEAT || type == EffectType.REVERSE || type == EffectType.SLOW) {
                effectState.setType(type);
                if (type == EffectType.REVERSE) {
                    reverseStart = start;
                    reverseEnd = end;
                } else {
                    slowStart = start;
                    slowEnd = end;
                }
                effectState.setStartTime(start);
                effectState.setEndTime(end);
            }
        }

        // Runs on the thread pool: loads templates from dataUrl and merges in cached data, then
        // posts the result to messageHandler.
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                List<EffectTemplate> assetEffects = EffectDataUtils.loadEffects(getContext(), dataUrl, "specialeffects");
                List<EffectTemplate> cachedEffects = EffectData.getInstance().getAll();
                Message message;
                if (assetEffects != null) {
                    effectTemplates = assetEffects;
                    int count = effectTemplates.size();
                    for (int i = 0; i < count; i++) {
                        EffectTemplate asset = effectTemplates.get(i);
                        EffectTemplate cached = findEffectByName(cachedEffects, asset.getName());
                        // Cached data is used only when the cached version is at least the asset's
                        // version; otherwise the asset stays as loaded.
                        if (cached != null && asset.getVersion() <= cached.getVersion()) {
                            asset.setLocalPath(cached.getLocalPath());
                            // A known id for this name reuses that id and its color value;
                            // otherwise the effect is loaded and its id registered under the name.
                            int drawableId = EffectManager.getInstance().getId(asset.getName());
                            if (drawableId != 0) {
                                asset.setId(drawableId);
                                asset.setColor(EffectManager.getInstance().getValueById(drawableId));
                            } else {
                                EffectManager.getInstance().loadEffect(getContext(), asset, callback.getPreviewView());
                                EffectManager.getInstance().putId(asset.getName(), asset.getId());
                            }
                        }
                    }
                    // With existing effects and editing disabled, the template matching the first
                    // effect's filter id is preselected; otherwise position 0 is used.
                    int selectedIndex = (effects.size() > 0 && !callback.canEditEffects())
                            ? (findIndexById(effectTemplates, effects.get(0).getFilterId()) + 1)
                            : 0;
                    EffectManager.getInstance().setModels(effectTemplates);
                    message = messageHandler.obtainMessage(MSG_LOAD_COMPLETE, 1, selectedIndex);
                } else {
                    // The load returned null, so the handler passes null to the adapter.
                    message = messageHandler.obtainMessage(MSG_LOAD_COMPLETE, 0, 0);
                }
                message.sendToTarget();
            }
        });
    }

    private void reloadEffects() {
    }

    private void applyFiltersToThumbnail() {
        // Appends to effectSegments rather than replacing it, so it depends on initData having
        // cleared the list earlier.
        for (EffectInfo info : effects) {
            float start = info.getStartTime();
            float end = info.getEndTime();
            // A filter id of -1 marks an entry that is not a filter.
            if (info.getFilterId() != -1) {
                int drawableId = EffectManager.getInstance().getValueById(info.getFilterId());
                FilterEffectItem segment;
                // A 0–0 range means the filter covers the whole video; for example, EffectInfo(id)
                // from selectFilter becomes 0–10 s on a 10 s video.
                if (start == end && start == 0) {
                    segment = new FilterEffectItem(info.getFilterId(), start, TimeUtils.millisToSeconds(editor.getDuration()), drawableId);
                } else {
                    segment = new FilterEffectItem(info.getFilterId(), start, end, drawableId);
                }
                effectSegments.add(segment);
            }
        }
        // Segments are scaled after setClips, one by one.
        thumbnailView.setClips(effectSegments);
        for (FilterEffectItem segment : effectSegments) {
            thumbnailView.scaleToView(segment);
        }
    }

    private void loadEffectIcons() {
        nullEffectButton.setImageResource(R.drawable.effect_time_none);
        slowEffectButton.setImageResource(R.drawable.effect_time_slow);
        repeatEffectButton.setImageResource(R.drawable.effect_time_repeat);
    }

    /**
     * Builds the time effect first, then one entry per filter segment in list order, and copies
     * the time range back into the slow or reverse fields so a later type switch can restore it.
     */
    private void rebuildEffects() {
        effects.clear();
        // Always allocated, but added only when a time effect is active.
        EffectInfo effect = new EffectInfo();
        if (effectState.getType() != EffectType.NONE) {
            float start = effectState.getStartTime();
            float end = effectState.getEndTime();
            if (effectState.getType() == EffectType.REVERSE) {
                reverseStart = start;
                reverseEnd = end;
            } else {
                slowStart = start;
                slowEnd = end;
            }
            effect.setEffectType(effectState.getType());
            effect.setTimeRange(effectState.getStartTime(), effectState.getEndTime());
            effects.add(effect);
        }
        for (FilterEffectItem segment : effectSegments) {
            EffectInfo filterEffect = new EffectInfo();
            filterEffect.setEffectType(segment.getType());
            filterEffect.setFilterId(segment.getFilterId());
            filterEffect.setTimeRange(segment.getStartTime(), segment.getEndTime());
            effects.add(filterEffect);
        }
    }

    private void selectFilter(int position) {
        // Walks backwards so removing entries does not skip any; this removes every filter entry
        // and keeps the time effect.
        for (int i = effects.size() - 1; i >= 0; i--) {
            EffectInfo effect = effects.get(i);
            if (effect.getFilterId() != -1) {
                effects.remove(effect);
            }
        }
        effectSegments.clear();
        // Position 0 means no filter; any other position adds one filter spanning the whole video.
        if (position > 0) {
            EffectTemplate item = effectAdapter.getItem(position);
            FilterEffectItem segment = new FilterEffectItem(item.getId(), 0, TimeUtils.millisToSeconds(editor.getDuration()), item.getColor());
            thumbnailView.scaleToView(segment);
            effectSegments.add(segment);
            // Added without a time range; applyFiltersToThumbnail treats such a 0–0 entry as the
            // full video.
            effects.add(new EffectInfo(item.getId()));
        }
        thumbnailView.updateClips(effectSegments);
        callback.applyEffects(effects, 0);
        showPlayState();
    }

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (editor.isPlaying()) {
                showPauseState();
            } else {
                // Within 300 ms of the end, playback restarts from 0 instead of resuming at the
                // end.
                if (Math.abs(editor.getCurrentPosition() - editor.getDuration()) < 300) {
                    editor.seekTo(0);
                }
                showPlayState();
            }
        }
    };

    private void resetEffectButtons() {
        nullEffectButton.setShowIcon(false);
        slowEffectButton.setShowIcon(false);
        repeatEffectButton.setShowIcon(false);
    }

    private View.OnClickListener effectTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // NONE and the null button apply unless the clicked view is the slow or repeat layout.
            CircleAnimationView activeButton = nullEffectButton;
            EffectType effectType = EffectType.NONE;
            resetEffectButtons();
            if (id == R.id.ll_effect_slow) {
                effectType = EffectType.SLOW;
                activeButton = slowEffectButton;
            } else if (id == R.id.ll_effect_repeat) {
                effectType = EffectType.REPEAT;
                activeButton = repeatEffectButton;
            }
            activeButton.setShowIcon(true);
            // Choosing the type that is already active only seeks to the effect's start, without
            // rebuilding.
            if (effectState.getType() == effectType) {
                editor.seekTo(TimeUtils.secondsToMillis(effectState.getStartTime()));
                return;
            }
            // The new type brings back that type's last saved range on the strip before the
            // effects are rebuilt and applied.
            effectState.setType(effectType);
            if (effectState.getType() != EffectType.NONE) {
                if (effectState.getType() == EffectType.REVERSE) {
                    thumbnailView.setEffectRange(reverseStart, reverseEnd);
                } else {
                    thumbnailView.setEffectRange(slowStart, slowEnd);
                }
            }
            rebuildEffects();
            callback.applyEffects(effects, TimeUtils.secondsToMillis(effectState.getStartTime()));
            thumbnailView.setPosition(effectState.getStartTime());
        }
    };

    @Override
    public int onBackPressed() {
        // isActive comes from BaseFragment; when it is false the base class handles back.
        if (!isActive) {
            return super.onBackPressed();
        }
        // Clears the saved ranges, restores the snapshot into effects, applies it, and returns to
        // the filter tab.
        slowStart = 0;
        slowEnd = 0;
        reverseStart = 0;
        reverseEnd = 0;
        effects.clear();
        effects.addAll(originalEffects);
        callback.applyEffects(effects);
        timeModeRadio.setChecked(false);
        filterModeRadio.setChecked(true);
        return 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        effectAdapter.setEnabled(true);
        // Thumbnail layout runs here, after the view exists, and does nothing if already done for
        // this view.
        layoutThumbnail();
        loadEffectIcons();
        playStateView.setOnClickListener(playClickListener);
        effectModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btn_effect_time) {
                    showTimeMode();
                } else {
                    showFilterMode();
                }
            }
        });

        findView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBack();
            }
        });

        findView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeModeRadio.setChecked(false);
                filterModeRadio.setChecked(true);
                // Committing first returns to the filter tab and then hands the current effects to
                // the host.
                callback.commitEffects(effects);
            }
        });

    }

    /**
     * Fits the strip to the screen width minus the play button and sets it to the size returned by
     * setVideo.
     */
    public void layoutThumbnail() {

        int maxSize = editor.getDuration();
        if (thumbnailView != null && !layoutApplied) {
            layoutApplied = true;
            // Available width is the screen width minus the play-state button size.
            int maxWidth = CoreUtils.getMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.add_sub_play_state_size);
            int[] size = thumbnailView.setVideo(callback.getVideo(), maxWidth, 0, TimeUtils.millisToSeconds(maxSize));
            ViewGroup.LayoutParams params = thumbnailView.getLayoutParams();
            ((LinearLayout.LayoutParams) params).width = size[0];
            params.height = size[1];
            thumbnailView.setLayoutParams(params);
            thumbnailView.loadThumbnails();
            // Segments restored earlier are scaled again now that the strip has its size, and the
            // time-effect range and cursor are set.
            for (FilterEffectItem segment : effectSegments) {
                thumbnailView.scaleToView(segment);
            }
            thumbnailView.setEffectRange(effectState.getStartTime(), effectState.getEndTime());
            onPlayProgress(0);
        }
    }

    public void showFilterMode() {
        // INVISIBLE rather than GONE keeps the hidden panel's space, so the layout does not shift
        // when switching tabs.
        hintText.setText(R.string.effect_hint_filter);
        filterEffectLayout.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.INVISIBLE);
        thumbnailView.setEffectMode(false);
        timeModeRadio.setChecked(false);
        filterModeRadio.setChecked(true);
        editor.seekTo(0);
    }

    // Marks that playback has reached the end of the video
    public void onPlayCompleted() {
        callActive = true;
    }

    /**
     * value is in seconds; the cursor wraps to 0 once it reaches the duration, unless an effect
     * button is held.
     */
    public void onPlayProgress(float value) {
        if (thumbnailView != null) {
            thumbnailView.setPosition(value);
            if (!seeking && value >= TimeUtils.millisToSeconds(editor.getDuration())) {
                thumbnailView.setPosition(0);
            }
        }
    }

    /**
     * Removes the most recent segment, rebuilds and applies effects, and seeks to that segment's
     * start, or to 0 when none remain.
     */
    public void undoLastFilter() {
        showPauseState();
        if (effectSegments.size() > 0) {
            FilterEffectItem segment = effectSegments.remove(effectSegments.size() - 1);
            float targetTime;
            rebuildEffects();
            if (effectSegments.size() == 0) {
                editor.seekTo(0);
                targetTime = 0.0f;
            } else {
                editor.seekTo(TimeUtils.secondsToMillis(segment.getStartTime()));
                targetTime = segment.getStartTime();
            }
            onPlayProgress(targetTime);
            callback.applyEffects(effects);
            thumbnailView.invalidate();
        }
        showPauseState();
    }

    public void showTimeMode() {
        // Mirrors showFilterMode: swaps the visible panel, puts the strip into effect mode, syncs
        // the radios, and rewinds to 0.
        hintText.setText(R.string.effect_hint_time);
        filterEffectLayout.setVisibility(View.INVISIBLE);
        timeLayout.setVisibility(View.VISIBLE);
        thumbnailView.setEffectMode(true);
        timeModeRadio.setChecked(true);
        filterModeRadio.setChecked(false);
        editor.seekTo(0);
    }

    public void updateTimeEffectButtons() {
        // A REVERSE type falls into the else branch and highlights the none button.
        CircleAnimationView button;
        resetEffectButtons();
        if (effectState.getType() == EffectType.SLOW) {
            button = slowEffectButton;
        } else if (effectState.getType() == EffectType.REPEAT) {
            button = repeatEffectButton;
        } else {
            button = nullEffectButton;
        }
        button.setShowIcon(true);
    }

    /**
     * Filled in initData and read by onBackPressed.
     */
    private List<EffectInfo> originalEffects = new ArrayList<>();


    /**
     * Contract the host context must implement; seekTime values passed by this fragment are
     * milliseconds converted from thumbnail seconds.
     */
    public interface EffectCallback {

        VirtualVideoView getPreviewView();

        VirtualVideo getVideo();

        ArrayList<EffectInfo> getEffects();

        void applyEffects(ArrayList<EffectInfo> effects);

        void applyEffects(ArrayList<EffectInfo> effects, int seekTime);

        boolean canEditEffects();

        void commitEffects(ArrayList<EffectInfo> effects);

        MediaObject getMediaObject();

        void onBack();
    }
}
