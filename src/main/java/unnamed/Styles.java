package unnamed;

import status.deovi.statusvideo.maker.R;

/**
 * Styleable arrays of the SDK views, held on the app's R.
 */
public final class Styles {

    public static final class StyleableGroup {
        /** 0: progress drawable (CircleAnimationView). */
        public static final int[] CircleAnimationView = R.styleable.CircleAnimationView;
        /**
         * 0: shape, 1: unchecked colour, 2: checked colour, 3: border width, 4: checked, 5: corner
         * radius (ExtSquareImageView).
         */
        public static final int[] ExtSquare = R.styleable.ExtSquare;
        /** 0: stroke width, 1: corner radius, 2: content drawable (ExtListItemStyle). */
        public static final int[] ExtImage = R.styleable.ExtImage;
        /** 0: simple mode (RangeSeekBar). */
        public static final int[] RangeSeekBar = R.styleable.RangeSeekBar;
    }
}
