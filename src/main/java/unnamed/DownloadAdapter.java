/*
 * Shows a RecyclerView list of MediaInfo rows, each with a name, a Glide-loaded thumbnail and a
 * download button. onCreateViewHolder inflates item_download into a DownloadViewHolder, and
 * onBindViewHolder passes it to bindItem, which fills the views and wires the button. A tap checks
 * connectivity through VideoStore.isNetworkAvailable and then either opens the row's URL with an
 * ACTION_VIEW intent, letting the system pick the handling app, or shows a toast. The items list
 * is kept by reference, so the caller's later changes appear after a notify call.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

import status.deovi.statusvideo.maker.R;

public class DownloadAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<MediaInfo> items;
    View inflatedView;
    LayoutInflater inflater;


    public DownloadAdapter(Context context, ArrayList<MediaInfo> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    int lastPosition = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // attaching it; RecyclerView adds the view itself.
        inflatedView = inflater.inflate(R.layout.item_download, parent, false);
        return new DownloadAdapter.DownloadViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast cannot fail because onCreateViewHolder only ever returns DownloadViewHolder.
        bindItem((DownloadAdapter.DownloadViewHolder) holder, position);


    }

    /**
     * position is final so the click listener can capture it; a tap uses the index the row had
     * when it was last bound.
     */
    private void bindItem(DownloadAdapter.DownloadViewHolder holder, final int position) {

        holder.appName.setText(items.get(position).getName());

        // The row's getDescription() value, not its URL, is what Glide loads for the thumbnail.
        Glide.with(context)
                .load(items.get(position).getDescription())
                .into(holder.thumbnail);
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only show the toast; no activity is launched.
                if (VideoStore.isNetworkAvailable(context)) {
                    Uri uri = Uri.parse(items.get(position).getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "Please Connect Internet Connection", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder {

        public TextView appName, downloadButton;
        public ImageView thumbnail;
        public RelativeLayout container;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            // Each lookup assumes item_download contains the id; a missing id that bindItem uses
            // leaves its field null, and bindItem then throws on it.
            downloadButton = (TextView) itemView.findViewById(R.id.img_download);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_thumb);
            appName = (TextView) itemView.findViewById(R.id.txt_app_name);
            container = (RelativeLayout) itemView.findViewById(R.id.relative_layout);
        }

    }
}
