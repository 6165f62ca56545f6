/*
 * Static helpers for video files: opening a player screen, copying an asset to disk, testing that
 * a file exists and is non-empty, and adding a video to the MediaStore. registerVideo reads width,
 * height and duration with MediaMetadataRetriever and passes them to the private
 * insertVideoRecord, which writes one row under the external video content URI. copyAsset first
 * rejects a destination that isValidFile accepts, so an existing non-empty file is never
 * overwritten.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.wang.avi.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import status.deovi.statusvideo.maker.Utils.VideoPlayerActivity;

public class MediaUtils {


    /**
     * The path travels as an intent extra under the key shown; VideoPlayerActivity has to read
     * that same key.
     */
    public static void openVideoPlayer(Context context, String path) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("视频路径", path);
        context.startActivity(intent);
    }

    /**
     * Builds one MediaStore row: a fixed title, MIME video/mp4, DATA set to the file path, the
     * app_name string as artist and description, the current time in milliseconds as date taken,
     * and the measured duration, width and height.
     */
    private static void insertVideoRecord(Context mContext, String SavePath, int duration, int width, int height) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.TITLE, "未定义");
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATA, SavePath);
        values.put(MediaStore.Video.VideoColumns.ARTIST, mContext.getString(R.string.app_name));
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, String.valueOf(System.currentTimeMillis()));
        values.put(MediaStore.Video.VideoColumns.DESCRIPTION, mContext.getString(R.string.app_name));

        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        values.put(MediaStore.Video.VideoColumns.WIDTH, width);
        values.put(MediaStore.Video.VideoColumns.HEIGHT, height);
        final ContentResolver contentResolver = mContext.getContentResolver();
        contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns true only after a full copy. It returns false before opening any stream when toPath
     * is empty or already holds a non-empty file, and on an I/O error it deletes the partly
     * written destination.
     */
    public static boolean copyAsset(AssetManager manager, String fromAssetPath, final String toPath) {
        if (isValidFile(toPath))
            return false;
        if (TextUtils.isEmpty(toPath))
            return false;
        OutputStream newFileOut = null;
        try {
            newFileOut = new FileOutputStream(toPath);
            // Copies in chunks of up to 1024 bytes; read returns -1 at the end of the asset, and
            // each write uses byteCount, so a short last chunk of, say, 300 bytes writes only
            // those 300.
            byte[] buffer = new byte[1024];
            InputStream fromFileInput;
            if (null == manager) {
                return false;
            }
            fromFileInput = manager.open(fromAssetPath);
            int byteCount;
            while ((byteCount = fromFileInput.read(buffer)) != -1) {
                newFileOut.write(buffer, 0, byteCount);
            }
            newFileOut.flush();
            newFileOut.close();
            fromFileInput.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new File(toPath).delete();
        } catch (IOException e) {
            e.printStackTrace();
            new File(toPath).delete();
        } finally {
            // This close covers the error paths; on success the stream was already closed above,
            // and closing a FileOutputStream again has no effect.
            if (null != newFileOut) {
                try {
                    newFileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Examples: "" gives false, an existing 0-byte file gives false, an existing 5-byte file gives
     * true.
     */
    public static boolean isValidFile(String path) {
        return (!TextUtils.isEmpty(path)) && new File(path).exists() && new File(path).length() > 0;
    }


    /**
     * Missing metadata makes extractMetadata return null and Integer.parseInt throw; that
     * exception and any from setDataSource are swallowed, so no row is inserted and the caller
     * gets no signal.
     */
    public static void registerVideo(final Context mContext, final String savePath) {
        if (!TextUtils.isEmpty(savePath)) {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            try {
                retr.setDataSource(savePath);
                int width = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int duration = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                insertVideoRecord(mContext, savePath, duration, width, height);


            } catch (Exception ignored) {
            } finally {
                // release frees the retriever's native resources on every path, whether the read
                // succeeded or not.
                try { retr.release(); } catch (java.io.IOException ignored) { }
            }
        } else {
            Log.d("ContentValues", "获取视频地址失败");
        }
    }

}
