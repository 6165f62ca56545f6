/*
 * Hosts one editor part over a live preview and answers that part's calls as its
 * VideoEditorHandler. onCreate turns each media path into a one-media scene, inflates the split
 * panel layout as its screen and adds a VirtualVideoView to the preview area. The player's
 * position, completion and prepared events are forwarded to every registered PlaybackListener,
 * with seconds converted to milliseconds. rebuild() makes a new VirtualVideo from the scenes, the
 * applied effects and the voice-overs in EditData, then builds it into the player; the effect and
 * reload calls all go through it. Tests read the package-private fields after driving the part.
 */
package com.rd.veuisdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.fragment.AudioFragment;
import com.rd.veuisdk.fragment.EffectFragment;
import com.rd.veuisdk.fragment.ListSelectFragment;
import com.rd.veuisdk.fragment.PartEditFragment;
import com.rd.veuisdk.fragment.SpecialFragment;
import com.rd.veuisdk.manager.UIConfiguration;
import com.rd.veuisdk.model.AudioInfo;

import java.util.ArrayList;

import status.deovi.statusvideo.maker.R;

/**
 * An example host of the SDK's editor parts (test scope): a preview of the caller's media (a
 * VirtualVideo of one scene per path in EXTRA_MEDIA, played by a VirtualVideoView) and the part
 * named by EXTRA_PART under it: "audio", "effect", "special", "part", "list" or "split". The
 * SDK's resource addresses are set to EXTRA_SERVER. The SDK must have been initialised
 * (SdkEntry.initialize) before it starts.
 */
public class ExampleEditorHost extends FragmentActivity implements VideoEditorHandler, EffectFragment.EffectCallback {
    public static final String EXTRA_MEDIA = "media", EXTRA_PART = "part", EXTRA_SERVER = "server";

