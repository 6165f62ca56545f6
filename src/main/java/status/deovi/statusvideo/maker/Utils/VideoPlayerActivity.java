/*
 * Plays one stored video with a tap-to-toggle play/pause icon, a seek bar in milliseconds and
 * elapsed and total time labels, and lets the user share the file to chosen apps or a system
 * chooser. onCreate takes the path from the launch intent or from the shared
 * VideoStore.currentVideo, logs its metadata, binds the player and controls, and shows a loading
 * dialog that the player listener dismisses once the video is prepared or fails. Player position
 * ticks flow into the seek bar and labels, while user drags flow back to the player as seconds.
 * onPause and onResume save and restore the position and play state, and a native ad and an
 * optional rating dialog load alongside.
 */
package status.deovi.statusvideo.maker.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.exception.InvalidStateException;
import com.rd.veuisdk.VideoView;
import com.rd.veuisdk.manager.VideoMetadataRetriever;

import java.io.File;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import status.deovi.statusvideo.maker.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import unnamed.RateDialog;
import unnamed.VideoStore;
import unnamed.PrefsHelper;

public class VideoPlayerActivity extends Activity {
    private FrameLayout parentGroup;
    private ImageView playStateIcon;
    private LinearLayout whatsappButton,instagramButton,facebookButton,moreButton;
    private PrefsHelper preferenceHelper;
    private VideoView videoView;
    private SeekBar seekBar;
    private TextView positionText, durationText;
    private String logTag = "VideoPlayerActivity";
    /**
     * Playback position in seconds, captured in onPause and passed to seekTo in onResume; it
     * starts at -1 until the first pause.
     */
    private float savedPosition = -1;
    /**
     * Starts true, so the first onResume after onCreate begins playback instead of showing the
     * paused icon.
     */
    private boolean wasPlaying = true;
    private ProgressDialog loadingDialog;
    /**
     * Metadata value read in onCreate and compared with "yes" when the player is prepared, to
     * decide whether to overlay the notice text.
     */
    private String antiChangeFlag;

    /**
     * Bridges the seek bar, which counts milliseconds, and the player, which takes seconds.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Remembers whether the video was playing when the drag began, so releasing the thumb
        // resumes only a video the drag itself paused.
        private boolean wasPlayingOnTouch;

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // The flag is true only for user drags, so progress set from onGetCurrentPosition does
            // not seek the player back to where it already is; for example, a drag to 1500 seeks
            // to 1.5 seconds.
            if (b) {
                positionText.setText(formatTime(i));
                videoView.seekTo(i / 1000f);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            wasPlayingOnTouch = videoView.isPlaying();
            if (wasPlayingOnTouch) {
                pausePlayback();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (wasPlayingOnTouch) {
                startPlayback();
            }
        }
    };
    private VideoView.PlayerListener playerListener = new VideoView.PlayerListener() {
        @Override
        public void onPlayerCompletion(VideoView videoView) {
            onPlaybackComplete();
        }

        @Override
        public boolean onPlayerError(VideoView videoView, int i, int i1) {
            // Dismisses the loading dialog so the error toast is not left behind a blocking
            // spinner.
            loadingDialog.dismiss();
            Toast.makeText(VideoPlayerActivity.this, getString(android.R.string.VideoView_error_text_unknown), Toast.LENGTH_SHORT).show();
            // Returning false leaves the error unhandled by this listener.
            return false;
        }

        @Override
        public void onPlayerPrepare(VideoView videoView) {
            // The duration is only known once the player is prepared, so the seek bar range and
            // total label are set here rather than in onCreate.
            updateDuration();
            loadingDialog.dismiss();
            if ("yes".equals(antiChangeFlag)) {
                final TextView textView = new TextView(getApplicationContext());
                textView.setText(R.string.video_isAntiChang);
                // -2 is WRAP_CONTENT for both width and height; the text sits at the bottom-left
                // of the video container.
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                // Adding a child changes the view hierarchy, which must happen on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parentGroup.addView(textView, params);
                    }
                });
            }
        }

        @Override
        public void onGetCurrentPosition(VideoView videoView, float timestamp) {
            // Converts the player's seconds to seek bar milliseconds; 2.345 seconds becomes
            // progress 2345.
            seekBar.setProgress((int) (timestamp * 1000));
            positionText.setText(formatTime((int) (timestamp * 1000)));
        }
    };
    /**
     * One builder and one Formatter are reused for every call, so formatTime clears the builder
     * first and must only be called from one thread.
     */
    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private String formatTime(int millis) {
        return formatTime(millis, false);
    }

