/*
 * Shows saved video files in a RecyclerView, one per path, with the file name, a Glide thumbnail,
 * a delete button and a tap-to-play thumbnail. Delete asks for confirmation in an AlertDialog and,
 * once the file is removed from disk, removes the path from videoPaths and notifies the
 * RecyclerView. A thumbnail tap puts the path into the static VideoStore.currentVideo and starts
 * VideoPlayerActivity. VideoListFragment passes VideoStore.videoPaths itself, so removals here
 * change that shared list, which the play handler reads by position.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.vecore.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

import status.deovi.statusvideo.maker.R;
import status.deovi.statusvideo.maker.Utils.VideoPlayerActivity;

public class VideoListAdapter extends RecyclerView.Adapter {

    private List<String> videoPaths;
    private Context context;
    private AlertDialog.Builder deleteDialogBuilder;

    private String currentPath;


    /**
     * videos becomes the adapter's backing list by reference, so deletions below change the
     * caller's list.
     */
    public VideoListAdapter(Context context, ArrayList<String> videos) {
        this.context = context;
        videoPaths = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new VideoViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.creation_item, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        currentPath = videoPaths.get(position);
        // Takes the text after the last slash: "/sdcard/DCIM/VideoStatus/a.mp4" gives "a.mp4"; a
        // path with no slash gives lastIndexOf -1, a start of 0 and the whole string.
        String videoName = currentPath.substring(currentPath.lastIndexOf("/") + 1);
        Log.d("nameeeeee", currentPath);
        ((VideoViewHolder) holder).title.setText("" + videoName);
        deleteDialogBuilder = new AlertDialog.Builder(context);

        // Glide loads a frame of the local video file from its path and uses it as the thumbnail.
        Glide.with(context)
                .load(currentPath)
                .into(((VideoViewHolder) holder).thumbnail);
        ((VideoViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialogBuilder.setMessage(R.string.dialog_message).setTitle(R.string.dialog_title);
                deleteDialogBuilder.setMessage("Do you want to delete this video ?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The path is read at click time through the captured
                                        // position.
                                        File file = new File(videoPaths.get(position));
                                        if (file.exists()) {
                                            // The list and the RecyclerView change only when the
                                            // delete succeeds; a failed delete, or a file that no
                                            // longer exists, leaves the row in place.
                                            if (file.delete()) {
                                                videoPaths.remove(position);
                                                notifyItemRemoved(position);
                                                // Rows after the removed one move up by one, so they
                                                // are rebound and their listeners capture their new
                                                // positions.
                                                notifyItemRangeChanged(position, videoPaths.size());
                                                dialog.cancel();
                                            }

                                        }
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog = deleteDialogBuilder.create();
                alertDialog.setTitle("");
                alertDialog.show();
            }
        });
        ((VideoViewHolder) holder).thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is handed over through a static field, not an intent extra; NEW_TASK
                // lets startActivity work when context is not an Activity.
                VideoStore.currentVideo = VideoStore.videoPaths.get(position);
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return videoPaths.size();
    }


    public class VideoViewHolder extends RecyclerView.ViewHolder {

        final VideoListAdapter adapter;
        public TextView title;
        public ImageView deleteButton;
        public ImageView thumbnail;

        /**
         * The holder keeps a reference to its adapter; the lookups assume creation_item contains
         * these ids.
         */
        public VideoViewHolder(VideoListAdapter adapter, View itemView) {
            super(itemView);

            this.adapter = adapter;
            this.title = (TextView) itemView.findViewById(com.facebook.R.id.title);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.ivItemImage);
            this.deleteButton = (ImageView) itemView.findViewById(R.id.delete);

        }

    }
}
