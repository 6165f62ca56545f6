package unnamed;

import status.deovi.statusvideo.maker.R;

/**
 * Styleable arrays of the SDK views, held on the app's R.
 */
public final class SdkResources {

    public static final class styleable {
        /** 0: the item texts (DragItemScrollView). */
        public static final int[] extdragarray = R.styleable.extdragarray;
        /** 0: indeterminate, 1: indeterminate drawable, 2: progress drawable (CircleProgressBar). */
        public static final int[] ExtCircleProgressBar = R.styleable.ExtCircleProgressBar;
    }
}
