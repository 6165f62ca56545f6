/*
 * A FrameLayout that stacks an EnhancePlaybackView filling the view and, centered over it, a
 * PreviewFrameLayout holding a caption FrameLayout. Most public controls forward to the playback
 * view, converting seconds to milliseconds on the way in and milliseconds back to seconds on the
 * way out. Media sources are queued by addDataSource and pushed into the playback view by
 * addDataSources, while build resets the playback view and then passes this view to the
 * VirtualVideo to build. Engine callbacks are turned into VideoViewListener calls, which also
 * update caption edit state, the preview aspect ratio and the root video's subtitle group.
 */
package com.rd.vecore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.utils.CoreUtils;
import com.rd.vecore.models.AspectRatioFitMode;
import com.rd.vecore.models.VisualCustomFilter;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.vecore.utils.Log;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.MediaEditor;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.ShaderEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class VirtualVideoView extends FrameLayout {
    /**
     * 已过期，仅兼容老接口
     */
    @Deprecated
    public static int MEDIA_INFO_GET_VIDEO_HIGHTLIGHTS = 201;
    /**
     * 已过期，仅兼容老接口
     */
    @Deprecated
    public static int INFO_WHAT_PLAYBACK_PREPARING = 2;
    /**
     * Last ratio given to setPreviewAspectRatio; it is 0 until that is called and is only read
     * back by the getter.
     */
    private float previewAspectRatio = 0F;
    /**
     * A value of 0 or less means no maximum was set, so configurePreview may apply its own and
     * getPreviewMaxWH falls back to the screen width.
     */
    private int previewMaxWH = 0;
    /**
     * Sources queued by addDataSource; they reach the engine only in addDataSources and are
     * dropped by reset and cleanUp.
     */
    private List<M> dataSources = new ArrayList<M>();
    /**
     * Hosts the caption layout; its aspect ratio is set to the video's width/height once the
     * player is prepared.
     */
    private PreviewFrameLayout previewLayout;
    /**
     * 定位模式
     * 缺省=0 (SEEK_OPTION_CLOSEST_SYNC)
     * 0: 定位到最靠近的关键帧
     * 1: 定位到最靠近，需要解码
     */
    public static final int SEEK_OPTION_CLOSEST_SYNC = 0;
    public static final int SEEK_OPTION_CLOSEST = 1;
    private final EnhancePlaybackView playbackView;
    private FrameLayout captionLayout;
    /**
     * Stored only when setOnPlaybackListener gets a non-null listener and cleared by cleanUp;
     * while it is null, handlePlayerError returns false.
     */
    private VideoViewListener viewListener;
    private VirtualVideo virtualVideo;
    /**
     * Its subtitle group is rebuilt after each seek and on completion; reset and cleanUp set it to
     * null.
     */
    private VirtualVideo rootVideo = null;
    private String TAG = "VirtualVideoView";

    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Added first so it draws beneath the preview layout, since later FrameLayout children
        // draw on top.
        playbackView = new EnhancePlaybackView(context, attrs);
        addView(playbackView, new LayoutParams(-1, -1));
        previewLayout = new PreviewFrameLayout(context, null);

        captionLayout = new FrameLayout(context);

        // Full width, wrapped height and centered, with the caption layout filling it, so captions
        // sit over the centered preview area.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        previewLayout.addView(captionLayout, new FrameLayout.LayoutParams(-1, -1));

        addView(previewLayout, layoutParams);
    }

    /**
     * Checks caption children against a time in seconds: a tagged child leaves edit mode when the
     * time falls outside its timeline, and an untagged child is removed. Example: a caption
     * spanning 2 to 5 s checked at 6 s gets quitEditCaptionMode(false), while at 5 s it stays,
     * because both ends count as inside.
     */
    private void updateCaptions(float timeSec) {

        int childCount = captionLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = captionLayout.getChildAt(i);
            if (view != null) {
                Object tag = view.getTag();
                if (tag != null) {
                    // A non-null tag must be a CaptionObject; any other type throws
                    // ClassCastException here.
                    CaptionObject word = (CaptionObject) tag;
                    if (null == word)
                        continue;
                    if (word.getTimelineStart() > timeSec || timeSec > word.getTimelineEnd()) {
                        //超出字幕时间范围,退出编辑模式
                        (word).quitEditCaptionMode(false);
                    }
                } else {
                    captionLayout.removeView(view);
                }
            }
        }
    }

    protected EnhancePlaybackView getPlaybackView() {
        return playbackView;
    }

    /**
     * The maximum size is applied only when setPreviewAspectRatio has not set a positive one, but
     * the ratio and square flag are always applied, replacing any ratio set earlier.
     */
    void configurePreview(int maxwh, float previewratio, boolean isSquare) {
        if (previewMaxWH <= 0) {  // 已设置的最大尺寸优先
            playbackView.setMaximumWH(maxwh);
        }
        playbackView.setFixedAspectRatio(previewratio);
        playbackView.setCalcSquare(isSquare);
    }

    void setRootVideo(VirtualVideo media) {
        rootVideo = media;
    }

    /**
     * Binds the VirtualVideo that was built into this view; it becomes the root video too.
     */
    void setVirtualVideo(VirtualVideo media) {
        virtualVideo = media;
        setRootVideo(media);
    }

    /**
     * The editor that sources are added to before the view prepares: the playback view.
     */
    MediaEditor getEditor() {
        // A new adapter is created on each call, and each method forwards straight to the playback
        // view, so sources added through it skip the dataSources queue.
        return new MediaEditor() {
            @Override
            public void reset() {
                playbackView.reset();
            }

            @Override
            public boolean addDataSource(M source) {
                return playbackView.addDataSource(source);
            }

            @Override
            public boolean addAudioSource(AudioObject source, boolean single) {
                return playbackView.addAudioSource(source, single);
            }

            @Override
            public boolean setAudioNsLevel(int level) {
                return playbackView.setAudioNsLevel(level);
            }

            @Override
            public int getAudioNsLevel() {
                return playbackView.getAudioNsLevel();
            }

            @Override
            public int registerCustomFilter(ShaderEffect filter) {
                return playbackView.registerCustomFilter(filter);
            }
        };
    }

    protected void addAudioSource(AudioObject audioSource, boolean mix) {
        playbackView.addAudioSource(audioSource, mix);
    }

    /**
     * Only queues the source; the engine sees it once addDataSources runs.
     */
    protected void addDataSource(M mediaObject) {
        dataSources.add(mediaObject);
    }

    /**
     * Codes -2, -4, -7, -9, -10 and -11 pass through with their extra; any other code is sent as
     * -101 with the original code as the extra. Example: what=-5, extra=3 reaches the listener as
     * (-101, -5, msg).
     */
    boolean handlePlayerError(int what, int extra, String msg) {
        if (viewListener != null) {
            int error;
            int errorExtra;
            switch (what) {
                case -2:
                case -4:
                case -9:
                case -7:
                case -10:
                case -11:
                    error = what;
                    errorExtra = extra;
                    break;
                default:
                    error = -101;
                    errorExtra = what;
                    break;
            }
            return viewListener.onPlayerError(error, errorExtra, msg);
        }
        return false;
    }

    protected boolean updatePreparedSource(M oldSource,
                                           M newSource) {
        // The two-argument form always forces the update.
        return playbackView.updatePreparedSource(oldSource, newSource, true);
    }

    protected boolean updatePreparedSource(M oldSource,
                                           M newSource, boolean force) {
        return playbackView.updatePreparedSource(oldSource, newSource, force);
    }

    /**
     * 创建预览编辑对象
     */
    public void build() {
        // The playback view is emptied first so the VirtualVideo builds into a clean engine.
        playbackView.reset();
        getVirtualVideo().build(this);
    }

    /**
     * 清除该VirtualVideoView，清理Native相关数据。
     */
    public void cleanUp() {

        Log.i(TAG, "cleanUp ");
        // Checks the field, not the lazy getter, so cleanUp does not create a VirtualVideo just to
        // release it.
        if (virtualVideo != null)
            getVirtualVideo().release();

        dataSources.clear();
        playbackView.cleanUp();
        viewListener = null;
        rootVideo = null;
    }

    /**
     * 返回当前音频降噪级别
     *
     * @return 音频降噪级别
     */
    public int getAudioNsLevel() {
        return playbackView.getAudioNsLevel();
    }


    /**
     * 返回当前进度
     *
     * @return 进度值,单位：秒s
     */
    public float getCurrentPosition() {
        // The engine reports milliseconds; for example, 1500 becomes 1.5 s.
        return playbackView.getCurrentPosition() / 1000f;
    }


    /**
     * 返回当前视频的总长度
     *
     * @return 秒s
     */
    public float getDuration() {
        return playbackView.getDuration() / 1000f;
    }

    /**
     * 获取预览比例
     */
    public float getPreviewAspectRatio() {
        return previewAspectRatio;
    }

    public int getPreviewMaxWH() {
        // Example: with no maximum set, a screen 1080 pixels wide gives 1080.
        return previewMaxWH > 0 ? previewMaxWH : CoreUtils.getMetrics().widthPixels;
    }

    /**
     * 得到视频高度
     *
     * @return
     */
    public int getVideoHeight() {
        return playbackView.getVideoHeight();
    }

    /**
     * 得到视频宽度
     *
     * @return
     */
    public int getVideoWidth() {
        return playbackView.getVideoWidth();
    }

    /**
     * 获取预览编辑对象
     *
     * @return 预览编辑对象
     */
    public VirtualVideo getVirtualVideo() {
        // Created lazily, so this getter never returns null.
        if (virtualVideo == null)
            virtualVideo = new VirtualVideo();
        return virtualVideo;
    }

    public FrameLayout getWordLayout() {
        return captionLayout;
    }

    /**
     * 是否处于播放状态
     *
     * @return 是/否处于播放状态
     */
    public boolean isPlaying() {
        return playbackView.isPlaying();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        Log.i(TAG, "pause");
        playbackView.pause();
    }


    /**
     * 刷新预览
     */
    public void refresh() {
        playbackView.refresh();
    }


    /**
     * 注册自定义滤镜
     *
     * @param filter 用户的自定义滤镜
     * @return 返回滤镜ID
     * @see {@link #seekTo(float)}
     * @see {@link #refresh()}
     */
    public int registerCustomFilter(VisualCustomFilter filter) {
        // The public filter is converted with getFilterInternl before registering, and the
        // returned id comes from the playback view.
        return playbackView.registerCustomFilter(filter.getFilterInternl());
    }

    /**
     * 还原预览编辑对象到初始状态
     */
    public void reset() {
        // Order: detach the root video, empty the engine, drop queued sources, then reset the
        // VirtualVideo, which the lazy getter creates if none exists.
        this.rootVideo = null;
        playbackView.reset();
        dataSources.clear();
        if (getVirtualVideo() != null) {
            getVirtualVideo().reset();
        }
    }

    /**
     * 在视频指定时间播放,基于缺省SeekMode=SEEK_OPTION_CLOSEST_SYNC
     *
     * @param msec 位置,单位：秒s
     */
    public void seekTo(float msec) {
        seekTo(msec, SEEK_OPTION_CLOSEST_SYNC);
    }

    /**
     * 在视频指定时间播放
     *
     * @param msec     位置,单位：秒s
     * @param seekMode 模式SEEK_OPTION_CLOSEST_SYNC或者SEEK_OPTION_CLOSEST
     */
    public void seekTo(float msec, int seekMode) {
        // Captions are updated for every requested time, but the engine seek runs only for times
        // of 0 or more.
        Log.d(TAG, String.format(Locale.getDefault(), "seekTo:%.4f", msec));
        updateCaptions(msec);
        if (msec >= 0F) {
            // Clamps the mode into 0..1, so 5 becomes 1 and -3 becomes 0.
            seekMode = Math.max(0, Math.min(1, seekMode));
            // Seconds are turned into whole milliseconds by truncation, so 2.3456 s seeks to 2345
            // ms.
            playbackView.seekTo((int) (msec * 1000F), seekMode);
            if (rootVideo != null)
                rootVideo.buildSubtitleGroup();
        }
    }


    /**
     * 缩放模式
     *
     * @param mode 缩放模式
     * @see AspectRatioFitMode
     */
    public void setAspectRatioFitMode(AspectRatioFitMode mode) {
        Log.i(TAG, "AspectRatioFitMode :" + (mode == null ? "null" : mode));
        // IGNORE, KEEP and KEEP_EXPANDING map to layout modes 0, 1 and 2; null leaves the current
        // layout mode unchanged.
        if (mode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            playbackView.setLayoutMode(0);
        } else if (mode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            playbackView.setLayoutMode(1);
        } else if (mode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            playbackView.setLayoutMode(2);
        }
    }

    /**
     * 设置音频降噪级别
     *
     * @param neuralNetworkNS 降噪级别
     * @return 是否能应用成功降噪
     */
    public boolean setAudioNsLevel(int neuralNetworkNS) {
        // The level is also kept on the VirtualVideo when one exists, but the result comes only
        // from the playback view.
        if (virtualVideo != null)
            virtualVideo.setAudioNsLevel(neuralNetworkNS);
        return playbackView.setAudioNsLevel(neuralNetworkNS);
    }

    /**
     * 设置循环播放
     *
     * @param autoRepeat 是否循环播放
     */
    public void setAutoRepeat(boolean autoRepeat) {
        Log.i(TAG, "setAutoRepeat :" + autoRepeat);
        playbackView.setAutoRepeat(autoRepeat);
    }

    /**
     * 设置背景颜色
     *
     * @param color ARGB color
     */
    @Override
    public void setBackgroundColor(int color) {
        // Only the playback view is colored; this container's own background is not changed.
        playbackView.setBackgroundColor(color);
    }

    /**
     * 设置Surface先清除
     *
     * @param clear
     */
    public void setClearFirst(boolean clear) {
        Log.i(TAG, "setClearFirst :" + clear);
        playbackView.setClearFirst(clear);
    }


    /**
     * 已过期，无作用
     *
     * @param filterType 滤镜类型
     */
    @Deprecated
    public void setFilterType(int filterType) {
    }


    /**
     * 设置OnInfoListener
     *
     * @param listener OnInfoListener
     */
    public void setOnInfoListener(final VirtualVideo.OnInfoListener listener) {
        if (listener == null)
            playbackView.setOnInfoListener(null);
        else {
            // The wrapper drops the sender and passes what, extra and info through unchanged.
            playbackView.setOnInfoListener(new EnhanceVideoEditor.InfoListener() {
                @Override
                public boolean onInfo(EnhanceVideoEditor sender, int what, int extra, Object info) {
                    return listener.onInfo(what, extra, info);
                }
            });
        }
    }

    /**
     * 设置VideoViewListener
     *
     * @param viewListener
     */
    public void setOnPlaybackListener(final VideoViewListener viewListener) {
        if (viewListener == null)
            playbackView.setOnPlaybackListener(null);
        else {
            this.viewListener = viewListener;

            playbackView.setOnPlaybackListener(new EnhancePlaybackView.PlaybackListener() {

                @Override
                public void onGetCurrentPosition(EnhancePlaybackView sender, int msec) {
                    // Position reports and caption updates happen only while a listener is stored;
                    // 2500 ms is reported as 2.5 s.
                    if (VirtualVideoView.this.viewListener != null) {
                        float positionSec = msec / 1000f;
                        VirtualVideoView.this.viewListener.onGetCurrentPosition(positionSec);
                        updateCaptions(positionSec);
                    }
                }

                @Override
                public void onPlayerCompletion(EnhancePlaybackView sender) {
                    // The subtitle group is rebuilt before the listener hears of completion.
                    if (VirtualVideoView.this.rootVideo != null)
                        VirtualVideoView.this.rootVideo.buildSubtitleGroup();

                    if (VirtualVideoView.this.viewListener != null)
                        VirtualVideoView.this.viewListener.onPlayerCompletion();
                }

                @Override
                public boolean onPlayerError(EnhancePlaybackView sender, int what, int extra) {
                    // msg is null here, so the listener's three-argument default falls through to
                    // the two-argument form.
                    return VirtualVideoView.this.handlePlayerError(what,
                            extra, null);
                }

                @Override
                public void onPlayerPrepared(EnhancePlaybackView sender) {
                    if (VirtualVideoView.this.previewLayout != null) {
                        // Adding 0.0 forces floating-point division, so 1920 by 1080 gives about
                        // 1.778; a height of 0 gives Infinity or NaN.
                        previewLayout.setAspectRatio(VirtualVideoView.this.playbackView.getVideoWidth()
                                / (VirtualVideoView.this.playbackView.getVideoHeight() + 0.0));
                    }
                    if (VirtualVideoView.this.viewListener != null)
                        VirtualVideoView.this.viewListener.onPlayerPrepared();
                }

            });
        }

    }

    /**
     * 设置预览比例
     *
     * @param ar 预览比例
     */
    public void setPreviewAspectRatio(float ar) {
        // Passing 0 as the maximum also resets previewMaxWH, so getPreviewMaxWH again returns the
        // screen width.
        setPreviewAspectRatio(0, ar);
    }


    /**
     * 设置预览最大尺寸与比例
     *
     * @param maxWH 预览最大边长，<=0 时不设置
     * @param ar    预览比例
     */
    public void setPreviewAspectRatio(int maxWH, float ar) {
        // Stored before the check, so a value of 0 or less clears any maximum kept here while the
        // engine keeps its previous one.
        previewMaxWH = maxWH;
        playbackView.setFixedAspectRatio(ar);
        if (previewMaxWH > 0)
            playbackView.setMaximumWH(maxWH);
        previewAspectRatio = ar;
    }


    /**
     * 设置预览帧率
     *
     * @param frameRate 0[as is] || 0~30[fixed fps]
     */
    public void setPreviewFrameRate(int frameRate) {
        // Clamps to 0..30, so 45 becomes 30 and -1 becomes 0, where 0 keeps the source rate.
        playbackView.setPreviewFrameRate(Math.min(30, Math.max(0, frameRate)));
    }

    /**
     * 设置SW解码的单边大小。注意：仅SW解码有用
     *
     * @param sw 解码时候维持的单边较大的长度
     */

    public void setSWDecoderSize(int sw) {
        playbackView.setSWDecoderSize(sw);
    }

    /**
     * 一些高级用法控制SurfaceView。
     *
     * @param onTop if the surface is on the top of window
     * @param pop   if the surface used by media is in a popup window
     */
    public void setZOrder(boolean onTop, boolean pop) {
        // Both flags are applied in turn through the two setters below.
        setZOrderOnTop(onTop);
        setZOrderMediaOverlay(pop);
    }

    /**
     * 一些高级用法控制SurfaceView。
     *
     * @param pop if the surface used by media is in a popup window
     */
    public void setZOrderMediaOverlay(boolean pop) {
        playbackView.setZOrderMediaOverlay(pop);
    }

    /**
     * 一些高级用法控制SurfaceView。
     *
     * @param top if the surface is on the top of window
     */
    public void setZOrderOnTop(boolean top) {
        playbackView.setZOrderOnTop(top);
    }

    /**
     * 播放
     */

    public void start() {
        Log.i(TAG, "start ");
        playbackView.start();
    }


    /**
     * 停止播放
     */
    public void stop() {
        Log.i(TAG, "stop");
        playbackView.stop();
    }

    /**
     * 添加内部缓存的数据源数据到引擎中
     */
    protected void addDataSources() {
        EnhancePlaybackView enhancePlaybackView = playbackView;
        // Locks the playback view so the queued sources go in as one batch with respect to other
        // code that holds the same lock.
        synchronized (playbackView) {
            for (M dataSource : dataSources) {
                playbackView.addDataSource(dataSource);
            }
        }
    }

    /**
     * VirtualVideoView监听类
     */
    public static abstract class VideoViewListener {

        /**
         * 获取当前播放位置
         *
         * @param span 当前播放位置,单位：秒s
         */
        public abstract void onGetCurrentPosition(float span);

        /**
         * Called when the end of a media source has been reached during
         * playback.
         */
        public abstract void onPlayerCompletion();

        /**
         * Called to indicate an error.
         *
         * @param what  the type of error that has occurred
         * @param extra an extra code, specific to the error
         * @return True if the method handled the error, false if it didn't.
         */
        public boolean onPlayerError(int what, int extra) {
            // The default reports the error as unhandled.
            return false;
        }

        /**
         * Called to indicate an error.
         *
         * @param what  the type of error that has occurred
         * @param extra an extra code, specific to the error
         * @param msg   msg is the detailed message error
         * @return True if the method handled the error, false if it didn't.
         */
        public boolean onPlayerError(int what, int extra, String msg) {
            // The default drops msg and defers to the two-argument form, so overriding either one
            // is enough.
            return onPlayerError(what, extra);
        }

        /**
         * Called when the player's media source is prepared.
         */
        public abstract void onPlayerPrepared();

    }

}
