/*
 * Binds a list of MediaInfo rows using the item_download_top6 layout; each row shows a name and a
 * Glide thumbnail and has a button that opens the row's URL. It works like DownloadAdapter:
 * onCreateViewHolder inflates the layout into a TopDownloadViewHolder, onBindViewHolder casts and
 * delegates to bindItem, and a tap opens the URL through an ACTION_VIEW intent only when
 * VideoStore.isNetworkAvailable reports a connection; otherwise a toast asks the user to connect.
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

public class TopDownloadAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<MediaInfo> items;
    View inflatedView;
    LayoutInflater inflater;


    public TopDownloadAdapter(Context context, ArrayList<MediaInfo> items) {
        this.context = context;
        this.items = items;
        // The inflater is fetched once here and reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    int lastPosition = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = inflater.inflate(R.layout.item_download_top6, parent, false);
        return new TopDownloadViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast cannot fail because this adapter creates only TopDownloadViewHolder instances.
        bindItem((TopDownloadViewHolder) holder, position);


    }

    /**
     * position is captured final by the listener, so a tap uses the index the row had when it was
     * last bound.
     */
    private void bindItem(TopDownloadViewHolder holder, final int position) {

        holder.appName.setText(items.get(position).getName());

        // getDescription(), not the URL, is the value Glide loads for this thumbnail.
        Glide.with(context)
                .load(items.get(position).getDescription())
                .into(holder.thumbnail);
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoStore.isNetworkAvailable(context)) {
                    // Uri.parse does not validate the string; if no installed app handles the URI,
                    // startActivity throws ActivityNotFoundException, which is not caught here.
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
        // The row count follows the list passed in, which is held by reference.
        return items.size();
    }

    public class TopDownloadViewHolder extends RecyclerView.ViewHolder {

        public TextView appName, downloadButton;
        public ImageView thumbnail;
        public RelativeLayout container;

        /**
         * These lookups assume item_download_top6 contains each id; a missing id used in bindItem
         * leaves a null field.
         */
        public TopDownloadViewHolder(View itemView) {
            super(itemView);
            downloadButton = (TextView) itemView.findViewById(R.id.img_download);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_thumb);
            appName = (TextView) itemView.findViewById(R.id.txt_app_name);
            container = (RelativeLayout) itemView.findViewById(R.id.relative_layout);
        }

    }
}
