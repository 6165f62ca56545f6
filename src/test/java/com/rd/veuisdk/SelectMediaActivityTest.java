/*
 * Runs the media picker against a fake media-store provider registered with the shadow content
 * resolver. The test launches the picker the way a caller would and takes the intent it tried to
 * start for a result. It builds the picker from that intent, clicks the add control of the second
 * grid cell, and checks the result returned to the caller. The provider's static path list answers
 * every query the picker makes, so it must be filled before the picker is built.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.rd.vecore.models.MediaObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import status.deovi.statusvideo.maker.R;

/**
 * The media picker of job J24 over a media store holding two pictures: a template taking one
 * picture returns as soon as one is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectMediaActivityTest {

    /** The device's media store, as far as the picker asks it: pictures only. */
    public static class Pictures extends ContentProvider {
        /**
         * Static, so the provider instance and the test share the list; it outlives each test,
         * which is why the test clears it first.
         */
        static final ArrayList<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // addRow needs one value per projected column, so this works only while the query
            // projects a single column, the path.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other URI, such as a video query, gets an empty cursor with the projected
            // columns, so only pictures are listed.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (String path : paths) {
                    cursor.addRow(new Object[]{path});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // A real JPEG is written so each path names a decodable image file.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }

    @Test
    public void oneTapFillsAOnePictureTemplate() throws Exception {
        Pictures.paths.clear();
        Pictures.paths.add(picture("a.jpg"));
        Pictures.paths.add(picture("b.jpg"));
        // Registered under MediaStore.AUTHORITY, so the picker's media-store queries reach this
        // provider instead of an empty resolver.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Pictures());

        // A plain activity plays the caller; its shadow records the intent that launch starts.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // Going through launch means the intent carries exactly the extras launch sets, not extras
        // written by hand here.
        SelectMediaActivity.launch(detail, 1, 0, 0, 601);
        // Nothing is actually started; the recorded intent is used to build the picker next.
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        SelectMediaActivity picker = Robolectric.buildActivity(SelectMediaActivity.class, intent).setup().get();

        // The grid is found by position, as child 1 of the layout's root view, so reordering the
        // picker's layout breaks this lookup.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        assertEquals(2, grid.getAdapter().getCount());
        // Asks the adapter for position 1 directly instead of laying out the grid, giving the cell
        // for b.jpg.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertFalse(picker.isFinishing());
        cell.findViewById(R.id.part_add).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // One entry comes back, holding b.jpg's path, the cell that was clicked.
        ArrayList<MediaObject> media = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("extra_media_list");
        assertEquals(1, media.size());
        assertEquals(Pictures.paths.get(1), media.get(0).getMediaPath());
    }
}
