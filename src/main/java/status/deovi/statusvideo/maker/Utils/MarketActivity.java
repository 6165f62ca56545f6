package status.deovi.statusvideo.maker.Utils;

import android.app.Activity;

/**
 * The screen behind the template list's "creation" button. It is started with no extras and
 * nothing in the code shows what it holds, so it is a plain screen with no content of its own.
 */
public class MarketActivity extends Activity {
}
