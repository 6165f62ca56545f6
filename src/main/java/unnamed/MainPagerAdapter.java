/*
 * Supplies three pager pages: the video list, a template page and a third tab. The template page
 * is picked when the page is created: AEListActivity when a network is up, TemplateListFragment
 * otherwise. FragmentPagerAdapter calls getItem only when it has no fragment stored for a
 * position, so the network check runs at that moment.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rd.veuisdk.AEListActivity;

public class MainPagerAdapter extends FragmentPagerAdapter {

    VideoListFragment videoListFragment;
    AEListActivity aeListActivity;
    ThirdTabFragment otherFragment;
    TemplateListFragment alternateFragment;
    Context context;


    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new instance and stores it in a field, so each field holds the most
        // recently created page of its kind.
        if (position == 0) {
            videoListFragment = new VideoListFragment();
            return videoListFragment;
        } else if (position == 1) {
            // Online template list only when a network is available
            if (VideoStore.isNetworkAvailable(context)) {
                aeListActivity = new AEListActivity();
                return aeListActivity;
            } else {
                alternateFragment = new TemplateListFragment();
                return alternateFragment;
            }
        } else if (position == 2) {
            otherFragment = new ThirdTabFragment();
            return otherFragment;
        } else {
            otherFragment = new ThirdTabFragment();
            return otherFragment;
        }

    }
}