    /**
     * Filled by addPlaybackListener. Each event loops over a copy, so a listener may add or remove
     * listeners while it is being called.
     */
    private final ArrayList<PlaybackListener> listeners = new ArrayList<>();
    /**
     * The same list object is handed to PartEditFragment, so its reordering shows here and in the
     * next rebuild.
     */
    final ArrayList<Scene> scenes = new ArrayList<>();
    /**
     * The list getEffects hands out. The host never replaces it, while applied can point to
     * another list after applyEffects.
     */
    private final ArrayList<EffectInfo> effects = new ArrayList<>();
    /**
     * The effects the preview shows; null while none are to show.
     */
    private ArrayList<EffectInfo> applied = effects;
    private VirtualVideoView player;
    private VirtualVideo video;
    /**
     * Set by the player's prepared event and cleared by every rebuild; getDuration trusts the
     * player only while it is set.
     */
    private boolean prepared;
    Fragment fragment;
    /**
     * Set only for the split part; null for every other part.
     */
    SplitHandler split;
    /**
     * What SpecialFragment's StateListener heard, in order.
     */
    final ArrayList<Boolean> states = new ArrayList<>();
    /**
     * The split panel's answer: the trimmed pieces once the user confirmed.
     */
    final ArrayList<MediaObject> splitPieces = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The effect and special parts fetch effects.json and specials.json under this address.
        String server = getIntent().getStringExtra(EXTRA_SERVER);
        UIConfiguration config = new UIConfiguration.Builder().setEffectUrl(server + "/effects.json")
                .setSpecialEffectsUrl(server + "/specials.json").get();
        // The configuration is passed to the SDK before any part is created, so the parts find the
        // addresses when they load.
        SdkEntry.getSdkService().initConfiguration(null, config);
        // Makes one scene per path, each holding a single MediaObject. Without the EXTRA_MEDIA
        // extra this list is null and the loop throws.
        for (String path : getIntent().getStringArrayListExtra(EXTRA_MEDIA)) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(new MediaObject(this, path));
            scenes.add(scene);
        }

        // The split panel layout serves as the screen for every part; its split controls are
        // hidden unless the part is "split".
        View root = getLayoutInflater().inflate(R.layout.split_panel, null);
        setContentView(root);
        ViewGroup preview = root.findViewById(R.id.rlPreviewLayout);
        player = new VirtualVideoView(this, null);
        // -1 is MATCH_PARENT, for both width and height.
        preview.addView(player, -1, -1);
        player.setOnPlaybackListener(new VirtualVideoView.VideoViewListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                // The position arrives in seconds, so 1.5 s becomes 1500 ms; it is passed on
                // together with the duration in ms.
                for (PlaybackListener l : new ArrayList<>(listeners))
                    l.onProgress(Math.round(position * 1000), getDuration());
            }

            @Override
            public void onPlayerCompletion() {
                for (PlaybackListener l : new ArrayList<>(listeners)) l.onCompleted();
            }

            @Override
            public void onPlayerPrepared() {
                prepared = true;
                for (PlaybackListener l : new ArrayList<>(listeners)) l.onPrepared();
            }
        });
        // The fragment needs a container with an id, which generateViewId provides. The container
        // spans the width (-1) and wraps its height (-2).
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        ((ViewGroup) root.findViewById(R.id.the_priview_layout_content)).addView(container, -1, -2);

        String part = getIntent().getStringExtra(EXTRA_PART);
        if ("split".equals(part)) {
            // SplitHandler works on the first scene only. Its scroll and touch callbacks pause and
            // seek the host's player, and confirming copies the pieces into splitPieces.
            split = new SplitHandler(this, root, new SplitHandler.SplitCallback() {
                public void onSplit(ArrayList<MediaObject> mediaObjects, int dragTime) { }
                public void onScrollProgress(int dragTime) { seekTo(dragTime); }
                public void onScrollBegin(int dragtime) { pause(); }
                public void onScrollEnd(int dragtime) { seekTo(dragtime); }
                public void onSure(ArrayList<MediaObject> mediaObjects) { splitPieces.addAll(mediaObjects); }
                public void onCancel() { }
                public void onTouchDown() { pause(); }
            });
            split.setScene(scenes.get(0));
        } else {
            root.findViewById(R.id.split_layout).setVisibility(View.GONE);
        }
        if ("audio".equals(part)) {
            AudioFragment audio = new AudioFragment();
            // Inflated against preview for its layout params but attached by hand, then handed to
            // the fragment as its volume control.
            LinearLayout volume = (LinearLayout) getLayoutInflater().inflate(R.layout.audio_volume_layout, preview, false);
            preview.addView(volume);
            audio.setVolumeLayout(volume);
            fragment = audio;
        } else if ("effect".equals(part)) {
            fragment = EffectFragment.newInstance(config.effectUrl);
        } else if ("special".equals(part)) {
            // Stickers are drawn on a layer laid over the preview. The listener records each
            // editing state and closes the host on exit.
            SpecialFragment special = SpecialFragment.newInstance(null);
            FrameLayout stickers = new FrameLayout(this);
            preview.addView(stickers, -1, -1);
            special.setContainer(stickers, new SpecialFragment.StateListener() {
                public void onExit() { finish(); }
                public void onStateChanged(boolean isEditing) { states.add(isEditing); }
            });
            fragment = special;
        } else if ("part".equals(part)) {
            // Given the config, the host's own scenes list and the root view before it is added,
            // so its views bind to the shared layout.
            PartEditFragment edit = new PartEditFragment();
            edit.setConfig(config);
            edit.setScenes(scenes);
            edit.bindViews(root);
            fragment = edit;
        } else if ("list".equals(part)) {
            fragment = ListSelectFragment.newInstance();
        }
        // The video is built before the fragment is added, so getVideo and getDuration have
        // something to return when the part starts. commitNow adds the fragment at once, so its
        // views exist when onCreate returns.
        rebuild();
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before the activity tears down.
        player.cleanUp();
        super.onDestroy();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void seekTo(int ms) {
        // The handler interface uses ms and the player uses seconds, so seekTo(2500) seeks to 2.5
        // s.
        player.seekTo(ms / 1000f);
    }

    @Override
    public int getCurrentPosition() {
        return Math.round(player.getCurrentPosition() * 1000);
    }

    @Override
    public int getDuration() {
        // Until the player reports prepared, the duration comes from the VirtualVideo itself. Both
        // sources are in seconds, so 10.0 becomes 10000.
        return Math.round((prepared ? player.getDuration() : video.getDuration()) * 1000);
    }

    @Override
    public void setAutoRepeat(boolean autoRepeat) {
        player.setAutoRepeat(autoRepeat);
    }

    @Override
    public void addPlaybackListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePlaybackListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    @Override
    public VirtualVideoView getPlayer() {
        // The same object as getPreviewView; getVirtualVideo and getVideo likewise return the same
        // video.
        return player;
    }

    @Override
    public VirtualVideo getVirtualVideo() {
        return video;
    }

    @Override
    public void refresh() {
        player.refresh();
    }

    /**
     * The caller's scenes with the painted effects and the kept voice-overs.
     */
    @Override
    public void rebuild() {
        // A new VirtualVideo is made each time, and prepared stays false until the player reports
        // on this one.
        prepared = false;
        video = new VirtualVideo();
        for (Scene scene : scenes) video.addScene(scene);
        // applied is null after applyEffects(null), which leaves the preview without effects.
        if (applied != null) for (EffectInfo effect : applied) video.addEffect(effect);
        // Voice-overs kept in EditData's static store are added as music, so recordings made by
        // AudioFragment are heard after the next build.
        for (AudioInfo audio : EditData.getInstance().getAudios()) video.addMusic(audio.createMusic());
        video.build(player);
    }

    @Override
    public void reload(boolean fromStart) {
        rebuild();
        // Without fromStart, no seek is made here.
        if (fromStart) seekTo(0);
    }

    @Override
    public VirtualVideoView getPreviewView() {
        return player;
    }

    @Override
    public VirtualVideo getVideo() {
        return video;
    }

    @Override
    public ArrayList<EffectInfo> getEffects() {
        return effects;
    }

    @Override
    public void applyEffects(ArrayList<EffectInfo> list) {
        // Keeps the playhead where it was: the position is read before the rebuild and sought back
        // to after it.
        applyEffects(list, getCurrentPosition());
    }

    @Override
    public void applyEffects(ArrayList<EffectInfo> list, int seekTime) {
        // The given list is kept as it is, not copied into effects.
        applied = list;
        rebuild();
        seekTo(seekTime);
    }

    @Override
    public boolean canEditEffects() {
        return true;
    }

    @Override
    public void commitEffects(ArrayList<EffectInfo> list) {
        // Committing effects does the same as applying them here.
        applyEffects(list);
    }

    @Override
    public MediaObject getMediaObject() {
        // Returns the first media of the first scene, so EXTRA_MEDIA must hold at least one path.
        return scenes.get(0).getAllMedia().get(0);
    }

    @Override
    public void onBack() {
        finish();
    }
}
