package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int fastScrollEnabled = 2130968794;
        public static int fastScrollHorizontalThumbDrawable = 2130968795;
        public static int fastScrollHorizontalTrackDrawable = 2130968796;
        public static int fastScrollVerticalThumbDrawable = 2130968797;
        public static int fastScrollVerticalTrackDrawable = 2130968798;
        public static int layoutManager = 2130968854;
        public static int recyclerViewStyle = 2130968998;
        public static int reverseLayout = 2130969004;
        public static int spanCount = 2130969051;
        public static int stackFromEnd = 2130969062;

        private attr() {
        }
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 2131165324;
        public static int fastscroll_margin = 2131165325;
        public static int fastscroll_minimum_range = 2131165326;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165360;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165361;
        public static int item_touch_helper_swipe_escape_velocity = 2131165362;

        private dimen() {
        }
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 2131362132;

        private id() {
        }
    }

    public static final class styleable {
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        /**
         * <p>
         * Constant value: 0 (0x00000000)
         * <p>
         * This symbol is the offset where the {@link androidx.recyclerview.R.attr#orientation}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name android:orientation
         */
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;
        public static int[] RecyclerView = {
                android.R.attr.orientation, android.R.attr.clipToPadding,
                android.R.attr.descendantFocusability, R.attr.fastScrollEnabled,
                R.attr.fastScrollHorizontalThumbDrawable, R.attr.fastScrollHorizontalTrackDrawable,
                R.attr.fastScrollVerticalThumbDrawable, R.attr.fastScrollVerticalTrackDrawable,
                R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount,
                R.attr.stackFromEnd
        };

        private styleable() {
        }
    }
}
