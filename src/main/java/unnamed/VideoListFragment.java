/*
 * Builds the saved-videos screen. It rescans the VideoStatus folder under the public DCIM
 * directory into VideoStore.videoPaths, sorts that list, shows either the empty message or a
 * two-column grid, and binds a VideoListAdapter to that same shared list. The scan runs each time
 * the view is created.
 */
package unnamed;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;

import status.deovi.statusvideo.maker.R;

public class VideoListFragment extends Fragment {

    private RecyclerView videoList;
    private TextView emptyText;
    private TextView titleText;


    private void loadVideos() {
        // scanVideos only appends, so clearing first keeps paths from being listed twice when the
        // view is rebuilt.
        VideoStore.videoPaths.clear();
        File videoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "VideoStatus");
        VideoStore.scanVideos(videoFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.creation_fragment, container, false);
        videoList = (RecyclerView) rootView.findViewById(R.id.rv_videolist);
        emptyText = (TextView) rootView.findViewById(R.id.notcreated);
        titleText = (TextView) rootView.findViewById(com.facebook.R.id.title);
        loadVideos();
        // Newest names first
        Collections.sort(VideoStore.videoPaths);
        // An ascending sort followed by reverse gives descending string order, not numeric order:
        // ".../v_10.mp4" and ".../v_2.mp4" end up as v_2 first, then v_10.
        Collections.reverse(VideoStore.videoPaths);
        // Visibility is decided once, from the scan result at view creation.
        if (VideoStore.videoPaths.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            videoList.setVisibility(View.VISIBLE);
        }
        VideoListAdapter adapter = new VideoListAdapter(getContext(), VideoStore.videoPaths);
        // A grid with two columns per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        videoList.setLayoutManager(mLayoutManager);
        videoList.setAdapter(adapter);
        return rootView;
    }
}
