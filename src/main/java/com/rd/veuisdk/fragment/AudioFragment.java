/*
 * Records voice-over clips against the video timeline while the user holds a record button, and
 * lets the user select, re-level or delete those clips. The host's VideoEditorHandler drives
 * everything. Its playback listener scrolls the timeline and stretches the clip being recorded,
 * and the scroll and touch listeners turn pixel offsets back into seeks. Clips live in the working
 * audioList next to originalAudios, a snapshot loaded from EditData. hasChanged, saveAudios,
 * restoreAudios and restorePreview compare against, commit or roll back to that snapshot. The
 * timeline is built only once the player reports a duration above 1, and setVolumeLayout must be
 * called before any clip is selected, because the button-state code uses the volume views.
 */
package com.rd.veuisdk.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.vecore.Music;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.utils.AudioRecorder;
import com.rd.veuisdk.ui.SubInfo;
import com.rd.veuisdk.ui.ThumbNailLine;
import com.rd.veuisdk.ui.VerticalSeekBar;
import com.rd.veuisdk.ui.SubLineListener;
import com.rd.veuisdk.utils.TimeFormatUtils;
import com.rd.veuisdk.utils.PathUtils;
import com.rd.veuisdk.utils.AppConfiguration;
import com.rd.veuisdk.utils.DialogUtils;
import com.rd.veuisdk.utils.CommonUtils;
import com.rd.veuisdk.EditData;
import com.rd.veuisdk.model.AudioInfo;
import com.rd.veuisdk.VideoEditorHandler;
import com.rd.veuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.veuisdk.videoeditor.widgets.ViewTouchListener;
import com.rd.veuisdk.videoeditor.widgets.ScrollViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import status.deovi.statusvideo.maker.R;

/**
 * 录制音频
 */
public class AudioFragment extends BaseFragment {

