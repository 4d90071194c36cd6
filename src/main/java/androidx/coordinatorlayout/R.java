package androidx.coordinatorlayout;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130772296;
        public static final int keylines = 2130772587;
        public static final int layout_anchor = 2130772602;
        public static final int layout_anchorGravity = 2130772603;
        public static final int layout_behavior = 2130772604;
        public static final int layout_dodgeInsetEdges = 2130772649;
        public static final int layout_insetEdge = 2130772658;
        public static final int layout_keyline = 2130772659;
        public static final int statusBarBackground = 2130773021;

        private attr() {
        }
    }

    public static final class id {
        public static final int bottom = 2131361939;
        public static final int end = 2131362070;
        public static final int left = 2131362219;
        public static final int none = 2131362323;
        public static final int right = 2131362436;
        public static final int start = 2131362538;
        public static final int top = 2131362618;

        private id() {
        }
    }

    public static final class style {
        public static final int Widget_Support_CoordinatorLayout = 2132018353;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = {2130772587, 2130773021};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130772602, 2130772603, 2130772604, 2130772649, 2130772658, 2130772659};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;

        private styleable() {
        }
    }
}
