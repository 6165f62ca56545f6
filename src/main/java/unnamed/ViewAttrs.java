package unnamed;

import status.deovi.statusvideo.maker.R;

/**
 * Styleable arrays of the SDK views, held on the app's R.
 */
public final class ViewAttrs {

    public static final class styleable {
        /** 0: background colour, 1: text (SquareView). */
        public static final int[] squareview = R.styleable.squareview;
    }
}
