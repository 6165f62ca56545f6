/*
 * Full-screen picker built in code. onCreate queries MediaStore into ImageItems, shows them in a
 * three-column grid through MediaGridAdapter, and records chosen paths in selected. Each tap
 * toggles a path and refreshes the sure button's count. Reaching the limit, or pressing sure with
 * something chosen, turns the paths into MediaObjects and finishes with RESULT_OK. The static
 * launchers pack the media kinds and the limit into the Intent that onCreate reads back.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.rd.cache.GalleryImageFetcher;
import com.rd.gallery.IVideo;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.adapter.MediaGridAdapter;
import com.rd.veuisdk.model.ImageItem;

import java.io.File;
import java.util.ArrayList;

import status.deovi.statusvideo.maker.R;

/**
 * Picks media from the device's pictures (and videos when asked) in a grid. The chosen media go
 * back, in the order they were chosen, as the MediaObject list "extra_media_list". With a limit,
 * reaching it returns at once; the sure button returns what is chosen so far.
 */
public class SelectMediaActivity extends BaseActivity {
    public static final String EXTRA_MEDIA_LIST = "extra_media_list";
    private static final String PARAM_VIDEOS = "param_videos";
    private static final String PARAM_IMAGES = "param_images";
    private static final String PARAM_LIMIT = "param_limit";

    /**
     * Paths are kept in tap order; a second tap on a path removes it, so the list never holds
     * duplicates.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    /**
     * Both the auto-finish check and the button's count/limit label ignore a limit of 0 or less.
     */
    private int limit;
    private Button sureButton;

    /**
     * For a template: pictureNum pictures plus mediaNum pictures or videos. Texts are not picked
     * here.
     */
    public static void launch(Activity activity, int pictureNum, int textNum, int mediaNum, int requestCode) {
        // Videos are listed only when the template has mixed slots; pictures are always listed.
        // The limit is the total slot count, so 3 pictures and 2 media give a limit of 5, and the
        // fifth pick finishes the screen. textNum plays no part.
        start(activity, mediaNum > 0, true, pictureNum + mediaNum, requestCode);
    }

    /**
     * Lists videos and/or pictures; a limit of 0 or less means no limit.
     */
    public static void open(Context context, boolean videos, boolean images, int limit, int requestCode) {
        // The context must be an Activity, since the result comes back through
        // startActivityForResult; any other Context fails the cast.
        start((Activity) context, videos, images, limit, requestCode);
    }

    private static void start(Activity activity, boolean videos, boolean images, int limit, int requestCode) {
        Intent intent = new Intent(activity, SelectMediaActivity.class);
        intent.putExtra(PARAM_VIDEOS, videos);
        intent.putExtra(PARAM_IMAGES, images);
        intent.putExtra(PARAM_LIMIT, limit);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, the screen shows pictures, no videos, and has no limit.
        limit = getIntent().getIntExtra(PARAM_LIMIT, 0);
        ArrayList<ImageItem> items = new ArrayList<>();
        if (getIntent().getBooleanExtra(PARAM_IMAGES, true)) {
            // Pictures are queried first, so in a mixed list all pictures come before all videos,
            // each group newest first.
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, items);
        }
        if (getIntent().getBooleanExtra(PARAM_VIDEOS, false)) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, items);
        }

        MediaGridAdapter adapter = new MediaGridAdapter(this, new GalleryImageFetcher(200, 200), true);
        adapter.setSelectionListener(new MediaGridAdapter.SelectionListener() {
            @Override
            public boolean isSelectable() {
                return true;
            }

            @Override
            public void onItemSelected(ImageItem data) {
                // For both GalleryImage and GalleryVideo, toString is the file path, so the path
                // serves as the selection key.
                String path = data.image.toString();
                // remove returns false when the path was not chosen yet, so the same tap adds it
                // instead.
                if (!selected.remove(path)) {
                    selected.add(path);
                }
                updateSureButton();
                // Checked after the add, so with a limit of 2 the second distinct pick finishes
                // the screen at once.
                if (limit > 0 && selected.size() >= limit) {
                    finishWithSelection();
                }
            }

            @Override
            public boolean isShowCameraItem() {
                return false;
            }
        });
        adapter.setItems(items);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        sureButton = new Button(this);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing sure with nothing chosen does nothing.
                if (!selected.isEmpty()) {
                    finishWithSelection();
                }
            }
        });
        root.addView(sureButton);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        // Height 0 with weight 1 lets the grid fill all the space under the button.
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateSureButton();
    }

    private void updateSureButton() {
        // For example, with 2 chosen and a limit of 5, the label is the sure string followed by
        // 2/5.
        String text = getString(R.string.sure) + " " + selected.size();
        sureButton.setText(limit > 0 ? text + "/" + limit : text);
    }

    /** Newest first; a video item also carries its duration in ms. */
    private void query(Uri uri, boolean video, ArrayList<ImageItem> items) {
        // Column 0 is always the file path; videos add the duration as column 1, which is read
        // with getLong.
        String[] columns = video ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(uri, columns, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor adds nothing, so that media kind is simply missing from the grid.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path != null) {
                items.add(new ImageItem(video ? new GalleryVideo(path, cursor.getLong(1)) : new GalleryImage(path)));
            }
        }
        cursor.close();
    }

    private void finishWithSelection() {
        ArrayList<MediaObject> media = new ArrayList<>();
        // The tap order is kept. A path that MediaObject rejects is logged and left out, so the
        // result can be shorter than the selection.
        for (String path : selected) {
            try {
                media.add(new MediaObject(this, path));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_MEDIA_LIST, media);
        setResult(RESULT_OK, data);
        finish();
    }

    /** A picture of the device; its text is its path, which the thumbnail loader reads. */
    private static class GalleryImage implements ImageItem.Image {
        final String path;

        GalleryImage(String path) {
            this.path = path;
        }

        @Override
        public boolean isValid() {
            return new File(path).exists();
        }

        @Override
        public String toString() {
            return path;
        }
    }

    private static class GalleryVideo extends GalleryImage implements IVideo {
        private final long duration;

        GalleryVideo(String path, long duration) {
            super(path);
            this.duration = duration;
        }

        @Override
        public long getDuration() {
            return duration;
        }
    }
}
