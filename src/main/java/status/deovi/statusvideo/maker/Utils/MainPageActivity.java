/*
 * Hosts the app's pager and receives the result of the template editor. Fonts come from wrapping
 * the base context for Calligraphy, the pager gets a MainPagerAdapter, and a finished edit that
 * has a path goes to MediaUtils to be registered and played.
 */
package status.deovi.statusvideo.maker.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import status.deovi.statusvideo.maker.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.MainPagerAdapter;
import unnamed.MediaUtils;

/**
 * The main page: MainPagerAdapter's three tabs in a ViewPager. The template tabs start
 * AEDetailActivity from this activity, so the edited video comes back here.
 */
public class MainPageActivity extends FragmentActivity {
    /** The request code AEListActivity and TemplateListFragment start AEDetailActivity with. */
    private static final int DETAIL_REQUEST_CODE = 700;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before onCreate, lets Calligraphy apply its fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ViewPager pager = (ViewPager) findViewById(R.id.mainPager);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call lets FragmentActivity pass the results of requests that fragments started
        // back to those fragments.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits, other request codes and results without an Intent are ignored, as is a
        // result with no "edit_result" extra.
        if (requestCode == DETAIL_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("edit_result");
            if (path != null) {
                MediaUtils.registerVideo(this, path);
                MediaUtils.openVideoPlayer(this, path);
            }
        }
    }
}
