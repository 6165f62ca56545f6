package unnamed;

import android.support.v4.app.Fragment;

/**
 * MainPagerAdapter's third tab. Nothing in the app gives it content, so it shows an empty page.
 */
public class ThirdTabFragment extends Fragment {
}