    /**
     * Static, so the counter lives across fragment instances in the process; it is pre-incremented
     * for each recording, and the value is both the AudioInfo id and the thumbNailLine item id.
     */
    private static int recordIndex = -1;//录制的音频index
    /**
     * Set true in onResume and false in onDestroyView, restorePreview and restoreAudios;
     * getMusicList uses it to choose between the working list and the saved list.
     */
    private boolean resumed;
    private VideoEditorHandler editorHandler;
    private VideoEditorHandler.PlaybackListener playbackListener;
    private View contentView;
    /**
     * Set from outside through setPanelVisible and cleared when the view is destroyed; when false,
     * selecting a clip leaves the volume bar hidden.
     */
    private boolean panelVisible = false;//音量条是否打开
    private AudioRecorder recorder = null;
    /**
     * Mirrors the last value passed through setMute, so AudioManager is only called when the state
     * really changes.
     */
    private boolean muted;
    /**
     * Baseline taken in loadAudios; hasChanged compares against it and the restore methods fall
     * back to it.
     */
    private ArrayList<AudioInfo> originalAudios = new ArrayList<>();//原始音频
    /**
     * Temp file of the current or most recent recording, replaced by prepareRecorder on each press
     * and deleted by finishRecording when the take is too short.
     */
    private File recordFile = null;
    private AudioManager audioManager;
    private TextView resetButton;
    /**
     * Player length in ms; it is the divisor in timeToPixel and pixelToTime, and the timeline is
     * only set up after it exceeds 1.
     */
    private int duration = 0;//视频时长
    private TimelineHorizontalScrollView scrollView;//时间轴（包括音频）
    private ImageView playStateButton;//播放或暂停按钮
    private LinearLayout volumeContainer;//音量调节容器
    private VerticalSeekBar volumeSeekBar;//音量调节条
    /**
     * Holds the clip being recorded, but onItemSelected also points it at the selected clip;
     * finishRecording adds whatever it refers to.
     */
    private AudioInfo recordingInfo = null;//录制音频信息
    private TextView auditionButton;//试听按钮
    /**
     * Player position when recording began; it becomes the clip's start and the left edge of its
     * timeline item.
     */
    private int recordStartPosition = 0;//录制音频开始时间
    private ImageView recordButton;//录制按钮
    /**
     * Working clip list; positions here differ from clip ids, so id lookups go through
     * indexOfAudio.
     */
    private ArrayList<AudioInfo> audioList = new ArrayList<>();//音频列表
    private ThumbNailLine thumbNailLine;
    /**
     * Guards setupTimeline so it runs once per created view; onCreateView resets it.
     */
    private boolean timelineReady = false;//时间轴初始化完成
    /**
     * Returned by thumbNailLine.setDuration: [0] is the pixel width of the whole duration, [1] the
     * line height; both time/pixel conversions need it set.
     */
    private int[] scrollSizes = null;//时间轴尺寸（宽度，高度）
    private LinearLayout subtitleLineMedia;
    /**
     * The panel's title, shown by the host.
     */
    private String title;
    /**
     * Keeps the player, thumbNailLine and time text in step with scrolling; seeks happen at scroll
     * begin and end when isMoving is false, never while recording.
     */
    private ScrollViewListener scrollListener = new ScrollViewListener() {

        @Override
        public void onScrollBegin(View v, int l, int t, boolean isMoving) {
            if (!isMoving && editorHandler != null && !recording) {
                editorHandler.seekTo(pixelToTime(l));
            }
            if (null != thumbNailLine) {
                thumbNailLine.setScrollPosition(scrollView.getScrollX());
            }
            refreshView();
        }

        @Override
        public void onScrollProgress(View v, int l, int t, boolean isMoving) {
            // While recording, the playback listener moves thumbNailLine itself, so this only
            // follows the scroll when idle.
            if (null != thumbNailLine && !recording) {
                thumbNailLine.setScrollPosition(scrollView.getScrollX());
            }
            refreshView();
        }

        @Override
        public void onScrollEnd(View v, int l, int t, boolean isMoving) {
            if (!isMoving && editorHandler != null && !recording) {
                editorHandler.seekTo(pixelToTime(l));
            }
            if (null != thumbNailLine) {
                thumbNailLine.setScrollPosition(scrollView.getScrollX());
            }
            refreshView();
        }
    };
    /**
     * Rebuilt in place by cacheAudios and handed out by getMusicList; callers receive this same
     * list instance each time.
     */
    private ArrayList<Music> musicList = new ArrayList();//当前使用的音频列表
    /**
     * Holds a clip id, not a list position, with -1 for none.
     */
    private int selectedIndex = -1;//当前选中的音频Index
    /**
     * Pixel size of the play button, subtracted from half the screen width when sizing the
     * timeline.
     */
    private int playStateSize = 0;
    private boolean landscape;//横屏
    private TextView currentTimeText;//当前时间显示出
    private TextView tipText;
    private TextView landscapeTimeText;
    private TextView recordLabel;
    /**
     * 音频选中状态改变
     */
    private SubLineListener selectionListener = new SubLineListener() {
        @Override
        public void onTouchProgress(int state, int msec, int progress) {
        }

        @Override
        public void onTouchUp() {
        }

        @Override
        public void onItemSelected(boolean isDraging, int index) {
            if (!recording) {
                selectedIndex = index;
                try {
                    // An unknown id makes indexOfAudio return -1 and get(-1) throw; the exception
                    // is caught and printed, and the selection is cleared only if recordingInfo is
                    // null.
                    recordingInfo = audioList.get(indexOfAudio(selectedIndex));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (recordingInfo != null) {
                    // Selecting a clip syncs the volume bar to its factor, highlights it and puts
                    // the record button into delete mode.
                    volumeSeekBar.updateProgress(recordingInfo.getFactor());
                    if (thumbNailLine != null)
                        thumbNailLine.selectItem(selectedIndex);
                    updateRecordButton(false);

                } else {
                    selectedIndex = -1;
                }
            }
        }
    };
    private boolean recording = false;

    //查询音频index
    private int indexOfAudio(int index) {
        // Linear search by id; for clips with ids [0, 2, 3], id 2 gives position 1, and a missing
        // id gives -1.
        for (int j = 0, len = audioList.size(); j < len; j++) {
            if (audioList.get(j).getId() == index)
                return j;
        }
        return -1;
    }

    /**
     * 获取视频总时长
     */
    private void refreshDuration() {
        // Called from onCreateView and onPrepared; before the player is prepared the duration can
        // be 0, so the timeline waits for onPrepared.
        duration = editorHandler.getDuration();
        if (duration > 1 && !timelineReady) {
            timelineReady = true;
            setupTimeline();
        }
    }

    /**
     * 播放监听
     */
    private void setupPlaybackListener() {
        playbackListener = new VideoEditorHandler.PlaybackListener() {
            @Override
            public void onProgress(int current, int duration) {
                // Recording stops automatically once playback enters the tail segment; with
                // duration 10000 and tail 2000 it stops at any current above 8000.
                if (current > duration - EditData.getInstance().getTailDuration() && recording) {
                    stopRecording(current);
                }
                scrollToTime(current);
                // While recording, the item for recordIndex grows from recordStartPosition to the
                // current time on each progress tick.
                if (recording && thumbNailLine != null) {
                    thumbNailLine.setScrollPosition(scrollView.getScrollX());
                    thumbNailLine.updateItem(recordIndex, recordStartPosition, current);
                }

                if (landscape) {
                    if (landscapeTimeText != null)
                        landscapeTimeText.setText(TimeFormatUtils.formatTime(current));
                } else {
                    currentTimeText.setText(TimeFormatUtils.formatTime(current, true, true));
                }
            }

            @Override
            public void onPrepared() {
                refreshDuration();
            }

            @Override
            public void onCompleted() {
                // When playback reaches the end mid-recording, the clip is closed at the full
                // duration.
                if (recording) {
                    if (thumbNailLine != null)
                        thumbNailLine.updateItem(recordIndex, recordStartPosition, duration);
                    stopRecording(duration);
                }
                playStateButton.setImageResource(R.drawable.edit_music_play);
            }
        };

        // Registered in onCreate and removed in onDestroy.
        editorHandler.addPlaybackListener(playbackListener);
        duration = editorHandler.getDuration();
    }

    /**
     * 时间转换成像素值
     */
    private int timeToPixel(long msec) {
        // Linear mapping: with a 2000 px line and a 10000 ms duration, 2500 ms gives 2000 * 2500 /
        // 10000 = 500 px; the multiply runs in long because msec is long.
        return (int) (scrollSizes[0] * msec / duration);
    }

    //初始化控件
    private void bindViews(View v) {
        // The landscape layout has no tip or current-time views; landscapeTimeText is null-checked
        // everywhere it is used.
        if (landscape) {
            resetButton = (TextView) v.findViewById(R.id.tv_audio_reset);
            auditionButton = (TextView) v.findViewById(R.id.tv_audio_audition);
            recordButton = (ImageView) v.findViewById(R.id.iv_audio_record);
            recordLabel = (TextView) v.findViewById(R.id.tv_audio_record);
            if (landscapeTimeText != null) {
                landscapeTimeText.setVisibility(View.VISIBLE);
            }
        } else {
            tipText = (TextView) v.findViewById(R.id.tv_audio_tip);
            resetButton = (TextView) v.findViewById(R.id.tv_audio_reset);
            auditionButton = (TextView) v.findViewById(R.id.tv_audio_audition);
            recordButton = (ImageView) v.findViewById(R.id.iv_audio_record);
            recordLabel = (TextView) v.findViewById(R.id.tv_audio_record);
            currentTimeText = (TextView) v.findViewById(R.id.tv_audio_current_time);
            currentTimeText.setText("00:00.0");
            // The first-record hint is placed 200 ms after binding, once the views have been
            // measured.
            if (AppConfiguration.isFirstRecord()) {
                recordButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tipText.setVisibility(View.VISIBLE);
                        int parent[] = new int[2];
                        int child[] = new int[2];
                        recordButton.getLocationOnScreen(parent);
                        rootView.getLocationOnScreen(child);
                        DisplayMetrics dm = CoreUtils.getMetrics();
                        // Centers the tip horizontally on the screen.
                        int x = dm.widthPixels / 2 - tipText.getMeasuredWidth() / 2;
                        // Puts the tip's bottom 5 dp above the record button, measured from the
                        // root view's top; for example, a button at screen y 1500, root at 100,
                        // tip height 60 and density 3 give 1500 - 100 - 60 - 15 = 1325.
                        int y = (int) (parent[1] - child[1] - tipText.getMeasuredHeight() - 5 * dm.density);
                        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(tipText.getLayoutParams());
                        margin.setMargins(x, y, x + margin.width, y + margin.height);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
                        tipText.setLayoutParams(layoutParams);
                    }
                }, 200);
            } else {
                tipText.setVisibility(View.INVISIBLE);
            }
        }

        playStateButton = (ImageView) (v.findViewById(R.id.ivPlayerState));
        playStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editorHandler == null)
                    return;
                if (editorHandler.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });
        // Clears clips from the working list, the timeline and musicList, then reloads and
        // rewinds; EditData keeps its audios until saveAudios runs.
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (musicList != null) {
                    musicList.clear();
                }
                if (thumbNailLine != null) {
                    thumbNailLine.clearAll();
                }
                audioList.clear();
                editorHandler.reload(true);
                editorHandler.seekTo(0);
                playStateButton.setImageResource(R.drawable.edit_music_play);
                scrollToTime(0);
                updateButtons();
            }
        });
        // saveAudios commits the working list to EditData, reloads and seeks to 0, so playback
        // starts from the beginning with the new clips.
        auditionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAudios();
                startPlayback();
            }
        });
        // On press, this either deletes the clip under the playhead or starts recording; on
        // release, it stops. DOWN returns true only when recording starts, and by Android's touch
        // rules only then does this gesture's UP or CANCEL arrive.
        recordButton.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On Android M and later, permission is requested only while
                        // AppConfiguration reports a first recording; the request is asynchronous
                        // and the press continues.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (AppConfiguration.isFirstRecord()) {
                                int recordResult = getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                                ArrayList<String> permissions = new ArrayList<>();
                                if (recordResult != PackageManager.PERMISSION_GRANTED) {
                                    permissions.add(Manifest.permission.RECORD_AUDIO);
                                }
                                if (!permissions.isEmpty()) {
                                    requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
                                }
                            }
                        }
                        int position = editorHandler.getCurrentPosition();
                        //选中音频，删除音频
                        if (selectAudioAtTime(position, true)) {
                            deleteSelectedAudio();
                            return false;
                        }
                        // Three rejection zones apply. With duration 10000, head 1000 and tail
                        // 1000, the body is 8000 and the margin is min(400, 500) = 400: under 1000
                        // is head-failed, above 9000 is end-failed, and 8601 to 9000 is
                        // between-failed.
                        int headTime = EditData.getInstance().getHeadDuration();
                        if (position < headTime) {
                            showToast(getString(R.string.addaudio_video_head_failed));
                            return false;
                        }

                        int endTime = EditData.getInstance().getTailDuration();
                        if (position > duration - endTime) {
                            showToast(getString(R.string.addaudio_video_end_failed));
                            return false;
                        } else if (position > (duration - headTime - endTime) - Math.min((duration - headTime - endTime) / 20, 500) + headTime) {
                            showToast(getString(R.string.addaudio_video_between_failed));
                            return false;
                        }

                        if (selectAudioAtTime(position, true)) {
                            return false;
                        }
                        startRecording();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        //结束录制音频，松开录制按钮时候录制音频还存在，代表还在录制音频
                        if (selectedIndex == -1 && recording) {
                            stopRecording(editorHandler.getCurrentPosition());
                            return true;
                        }

                }
                return false;
            }
        });

        // Timeline items can't be dragged, and the line is put into audio mode.
        scrollView = (TimelineHorizontalScrollView) v.findViewById(R.id.audio_horizontal_scrollview);
        scrollView.setScrollEnabled(true);
        scrollView.addScrollListener(scrollListener);
        subtitleLineMedia = (LinearLayout) v.findViewById(R.id.audio_subtitleline_media);
        thumbNailLine = (ThumbNailLine) v.findViewById(R.id.audio_subline_view);
        thumbNailLine.setSubLineListener(selectionListener);
        thumbNailLine.setCanMove(false);
        thumbNailLine.setAudioMode(true);
    }

    /**
     * 停止录音
     */
    private void stopRecording(int position) {
        // After the flag is set and the hint hidden, playback is paused before finishRecording so
        // the end position is settled.
        AppConfiguration.setRecorded();
        if (!landscape) {
            tipText.setVisibility(View.INVISIBLE);
        }
        pausePlayback();
        finishRecording(position);
    }

    //停止录制音频
    private void finishRecording(int position) {
        // Scrolling is re-enabled first, and an exception from stop is swallowed so the rest of
        // cleanup still runs.
        scrollView.setScrollEnabled(true);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
            }
            if (recordFile != null) {
                // A missing file counts as length 0; any length up to 0.1 is treated as too short,
                // which shows a message, drops the timeline item and deletes the file.
                float duration = recordFile.exists()
                        ? VirtualVideo.getMediaInfo(recordFile.getAbsolutePath(), null) : 0;//录音时长
                if (duration <= 0.1f) {
                    DialogUtils.showMessage(getActivity(), null, getString(R.string.record_audio_too_short_retry), 0);
                    cancelSelection();
                    //删除文件
                    recordFile.delete();
                } else {
                    addAudio(recordingInfo, position);
                }
            }
            recorder = null;
            recording = false;
        }
        // Unmutes on every path, including when no recorder was active.
        setMute(false);
    }

    /**
     * 获取到视频时长后初始化时间轴
     */
    private void setupTimeline() {
        //获取timeline初始化数据
        int vs_width = CoreUtils.getMetrics().widthPixels / 2;
        // Half the screen width minus the play button (and 65 dp more in landscape) becomes the
        // half parent width; it sets the line's scale in setDuration and its left margin below.
        if (landscape) {
            scrollView.setHalfParentWidth(vs_width - playStateSize - CoreUtils.dpToPixel(65));
        } else {
            scrollView.setHalfParentWidth((vs_width) - (playStateSize));
        }
        //计算时间轴尺寸
        scrollSizes = thumbNailLine.setDuration(duration, scrollView.getHalfParentWidth());

        //设置时间轴宽度和时长
        scrollView.setLineWidth(scrollSizes[0]);
        // Gives the scroll view the same width and duration as thumbNailLine, so both map offsets
        // to times alike.
        scrollView.setDuration(duration);

        //设置滚动监听
        scrollView.setTouchListener(new ViewTouchListener() {
            boolean wasPlaying = false;

            @Override
            public void onActionDown() {
                // Touching the timeline pauses playback and seeks to the current offset, so
                // dragging scrubs the video.
                wasPlaying = editorHandler.isPlaying();
                pausePlayback();
                editorHandler.seekTo(pixelToTime(scrollView.getScrollX()));

            }

            @Override
            public void onActionMove() {
                int scrollX = scrollView.getScrollX();
                thumbNailLine.setScrollPosition(scrollX);
                editorHandler.seekTo(pixelToTime(scrollX));
                refreshView();
            }

            @Override
            public void onActionUp() {
                int scrollX = scrollView.getScrollX();
                thumbNailLine.setScrollPosition(scrollX);
                editorHandler.seekTo(pixelToTime(scrollX));
                refreshView();
                if (wasPlaying) {
                    wasPlaying = false;
                }
                scrollView.stopScroll();
            }
        });

        //调整时间轴和子时间轴的边距和尺寸
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                scrollSizes[0] + thumbNailLine.getItemPadding() * 2, scrollSizes[1]);
        // The line is widened by the item padding on both sides; the left margin places time 0 at
        // the half parent width and the right margin adds half a screen of travel.
        params.setMargins(scrollView.getHalfParentWidth() - thumbNailLine.getItemPadding(), 0,
                vs_width - thumbNailLine.getItemPadding(), 0);
        thumbNailLine.setLayoutParams(params);

        //调整字幕时间轴的父布局尺寸
        FrameLayout.LayoutParams spm = new FrameLayout.LayoutParams(params.width + params.leftMargin + params.rightMargin, params.height);
        spm.setMargins(0, 0, 0, 0);
        subtitleLineMedia.setLayoutParams(spm);

        //设置音频子时间轴playhead左右移动的距离
        thumbNailLine.setParentWidth(vs_width + scrollView.getHalfParentWidth());

        //设置滚动到某个位置的长度
        thumbNailLine.setScrollPosition(scrollView.getScrollX());
        // setReady comes first, then loadAudios fills audioList from EditData before the SubInfo
        // items are built from it.
        thumbNailLine.setReady(true);
        loadAudios();

        //音频功能设置按钮状态
        updateButtons();
        ArrayList<SubInfo> subInfos = new ArrayList<>();
        for (int j = 0, len = audioList.size(); j < len; j++) {
            AudioInfo info = audioList.get(j);
            subInfos.add(new SubInfo(info.getStartRecordTime(), info.getEndRecordTime(), info.getId()));
        }
        thumbNailLine.setItems(subInfos);
        // After 150 ms, the playhead is placed 30 ms in when clips exist and at 0 otherwise, and
        // the timeline is scrolled to match.
        thumbNailLine.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (editorHandler == null)
                    return;
                int pos = audioList.size() > 0 ? 30 : 0;
                editorHandler.seekTo(pos);
                scrollToTime(pos);
            }
        }, 150);
        thumbNailLine.setVirtualVideo(editorHandler.getVirtualVideo());
        thumbNailLine.setScrollPosition(scrollView.getScrollX());
    }

    /**
     * 添加音频
     *
     * @param audio 音频
     */
    private void addAudio(AudioInfo audio, int position) {
        // Volume comes from the bar's current progress. The end is position + 25 capped at
        // duration: 3000 gives 3025, while 4990 with duration 5000 gives 5000. The player and
        // timeline move there and the item is redrawn with rounded times.
        if (audio != null) {
            audio.setFactor(volumeSeekBar.getProgress());
            audioList.add(audio);
            int add = Math.min(duration, position + 25);
            scrollToTime(add);
            editorHandler.seekTo(add);
            audio.setEndRecordTime(add);
            thumbNailLine.updateItem(recordIndex, Math.round(audio.getStartRecordTime()),
                    Math.round(audio.getEndRecordTime()));
            updateButtons();
        }
    }

    //移除录制失败的音频
    private void cancelSelection() {
        // Removes the failed take's item by recordIndex; the counter is not decremented, so later
        // ids stay distinct.
        setMute(false);
        thumbNailLine.removeItem(recordIndex);
    }

    /**
     * 从已保存的音频列表加载当前列表和原始列表
     */
    private void loadAudios() {
        // Each saved entry goes through new AudioInfo(info) twice, so the working list and the
        // baseline hold separate objects.
        originalAudios.clear();
        audioList.clear();
        ArrayList<AudioInfo> audios = EditData.getInstance().getAudios();
        for (int i = 0, len = audios.size(); i < len; i++) {
            AudioInfo info = audios.get(i);
            audioList.add(new AudioInfo(info));
            originalAudios.add(new AudioInfo(info));
        }
    }

    /**
     * 更新用于保存的音频列表
     */
    private void cacheAudios(ArrayList<AudioInfo> audios) {
        //保存备份列表
        if (musicList != null) {
            // Rebuilt in place from the given clips, skipping null entries.
            musicList.clear();
            for (int i = 0, len = audios.size(); i < len; i++) {
                AudioInfo audio = audios.get(i);
                if (audio != null)
                    musicList.add(audio.createMusic());
            }
        }
    }

    /**
     * 查询当前时间是否有音频，传true表示设置音频选中状态
     */
    private boolean selectAudioAtTime(int atTime, boolean setSelected) {
        // With setSelected true, a selection whose id is still in the list is kept and the method
        // returns true. Otherwise the selection is cleared and clips are scanned from last to
        // first, so the latest overlapping clip wins. Bounds are inclusive, and a hit selects
        // through selectionListener even when setSelected is false.
        if (audioList.size() > 0) {
            if (selectedIndex >= 0 && setSelected) {
                if(indexOfAudio(selectedIndex)==-1)
                {
                    selectedIndex=-1;
                }else{
                    return  true;
                }
            }
            selectedIndex = -1;
            thumbNailLine.clearSelection();
            for (int i = audioList.size() - 1; i >= 0; i--) {
                AudioInfo audio = audioList.get(i);
                if (audio != null && atTime >= audio.getStartRecordTime() && atTime <= audio.getEndRecordTime()) {
                    if (selectionListener != null)
                        selectionListener.onItemSelected(true, audio.getId());
                    return true;
                }
            }
        }
        return false;
    }

    private void deleteSelectedAudio() {
        // Removes the selected clip from the timeline and the list, puts the button back in record
        // mode, and reloads while keeping the position and play state.
        if (selectedIndex != -1) {
            thumbNailLine.removeItem(selectedIndex);
            int i = indexOfAudio(selectedIndex);
            if (i != -1) {
                audioList.remove(i);
            }
            updateButtons();
            selectedIndex = -1;
            // Position and play state are read before reload(true), then restored after it.
            int p = editorHandler.getCurrentPosition();
            boolean playing = editorHandler.isPlaying();
            editorHandler.reload(true);
            if (playing) {
                startPlayback();
            }
            editorHandler.seekTo(p);
            updateRecordButton(true);
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // The play/pause icon is updated together with the player state.
        editorHandler.start();
        playStateButton.setImageResource(R.drawable.edit_music_pause);
    }

    /**
     * 停止播放
     */
    private void pausePlayback() {
        editorHandler.pause();
        playStateButton.setImageResource(R.drawable.edit_music_play);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement VideoEditorHandler, or this cast throws.
        editorHandler = (VideoEditorHandler) activity;
        // Used by setMute to silence the music stream while recording.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.audio);
        // Orientation is read once here and chooses the view-binding and timing branches for this
        // instance.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        playStateSize = getResources().getDimensionPixelSize(R.dimen.add_sub_play_state_size);
        setupPlaybackListener();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the host places rootView.
        rootView = inflater.inflate(R.layout.fragment_video_edit_audio, null);
        bindViews(rootView);//初始化控件
        //进入添加音频页面时候，默认页面初始化没有完成
        timelineReady = false;
        //获取视频总时长
        refreshDuration();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops progress callbacks from reaching this fragment after it is
        // destroyed.
        if (editorHandler != null && playbackListener != null) {
            editorHandler.removePlaybackListener(playbackListener);
            playbackListener = null;
        }
        if (thumbNailLine != null)
            thumbNailLine.recycle(false);
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //关闭音量调节控件
        panelVisible = false;
        if (volumeContainer != null) {
            volumeContainer.setVisibility(View.GONE);
        }
        // After the view is gone, getMusicList reads the saved list instead of audioList.
        resumed = false;
    }

    /**
     * 恢复之前页面音频列表
     */
    public void restorePreview() {
        // musicList is rebuilt from the baseline and playback restarts from 0; audioList and
        // EditData are left unchanged.
        resumed = false;
        //保存原始音频列表到备份列表
        cacheAudios(originalAudios);

        if (editorHandler != null) {
            editorHandler.reload(true);
            startPlayback();
            editorHandler.seekTo(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * 标记页面已恢复
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * 获取当前音频列表
     */
    public List<Music> getMusicList() {
        //页面可见时取当前音频列表，否则取已保存的音频列表
        this.cacheAudios(resumed ? audioList : EditData.getInstance().getAudios());
        // While the page is resumed, musicList is built from the working list; otherwise it is
        // built from the audios saved in EditData.
        return musicList;
    }

    public void setPanelVisible(boolean show) {
        this.panelVisible = show;
    }

    /**
     * 刷新当前播放时间
     */
    public void refreshView() {
        // The time text shows the player position. When idle, the button switches to delete over a
        // clip and to record elsewhere, and a clip under the playhead gets selected as a side
        // effect.
        if (editorHandler != null) {
            int currentTime = editorHandler.getCurrentPosition();
            if(landscape){
                if (landscapeTimeText != null)
                    landscapeTimeText.setText(TimeFormatUtils.formatTime(currentTime));
            }else{
                currentTimeText.setText(TimeFormatUtils.formatTime(currentTime, true, true));
            }
            if (!recording) {
                if (selectAudioAtTime(editorHandler.getCurrentPosition(), false)) {
                    updateRecordButton(false);
                } else {
                    updateRecordButton(true);
                }
            }
        }
    }


    //开始录制音频
    private void startRecording() {
        // Scrolling is locked and the player snapped to the current offset before recording, and
        // the music stream is muted for the take.
        scrollView.setScrollEnabled(false);
        int scrollX = scrollView.getScrollX();
        scrollView.scrollTo(scrollX, 0);
        editorHandler.seekTo(pixelToTime(scrollX));
        setMute(true);

        selectedIndex = -1;
        // Start recording
        try {
            prepareRecorder();
            if (recorder != null) {
                recorder.start();
                recording = true;
                System.currentTimeMillis();
            }
            // The start is read after the seek; a start within 100 ms of the end resets to 0, so
            // 9950 with duration 10000 becomes 0.
            recordStartPosition = editorHandler.getCurrentPosition();

            if (!editorHandler.isPlaying()) {
                startPlayback();
            }
            if (Math.abs(recordStartPosition - duration) < 100)
                recordStartPosition = 0;
            recordingInfo = new AudioInfo(++recordIndex, recordFile.getAbsolutePath());
            recordingInfo.setStartRecordTime(recordStartPosition);
            // A 10 ms placeholder item is added, which the playback listener then stretches.
            thumbNailLine.addItem(recordStartPosition, recordStartPosition + 10, "", recordIndex);
        } catch (Exception e) {
            // On failure, the scroll lock, recorder and mute are undone and an error message is
            // shown.
            scrollView.setScrollEnabled(true);
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Exception ex) {
                }
                recorder = null;
            }
            recording = false;
            setMute(false);
            DialogUtils.showMessage(getActivity(), null, getString(R.string.error_record_audio_retry), 0);
        }

    }

    /**
     * 像素值转换成时间
     */
    private int pixelToTime(int pixel) {
        // Inverse of timeToPixel, in long: 500 px on a 2000 px line over 10000 ms gives 2500 ms.
        return (int) (pixel * (long) duration / (scrollSizes[0]));
    }

    //创建录音文件
    private void prepareRecorder() {
        // The nanoTime suffix gives each take its own temp file name.
        recordFile = new File(PathUtils.getTempFilePath("recording_" + System.nanoTime(), "mp3"));
        recorder = new AudioRecorder(recordFile);
    }

    /**
     * 显示吐司
     */
    private void showToast(String toastStr) {
        CommonUtils.showToastText(getActivity(), toastStr);
    }

    /**
     * 切换录制按钮的录制/删除状态
     */
    private void updateRecordButton(boolean record) {
        // true means record mode, which always hides volumeContainer; false means delete mode,
        // which shows it only when panelVisible is set.
        if (record) {
            if (!landscape) {
                tipText.setText(R.string.audio_tip);
            }
            recordButton.setImageResource(R.drawable.audio_record_record);
            volumeContainer.setVisibility(View.INVISIBLE);
            recordLabel.setText(R.string.audio_press);
        } else {
            if (!landscape) {
                tipText.setText(R.string.audio_remove_tip);
            }
            recordLabel.setText(R.string.del);
            recordButton.setImageResource(R.drawable.audio_record_delete);
            if (panelVisible) {
                volumeContainer.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * 跳转到某个时间点
     */
    private void scrollToTime(int ms) {
        moveScroll(timeToPixel(ms));
    }

    private void moveScroll(int x) {
        scrollView.appScrollTo(x, true);
    }

    /**
     * 音量调节控件
     */
    public void setVolumeLayout(LinearLayout ll_audio) {
        // Both the volume container and seek bar come from the host here. The bar starts at 50,
        // and addAudio gives new takes whatever level the bar shows.
        volumeContainer = ll_audio;
        volumeSeekBar = (VerticalSeekBar) volumeContainer.findViewById(R.id.vsbAudioFactor);
        //默认音量50
        volumeSeekBar.updateProgress(50);
        volumeSeekBar.setOnVerticalSeekListener(new VerticalSeekBar.OnVerticalSeekListener() {
            AudioInfo audioInfo;

            @Override
            public void onSeekStart() {
                // The selected clip is captured once at seek start, written on every change and
                // released at seek stop.
                int i = indexOfAudio(selectedIndex);
                if (-1 != i)
                    audioInfo = audioList.get(i);
            }

            @Override
            public void onProgressChanged(int progress) {

                if (selectedIndex != -1) {
                    if (audioInfo != null)
                        audioInfo.setFactor(progress);
                }
            }

            @Override
            public void onSeekStop() {

                audioInfo = null;
            }
        });

    }

    /**
     * 根据音频列表显示或隐藏重置、试听按钮
     */
    private void updateButtons() {
        int vi;
        // Reset and audition only show when at least one clip exists.
        if (audioList.size() == 0) {
            vi = View.INVISIBLE;
        } else {
            vi = View.VISIBLE;
        }
        auditionButton.setVisibility(vi);
        resetButton.setVisibility(vi);
    }

    public synchronized void setMute(boolean isMute) {
        // Muting acts on the device-wide STREAM_MUSIC; the flag makes repeated calls no-ops.
        if (muted != isMute) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
            muted = isMute;
        }
    }

    /**
     * 判断音频列表是否发生了改变
     */
    public boolean hasChanged() {
        // Compares size first, then each pair in order with AudioInfo.equals, so reordered clips
        // count as a change.
        if (audioList.size() != originalAudios.size()) {
            return true;
        }
        int j = 0;
        for (int len = audioList.size(); j < len; j++) {
            AudioInfo a = audioList.get(j);
            if (!a.equals(originalAudios.get(j))) {
                return true;
            }

        }
        return false;
    }

    /**
     * 恢复原始音频列表
     */
    public void restoreAudios() {
        // The baseline is written back to EditData, the working list and timeline are cleared, and
        // the player is reloaded.
        resumed = false;
        EditData.getInstance().setAudios(originalAudios);
        if (thumbNailLine != null)
            thumbNailLine.clearAll();
        audioList.clear();
        editorHandler.reload(true);
        selectedIndex = -1;
    }

    /**
     * 保存音频列表
     */
    public void saveAudios() {
        //更新音频列表
        ArrayList<AudioInfo> audios = new ArrayList<>();
        // EditData gets a new list holding the same AudioInfo objects, so later adds or removes on
        // audioList don't change the saved list's membership.
        audios.addAll(audioList);
        EditData.getInstance().setAudios(audios);
        editorHandler.reload(false);
        editorHandler.seekTo(0);//时间轴时间从0开始
    }
}
