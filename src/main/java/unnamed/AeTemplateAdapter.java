/*
 * Shows a list of AETemplateInfo entries as cells, each with a title, a preview frame sized to the
 * entry's aspect ratio and an icon loaded by Glide. Every cell view gets one PositionClickListener
 * when it is created, kept in the view's tag. Binding updates that listener's position, and a tap
 * reports the position to the listener set with setOnTemplateClickListener. The list is kept by
 * reference, so callers index the same list they passed in.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.veuisdk.ae.model.AETemplateInfo;

import java.util.ArrayList;
import java.util.List;

import status.deovi.statusvideo.maker.R;

public class AeTemplateAdapter extends RecyclerView.Adapter {

    private final Context context;
    private OnTemplateClickListener listener;
    private LayoutInflater inflater;
    private List<AETemplateInfo> items = new ArrayList<>();
    private int selectedPosition = 0;
    private String adapterName = "AEModeAdapter";

    public AeTemplateAdapter(Context context, List<AETemplateInfo> items) {
        super();
        this.context = context;
        this.items = items;
    }

    public TemplateViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created from the first parent's context and reused for every later cell.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View convertView = inflater.inflate(R.layout.item_ae_mode_layout, parent, false);

        PositionClickListener listener = new PositionClickListener();
        convertView.setOnClickListener(listener);

        // The listener is stored as the tag so onBindItemViewHolder can find it again and change
        // its position, instead of making a new listener on each bind.
        convertView.setTag(listener);
        return new TemplateViewHolder(convertView);
    }


    public void setOnTemplateClickListener(OnTemplateClickListener listener) {
        this.listener = listener;
    }

    public void onBindItemViewHolder(TemplateViewHolder viewHolder, final int position) {

        // This cast holds because every view made by onCreateItemViewHolder carries a
        // PositionClickListener tag.
        PositionClickListener clickListener = (PositionClickListener) viewHolder.itemView.getTag();
        clickListener.setPosition(position);

        AETemplateInfo data = items.get(position);

        viewHolder.frame.setAspectRatio(data.getAspectRatio());
        viewHolder.title.setText(data.getName());

        Glide.with(context)
                .asDrawable()
                .load(data.getIconPath())
                .into(viewHolder.image);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position it was made for.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.onBindItemViewHolder((TemplateViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.onCreateItemViewHolder(parent, viewType);
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        PreviewFrameLayout frame;
        ImageView image, useBadge;

        TemplateViewHolder(View itemView) {
            super(itemView);
            frame = (PreviewFrameLayout) itemView.findViewById(R.id.previewFrame);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            image = (ImageView) itemView.findViewById(R.id.ivItemImage);
            useBadge = (ImageView) itemView.findViewById(R.id.use);

        }
    }

    public interface OnTemplateClickListener {

        void onItemClick(int position);
    }

    class PositionClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Records the tapped position, then notifies the listener only if one was set; with
            // none set, a tap changes nothing else.
            selectedPosition = position;
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    }
}
