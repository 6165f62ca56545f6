/*
 * Plays a list of media sources on a GL surface through an EnhanceVideoEditor, building that
 * editor lazily once the surface exists, sources have been added and no release is running.
 * Callers add sources and then call start, pause or seekTo. If the editor is not yet prepared,
 * these calls trigger prepareEditor and are remembered in flags (startRequested, pauseRequested,
 * pending seek) that onPrepared replays. Editor callbacks reach the view through listener fields,
 * and the view forwards progress, completion, errors and preparation to one PlaybackListener.
 * Progress is polled by a self-reposting runnable on the view's message queue, and audio focus
 * calls happen only when requestAudioFocus is enabled.
 */
package com.rd.xpk.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.ShaderEffect;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.editor.utils.EditorUtils;
import com.rd.xpk.editor.utils.LibraryUtils;
import com.rd.xpk.view.GL2ViewBase;

import java.util.ArrayList;

public class EnhancePlaybackView extends GL2ViewBase implements IVideoEditor {
    public static final int INFO_WHAT_PLAYBACK_PREPARING = 2;
    private EnhanceVideoEditor editor;
    private SurfaceRenderer renderer;
    private int progressDelay = 16;
    private boolean autoRepeat;
    private EnhanceVideoEditor.InfoListener infoListener;
    /**
     * editorBuilt is true from startPrepare until onPrepared or an error, and blocks a second
     * build. prepared becomes true only in onPrepared. resetting is true while releasePlayer runs,
     * so prepareEditor refuses to build. startRequested and pauseRequested record calls made
     * before preparation.
     */
    private boolean requestAudioFocus, surfaceReady, editorBuilt, resetting, prepared, startRequested, pauseRequested;
    private EnhanceVideoEditor.PreparedListener preparedListener = new EnhanceVideoEditor.PreparedListener() {
        @Override
        public void onPrepared(EnhanceVideoEditor editor) {
            EnhancePlaybackView.this.onPrepared(editor);
        }
    };
    private EnhanceVideoEditor.DataSourceList dataSources;
    /**
     * A value of 0 is passed to startPrepare unchanged when no ratio has been set.
     */
    private float fixedAspectRatio = 0;
    /**
     * -1 means no seek is waiting. seekTo on an unprepared view stores the seconds here and the
     * frames in pendingSeekTime.
     */
    private int pendingSeekPosition = -1;
    private EnhanceVideoEditor.CompletionListener completionListener = new EnhanceVideoEditor.CompletionListener() {
        @Override
        public void onCompletion(EnhanceVideoEditor editor) {
            EnhancePlaybackView.this.onCompletion(editor);
        }
    };
    /**
     * Reports the position once and reposts itself every progressDelay ms (16 by default) while
     * the editor plays. The chain ends when playback stops or when no listener is set.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (m_listener != null) {
                m_listener.onGetCurrentPosition(EnhancePlaybackView.this, getCurrentPosition());
                if (isPlaying())
                    postDelayed(this, progressDelay);
            }
        }
    };
    protected PlaybackListener m_listener;
    protected int m_nVideoWidth, m_nVideoHeight;
    protected boolean m_bGotError;
    private EnhanceVideoEditor.VideoSizeListener videoSizeListener = new EnhanceVideoEditor.VideoSizeListener() {
        @Override
        public void onVideoSizeChanged(EnhanceVideoEditor editor, int width, int height) {
            m_nVideoWidth = width;
            m_nVideoHeight = height;
            // For a 1280x720 video the zoom becomes 1280/720, about 1.78.
            if (renderer != null)
                renderer.setZoom((float) m_nVideoWidth / (float) m_nVideoHeight);
        }
    };
    /**
     * audioNsLevel is limited to 0..3 by setAudioNsLevel while unprepared. A previewFrameRate of 0
     * or below selects defaultPreviewFrameRate at build time. maximumWH reaches the editor only
     * when it is built.
     */
    private int audioNsLevel, previewFrameRate = 0, maximumWH = 640;
    private boolean calcSquare = true;
    private ArrayList<AudioObject> audioSources = new ArrayList<>();
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Outcomes: a transient loss pauses only if playing, a gain starts playback, and a
            // permanent loss pauses if playing and abandons focus. A change value of 0 while
            // playing falls through to pause, and any other value is ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (!isPlaying())
                    return;
            } else {
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    start();
                    return;
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (isPlaying())
                        pause();
                    abandonAudioFocus();
                    return;
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && !isPlaying())
                    return;
                else if (focusChange != 0 || !isPlaying())
                    return;
            }
            pause();
        }
    };
    private AudioManager audioManager;
    private EnhanceVideoEditor.ErrorListener errorListener = new EnhanceVideoEditor.ErrorListener() {
        @Override
        public boolean onError(EnhanceVideoEditor editor, int what, int extra) {
            // Clearing editorBuilt lets a later prepareEditor build a new editor. m_bGotError
            // makes onCompletion skip its final position report.
            editorBuilt = false;
            m_bGotError = true;
            removeCallbacks(progressRunnable);
            return m_listener != null ? m_listener.onPlayerError(EnhancePlaybackView.this, what, extra) : false;
        }
    };
    /**
     * swDecoderSize defaults to 409600 (100 * 4096). Like the other settings, it reaches the
     * editor only through startPrepare.
     */
    private int pendingSeekTime = 0, swDecoderSize = 100 * 4096;

    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On Marshmallow and later the typed getSystemService overload is used; both branches
        // obtain the AudioManager.
        audioManager = (AudioManager) (EditorUtils.hasMarshmallow() ? context.getSystemService(AudioManager.class) : context.getSystemService(Context.AUDIO_SERVICE));
    }

    private void abandonAudioFocus() {
        // Mirrors gainAudioFocus: with requestAudioFocus off, no focus call is made in either
        // direction.
        if (requestAudioFocus)
            audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Playback flags handed to the engine at prepare; the view asks for none.
     */
    static int getPlaybackFlags() {
        return 0;
    }

    static int defaultPreviewFrameRate() {
        // Used when previewFrameRate is not positive: 30 fps on KitKat and later, 20 before.
        return EditorUtils.hasKITKAT() ? 30 : 20;
    }

    private void setVolumeStream(int streamType) {
        // Volume keys can only be routed through an Activity; other contexts are left alone.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setVolumeControlStream(streamType);
        }
    }

    private void startPlayback(boolean play) {
        try {
            // Without a prepared editor, the start is recorded and a build is attempted.
            // onPrepared later sees startRequested and calls start again.
            if (!prepared || editor == null) {
                startRequested = true;
                prepareEditor();
                return;
            }
            // start always passes false, so this block runs on every start. It claims focus, keeps
            // the screen on, restarts progress polling (removing first avoids two runnable chains)
            // and routes volume keys to music.
            if (!play) {
                gainAudioFocus();
                setKeepScreenOn(true);
                removeCallbacks(progressRunnable);
                postDelayed(progressRunnable, progressDelay);
                setVolumeStream(AudioManager.STREAM_MUSIC);
            }
            if (!isPlaying())
                editor.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * playerOnly also drops the progress runnable and both listeners. reset clears the queued
     * start, pause and seek so that a later build does not replay them.
     */
    private void releasePlayer(boolean playerOnly, boolean reset) {
        synchronized (this) {
            resetting = true;
            m_bGotError = false;
            if (reset) {
                pauseRequested = startRequested = false;
                pendingSeekPosition = -1;
            }
            // The editor is stopped only if playing, then reset and released, so prepared and
            // editorBuilt drop back to false.
            boolean wasEditor = editor != null;
            if (wasEditor) {
                if (editor.isPlaying())
                    editor.stop();
                editor.reset();
                editor.release();
                editor = null;
                removeCallbacks(progressRunnable);
                prepared = editorBuilt = false;
            }
            // Only cleanUp passes true. After it the view reports no progress, info or playback
            // events until listeners are set again.
            if (playerOnly) {
                progressRunnable = null;
                m_listener = null;
                infoListener = null;
            }
            // audioNsLevel is zeroed here, so prepareEditor saves and restores the level around
            // its own call.
            audioNsLevel = 0;
            setKeepScreenOn(false);
            resetting = false;
            abandonAudioFocus();
        }
        // A GC is requested after the lock is left, to reclaim the released editor's memory
        // sooner.
        System.gc();
    }

    /**
     * Returns false without building when the surface is missing, a build is already pending, a
     * release is running or no source list exists. Nested locking on the same object is reentrant
     * in Java.
     */
    private boolean prepareEditor() {
        synchronized (this) {
            synchronized (this) {
                if (!surfaceReady || editorBuilt || resetting || dataSources == null) {
                    return false;
                }
                if (dataSources.size() > 0) {
                    if (infoListener != null) {
                        // Tells the info listener that preparation is starting; the editor
                        // argument is null because the new editor does not exist yet.
                        infoListener.onInfo(null, INFO_WHAT_PLAYBACK_PREPARING, 0, null);
                    }
                    int nsLevel = audioNsLevel;
                    // Drops any old editor before creating the new one.
                    releasePlayer(false, false);
                    audioNsLevel = nsLevel;
                    editor = new EnhanceVideoEditor(getContext());
                    editor.setOnPreparedListener(preparedListener);
                    editor.setOnVideoSizeChangedListener(videoSizeListener);
                    editor.setOnCompletionListener(completionListener);
                    editor.setOnErrorListener(errorListener);
                    editor.setOnInfoListener(infoListener);
                    // Sources are sorted before being fed to the editor. Entries in audioSources
                    // are appended after the sorted list.
                    EnhanceVideoEditor.sortDataSources(dataSources);
                    for (int i = 0; i < dataSources.size(); ++i)
                        editor.addDataSource(dataSources.get(i));
                    for (AudioObject ao : audioSources)
                        editor.addDataSource(ao);
                    editor.setDisplay(renderer);
                    editor.setMaximumWH(maximumWH);
                    editor.setAudioNsLevel(audioNsLevel);
                    // Preparation completes through preparedListener. Until then, editorBuilt
                    // guards against a second build and prepared stays false.
                    editor.startPrepare(autoRepeat, fixedAspectRatio, previewFrameRate <= 0 ? defaultPreviewFrameRate() : previewFrameRate, swDecoderSize, false, isCalcSquare());
                    editorBuilt = true;
                    prepared = false;
                    return true;
                } else {
                    // An empty list is treated as an error: polling stops and the listener gets
                    // error code -275. Without a listener the result is false.
                    editorBuilt = false;
                    m_bGotError = true;
                    removeCallbacks(progressRunnable);
                    return m_listener != null ? m_listener.onPlayerError(this, -275, 0) : false;
                }
            }
        }
    }

    private boolean gainAudioFocus() {
        // Returns false when the feature is off, and true only when the system grants focus.
        return !requestAudioFocus ? false : audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void release(boolean player) {
        releasePlayer(player, true);
    }

    @Override
    public void init(boolean translucent, int red, int green) {
        // The native library must be loaded first. init must also run before the surface is
        // created, because prepareEditor hands the renderer to the editor.
        if (!LibraryUtils.isLibraryLoaded()) {
            throw new IllegalStateException("RdVECore not initialized!");
        }
        setEGLContextVersion(3);
        initGL(translucent, red, green);
        renderer = new SurfaceRenderer(this);
        setRenderer(renderer);
    }

    @Override
    public synchronized boolean addAudioSource(AudioObject source, boolean clearFirst) {
        // clearFirst removes every AudioObject from the pending source list as well as from
        // audioSources. The call reaches a live editor only if one exists; otherwise the result is
        // false and the source waits for the next build.
        if (clearFirst) {
            if (dataSources != null) {
                ArrayList<M> removeMOs = new ArrayList<>();
                for (M mo : dataSources) {
                    if (mo instanceof AudioObject)
                        removeMOs.add(mo);
                }
                for (M mo : removeMOs)
                    dataSources.remove(mo);
            }
            audioSources.clear();
        }
        if (source != null)
            audioSources.add(source);
        return editor != null ? editor.addAudioSource(source, clearFirst) : false;
    }

    @Override
    public synchronized boolean addDataSource(M source) {
        // Sources are accepted only before preparation, and the list is created on first use. Null
        // or post-prepare additions return false.
        return !prepared && source != null ? (dataSources == null ? dataSources = new EnhanceVideoEditor.DataSourceList() : dataSources).add(source) : false;
    }

    public void cleanUp() {
        // Stops playback, clears sources, releases the renderer and finally drops the editor
        // together with the listeners.
        stop();
        reset();
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        release(true);
    }

    @Override
    public int getAudioNsLevel() {
        // Before preparation, returns the level stored by setAudioNsLevel.
        return prepared && editor != null ? editor.getAudioNsLevel() : audioNsLevel;
    }

    public boolean getAutoRepeat() {
        return autoRepeat;
    }

    public int getCurrentPosition() {
        // Returns 0 until onPrepared has run.
        return prepared && editor != null ? editor.getCurrentPostion() : 0;
    }

    public int getDuration() {
        return editor != null ? editor.getDuration() : 0;
    }

    public int getGetProgressDelayTime() {
        return progressDelay;
    }

    public int getPreviewFrameRate() {
        return previewFrameRate;
    }

    public int getSWDecoderSize() {
        return swDecoderSize;
    }

    public boolean getSnapshot(int timeMs, Bitmap outBmp) {
        return editor != null ? editor.getSnapshot(timeMs, outBmp) : false;
    }

    public EnhanceVideoEditor getVideoEditor() {
        return editor;
    }

    public int getVideoHeight() {
        return m_nVideoHeight;
    }

    public int getVideoWidth() {
        return m_nVideoWidth;
    }

    public boolean isCalcSquare() {
        return calcSquare;
    }

    public boolean isClearFirst() {
        // Maps to the renderer's keep-aspect setting, and is false when init has not created a
        // renderer.
        return renderer != null ? renderer.isKeepAspect() : false;
    }

    public boolean isPlaying() {
        return editor != null ? editor.isPlaying() : false;
    }

    public boolean isRequestAudioFocus() {
        return requestAudioFocus;
    }

    public int m7getMaximum() {
        return maximumWH;
    }

    public void onCompletion(EnhanceVideoEditor editor) {
        // Unless an error occurred, the listener first gets the duration as the final position,
        // then the completion event.
        if (m_listener != null) {
            if (!m_bGotError)
                m_listener.onGetCurrentPosition(this, getDuration());
            m_listener.onPlayerCompletion(this);
        }
        removeCallbacks(progressRunnable);
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    public void onPause() {
    }

    public void onPrepared(EnhanceVideoEditor editor) {
        synchronized (this) {
            // Clearing editorBuilt ends the pending-build state, and prepared lets the following
            // seekTo, start and pause reach the editor directly.
            prepared = true;
            editorBuilt = false;
            // A queued seek wins. Without one, and with no start or pause queued, the view seeks
            // to the beginning.
            if (pendingSeekPosition >= 0) {
                seekTo(pendingSeekPosition, pendingSeekTime);
                pendingSeekPosition = -1;
            } else if (!pauseRequested && !startRequested)
                seekTo(0, 0);
            // The flag is cleared before start so that start's own path does not see a stale
            // request.
            if (startRequested) {
                startRequested = false;
                start();
            }
            if (pauseRequested)
                pause();
            if (m_listener != null)
                m_listener.onPlayerPrepared(this);
        }
    }

    public void onResume() {
    }

    public void pause() {
        boolean req = true;
        // Before preparation, a build is attempted and pauseRequested is set to true so onPrepared
        // pauses. After pausing a live editor, the flag is cleared.
        if (!prepared) {
            prepareEditor();
        } else if (editor == null)
            return;
        else {
            editor.pause();
            removeCallbacks(progressRunnable);
            setKeepScreenOn(req = false);
        }
        pauseRequested = req;
    }

    public boolean refresh() {
        return prepared && editor != null ? editor.refresh() : false;
    }

    @Override
    public int registerCustomFilter(ShaderEffect customFilter) {
        // -4 is returned when no prepared editor exists.
        return prepared && editor != null ? editor.registerCustomFilter(customFilter) : -4;
    }

    @Override
    public void reset() {
        if (dataSources != null) {
            dataSources.resetSortWeight();
            dataSources.clear();
            dataSources = null;
        }
        audioSources.clear();
        removeCallbacks(progressRunnable);
        release(false);
    }

    public void seekTo(int seconds, int frames) {
        // Before preparation, the position is stored for onPrepared. For example, seekTo(3, 10)
        // stores 3 and 10, and onPrepared then calls seekTo(3, 10) on the ready editor.
        if (!prepared) {
            prepareEditor();
            pendingSeekPosition = seconds;
            pendingSeekTime = frames;
        } else if (editor != null)
            editor.seekTo(seconds, frames);
    }

    @Override
    public boolean setAudioNsLevel(int level) {
        // When prepared, the editor decides. Otherwise, 2 is stored and returns true, while 5 or
        // -1 returns false.
        if (prepared && editor != null)
            return editor.setAudioNsLevel(level);
        else if (level >= 0 && level <= 3)
            return (audioNsLevel = level) == level;
        return false;
    }

    public void setAutoRepeat(boolean autoRepeat) {
        // The field is always updated; the editor also gets the new value when it is prepared.
        if (prepared && editor != null)
            editor.setAutoRepeat(this.autoRepeat = autoRepeat);
        else
            this.autoRepeat = autoRepeat;
    }

    @Override
    public void setBackground(Drawable d) {
    }

    @Override
    public void setBackgroundColor(int color) {
        if (renderer != null)
            renderer.setClearColor(color);
    }

    public void setCalcSquare(boolean calcSquare) {
        this.calcSquare = calcSquare;
    }

    public void setClearFirst(boolean clearFirst) {
        if (renderer != null)
            renderer.setKeepAspect(clearFirst);
    }

    @Deprecated
    public boolean setFilterType(int filterType) {
        return editor != null ? editor.setFilterType(filterType) : false;
    }

    public void setFixedAspectRatio(float widthOverHeight) {
        fixedAspectRatio = widthOverHeight;
    }

    public EnhancePlaybackView setGetProgressDelayTime(int msDelay) {
        progressDelay = msDelay;
        return this;
    }

    public void setLayoutMode(int mode) {
        if (renderer != null)
            renderer.setScaleMode(mode);
    }

    public void setMaximumWH(int maximumWH) {
        this.maximumWH = maximumWH;
    }

    public void setOnInfoListener(EnhanceVideoEditor.InfoListener l) {
        infoListener = l;
    }

    public void setOnPlaybackListener(PlaybackListener listener) {
        m_listener = listener;
    }

    public EnhancePlaybackView setPreviewFrameRate(int fps) {
        previewFrameRate = fps;
        return this;
    }

    public void setRequestAudioFocus(boolean enable) {
        requestAudioFocus = enable;
    }

    public void setSWDecoderSize(int size) {
        swDecoderSize = size;
    }

    public void start() {
        startPlayback(false);
    }

    public void stop() {
        // The editor is not released, so a later start plays it again.
        if (prepared && editor != null) {
            editor.stop();
        }
        removeCallbacks(progressRunnable);
        setKeepScreenOn(false);
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // A surface is required for building, so sources added earlier are turned into an editor
        // here.
        surfaceReady = true;
        prepareEditor();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The editor is released but the sources and listeners are kept, so the next
        // surfaceCreated rebuilds playback.
        surfaceReady = false;
        release(false);
        super.surfaceDestroyed(holder);
    }

    public boolean updatePreparedSource(M oldMO, M newMO, boolean keepPosition) {
        // Works only on a prepared editor and returns false otherwise.
        if (prepared && editor != null) {
            boolean ret = false;
            // A new visual source inside a parent group, or a null new source, skips the list
            // insertion below.
            boolean useExisting = newMO != null && ((newMO instanceof VisualM && ((VisualM) newMO).getParentGroup() != null));
            if (!useExisting && newMO != null) {
                // The new source is appended to the list before the editor is updated.
                dataSources.add(newMO);
                if (oldMO == null) {
                    // Without an old source, the list entry with the new source's id is used as
                    // the one to replace.
                    M mo = dataSources.getById(newMO.getId());
                    if (!useExisting || oldMO == null || newMO.getId() != oldMO.getId())
                        oldMO = mo;
                    // useExisting now records whether playback was running, so the editor can be
                    // paused around the update and restarted afterwards.
                    useExisting = editor.isPlaying();
                    if (useExisting) {
                        try {
                            editor.pause();
                        } catch (Throwable ex) {
                            if (oldMO != null) {
                                if (newMO != null) {
                                    if (oldMO.getId() != newMO.getId())
                                        dataSources.remove(oldMO);
                                }
                            }
                            if (useExisting)
                                editor.start();
                        }
                    }
                    // The old entry is removed from the list only when its id differs from the new
                    // source's, so an update in place keeps a single entry.
                    ret = editor.updateDataSource(oldMO, newMO, keepPosition);
                    if (oldMO != null) {
                        if (newMO != null) {
                            if (oldMO.getId() != newMO.getId())
                                dataSources.remove(oldMO);
                        }
                    }
                    if (useExisting)
                        editor.start();
                    return ret;
                }
            }
            editor.isPlaying();
            // Path for grouped or null new sources, or when an old source was given. The old entry
            // is removed whenever it is a different object from the new one.
            ret = editor.updateDataSource(oldMO, newMO, keepPosition);
            if (oldMO != newMO)
                dataSources.remove(oldMO);
            return ret;
        }
        return false;
    }

    public boolean updatePreparedSource(M newMO, boolean keepPosition) {
        // Lets the list lookup in the three-argument form pick the entry to replace.
        return updatePreparedSource(null, newMO, keepPosition);
    }

    public interface PlaybackListener {
        void onGetCurrentPosition(EnhancePlaybackView view, int currentPosition);

        void onPlayerCompletion(EnhancePlaybackView view);

        boolean onPlayerError(EnhancePlaybackView view, int what, int extra);

        void onPlayerPrepared(EnhancePlaybackView view);
    }
}