    /**
     * Splits milliseconds into parts and formats them, for example 3725000 gives hours 1, minutes
     * 62 % 60 = 2, seconds 5 and so "01:02:05", while 65000 gives "01:05" unless round forces the
     * hour field, giving "00:01:05".
     */
    private String formatTime(long millis, boolean round) {
        boolean negative = false;
        if (millis < 0) {
            negative = true;
            millis = -millis;
        }

        int seconds = (int) (millis / 1000);
        int minutes = (seconds / 60) % 60;
        int hours = seconds / 3600;
        seconds %= 60;

        formatBuilder.setLength(0);
        try {
            return (hours > 0 || round) ? formatter.format("%s%02d:%02d:%02d", negative ? "-" : "", hours, minutes, seconds).toString()
                    : formatter.format("%s%02d:%02d", negative ? "- " : "", minutes, seconds).toString();
        } catch (Exception e) {
        }
        // Reached only if formatting throws, so callers then get an empty label.
        return "";
    }
    /**
     * Binds the ad's subviews by id, copies the ad's text and images into them, and registers the
     * ad on the view last.
     */
    private void populateAdView(NativeAppInstallAd nativeAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        // A null asset, such as a missing icon, throws here and skips the assignments after it,
        // but the ad is still shown.
        try {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        } catch (NullPointerException e) {

        }
        List<NativeAd.Image> images = nativeAd.getImages();
        // Only the first image is shown, and the image view is left unchanged when the list is
        // empty.
        if (images.size() > 0) {
            try {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            } catch (NullPointerException e) {

            }
        }
        adView.setNativeAd(nativeAd);
    }
    /**
     * Total length is set in milliseconds on both the label and the seek bar max, replacing the
     * placeholder max of 100 set in onCreate.
     */
    private void updateDuration() {
        positionText.setText(formatTime(0));
        durationText.setText(formatTime((int) (videoView.getDuration() * 1000)));
        seekBar.setMax((int) (videoView.getDuration() * 1000));
    }
    /**
     * Checks whether a package is installed: getApplicationInfo throws NameNotFoundException when
     * it is not, which becomes false.
     */
    public static boolean isPackageInstalled(Context context, String telegram) {
        PackageManager packageManager = context.getPackageManager();
        boolean appInstalled;
        try {
            packageManager.getApplicationInfo(telegram, 0);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }
    /**
     * Rewinds only the controls to zero and shows the play icon, so a tap after completion goes
     * through startPlayback.
     */
    private void onPlaybackComplete() {
        seekBar.setProgress(0);
        playStateIcon.setImageResource(R.drawable.btn_play);
        playStateIcon.setVisibility(View.VISIBLE);
        positionText.setText(formatTime(0));
    }
    private void startPlayback() {
        videoView.start();
        playStateIcon.setImageResource(R.drawable.btn_pause);
        // The fade-out animation hides the icon smoothly while playback runs; the icon stays
        // tappable while invisible, because the listener is set on it.
        Animation animation = AnimationUtils.loadAnimation(
                getApplicationContext(),
                android.R.anim.fade_out
        );
        playStateIcon.setAnimation(animation);
        playStateIcon.setVisibility(View.INVISIBLE);
    }
    private void pausePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        playStateIcon.setImageResource(R.drawable.btn_play);
        playStateIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Requests one app-install native ad; on success it replaces whatever is in the native_ad
     * container, and a load failure or a missing container is ignored, leaving the container
     * unchanged.
     */
    public void loadNativeAd(){

        AdLoader.Builder builder = new AdLoader.Builder(this, VideoStore.adIdBanner2);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                FrameLayout frameLayout =
                        (FrameLayout) findViewById(R.id.native_ad);
                try {
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install_medium, null);
                    populateAdView(ad, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }catch (NullPointerException e){

                }


            }
        });

        builder.withAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {

            }
        }).build().loadAd(new AdRequest.Builder().build());
    }
    void shareVideoFile(Context context, String file) {

        // The media scan supplies a content Uri for the file in its callback, so the share chooser
        // is only started after the scan completes.
        MediaScannerConnection.scanFile(context, new String[]{file}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        startActivity(Intent.createChooser(shareIntent, ""));

                    }
                });
    }
    void shareToApp(String packageNameApp) {

        // Shares the shared current video only if the file exists, and does nothing otherwise.
        File mediaFile = new File(VideoStore.currentVideo);
        if(mediaFile.exists()) {
            Uri mediaUri;
            // Newer SDK levels get a FileProvider content Uri with the app's ".fileprovider"
            // authority, while older ones get a plain file Uri.
            if(android.os.Build.VERSION.SDK_INT>21) {
              mediaUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", mediaFile );
            } else {
            mediaUri = Uri.fromFile(mediaFile);
            }
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            // Setting the package sends the intent straight to that one app instead of showing a
            // chooser.
            sharingIntent.setPackage(packageNameApp);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
            sharingIntent.setType("video/*");
            // If no activity in that package accepts the intent, the exception is caught and a
            // toast is shown instead.
            try {
                startActivity(sharingIntent);
            } catch (Exception e) {
                Toast.makeText(this, "Sharing App Not Installed", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the custom fonts apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The log tag becomes the activity's own toString, so log lines from separate instances
        // can be told apart.
        logTag = toString();
        setContentView(R.layout.activity_video_player);

        // MediaUtils.openVideoPlayer hands the path over as an extra; the list sets currentVideo.
        if (getIntent().getStringExtra("视频路径") != null) VideoStore.currentVideo = getIntent().getStringExtra("视频路径");
        // The path is read after the intent check, so a path passed by the caller wins over the
        // one already in the store.
        final String path = VideoStore.currentVideo;
         loadNativeAd();

        preferenceHelper= new PrefsHelper(getApplicationContext());

        // ratetheapp dialog
        if(preferenceHelper.getValue("ratedialog").equals("")){
            // A BadTokenException while showing the dialog is swallowed so the player still opens;
            // the dialog is only shown while the stored "ratedialog" value is empty.
            try {
                RateDialog.showRateDialog(VideoPlayerActivity.this);
            }catch (WindowManager.BadTokenException e){
            }
        }

        // Metadata is only logged, except for the value read into antiChangeFlag, which is used
        // once the player is prepared.
        VideoMetadataRetriever metadataRetriever = new VideoMetadataRetriever();
        metadataRetriever.setDataSource(path);

        Log.i(logTag, "video duration:" + metadataRetriever.extractMetadata(5));
        antiChangeFlag = metadataRetriever.extractMetadata(0);
        Log.i(logTag, "is support anti-change:" + antiChangeFlag);
        Log.i(logTag, "video bit rate:" + metadataRetriever.extractMetadata(1));
        Log.i(logTag, "video width:" + metadataRetriever.extractMetadata(2));
        Log.i(logTag, "video height:" + metadataRetriever.extractMetadata(3));
        Log.i(logTag, "video frame rate:" + metadataRetriever.extractMetadata(4));

        videoView = (com.rd.veuisdk.VideoView) findViewById(R.id.svpriview);
        videoView.setPlayerListener(playerListener);
        try {
            // An InvalidStateException closes the activity, with return stopping any further
            // setup, while an InvalidArgumentException is only printed and setup carries on.
            videoView.setVideoPath(path);
        } catch (InvalidStateException e) {
            Toast.makeText(this, getString(android.R.string.VideoView_error_text_unknown), Toast.LENGTH_SHORT).show();
            finish();
            return;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        playStateIcon = (ImageView) findViewById(R.id.ivPlayerState);
        parentGroup = (FrameLayout) findViewById(R.id.videoParentGroup);
        playStateIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });
        // Tapping the video itself toggles playback the same way as tapping the state icon.
        videoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });

        positionText = (TextView) findViewById(R.id.tvEditorCurrentPos);
        durationText = (TextView) findViewById(R.id.tvEditorDuration);
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        seekBar = (SeekBar) findViewById(R.id.sbEditor);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // Placeholder range until the prepare callback sets the real duration in milliseconds.
        seekBar.setMax(100);
        // The dialog is dismissed by the player listener on prepare or error.
        loadingDialog = ProgressDialog.show(this, null, "Loading video...");


        whatsappButton=findViewById(R.id.wa);
        instagramButton=findViewById(R.id.insta);
        facebookButton=findViewById(R.id.fb);
        moreButton=findViewById(R.id.more);

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each app button checks that its package is installed before calling shareToApp,
                // and otherwise shows a toast asking the user to install it.
                if(isPackageInstalled(getApplicationContext(),"com.whatsapp")){
                    shareToApp("com.whatsapp");
                } else {
                    Toast.makeText(VideoPlayerActivity.this, "Please Install Whatsapp", Toast.LENGTH_SHORT).show();;
                }
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPackageInstalled(getApplicationContext(),"com.instagram.android")){
                    shareToApp("com.instagram.android");
                } else {
                    Toast.makeText(VideoPlayerActivity.this, "Please Install Instagram", Toast.LENGTH_SHORT).show();;
                }
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPackageInstalled(getApplicationContext(),"com.facebook.katana")){
                    shareToApp("com.facebook.katana");
                } else {
                    Toast.makeText(VideoPlayerActivity.this, "Please Install Facebook", Toast.LENGTH_SHORT).show();;
                }
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares through the system chooser, so any app that accepts a video stream can
                // receive it.
                shareVideoFile(getApplicationContext(), VideoStore.currentVideo);
            }
        });

    }
    @Override
    protected void onDestroy() {
        // Releases the player before the activity is torn down.
        videoView.cleanUp();
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        // Position and play state are captured before stop, because stop changes them.
        savedPosition = videoView.getCurrentPosition();
        wasPlaying = videoView.isPlaying();
        videoView.stop();
        super.onPause();
    }
    @Override
    protected void onResume() {
        // Restores the icon and play state first, then seeks to the saved position.
        if (wasPlaying) {
            startPlayback();
        } else {
            pausePlayback();
        }
        videoView.seekTo(savedPosition);
        super.onResume();
    }
}
