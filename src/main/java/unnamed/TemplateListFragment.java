/*
 * Builds a two-column vertical grid of templates restored through PrefsHelper and opens the detail
 * screen for a tapped one. The grid, adapter and click handling are set up only when the value
 * stored under "NullArray" is not empty. Otherwise the inflated view is returned with an empty
 * RecyclerView, and the no-internet image keeps its layout visibility.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.veuisdk.AEDetailActivity;
import com.rd.veuisdk.ae.model.AETemplateInfo;

import java.util.ArrayList;
import java.util.List;

import status.deovi.statusvideo.maker.R;

public class TemplateListFragment extends Fragment {

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private AeTemplateAdapter adapter;
    private ImageView noInternetView;
    private HorizontalScrollView scrollView;
    private TextView titleView;
    private Handler handler = null;
    /**
     * Because this list is static, the one loaded last is shared by every instance, and the click
     * handler reads from this field.
     */
    public static List<AETemplateInfo> templates = new ArrayList();
    PrefsHelper templateCache;

    private void openDetail(final AETemplateInfo info) {
        //Open Detail Activity
        AEDetailActivity.launch(getContext(), info, 700);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ae_list_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        noInternetView = (ImageView) view.findViewById(R.id.nointernet);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.scroll);
        titleView = (TextView) view.findViewById(R.id.tvTitle);

        titleView.setText("Template");

        templateCache = new PrefsHelper(getContext());
        // The horizontal scroll strip is hidden whichever branch runs.
        scrollView.setVisibility(View.GONE);
        if (!templateCache.getValue("NullArray").isEmpty()) {
            // Replaces the static list with the one saved under "PArray", and the adapter below is
            // given this same list.
            templates = templateCache.loadTemplates("PArray");
            VideoStore.isNetworkAvailable(getContext());
            noInternetView.setVisibility(View.GONE);

            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new AeTemplateAdapter(getContext(), templates);
            recyclerView.setAdapter(adapter);
            adapter.setOnTemplateClickListener(new AeTemplateAdapter.OnTemplateClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Positions come from the adapter, so they index the same list the adapter
                    // shows.
                    openDetail(templates.get(position));
                }
            });
        }
        return view;
    }
}
