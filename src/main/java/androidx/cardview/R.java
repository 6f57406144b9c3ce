package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        public static int cardBackgroundColor = 0x7f030083;
        public static int cardCornerRadius = 0x7f030084;
        public static int cardElevation = 0x7f030085;
        public static int cardMaxElevation = 0x7f030087;
        public static int cardPreventCornerOverlap = 0x7f030088;
        public static int cardUseCompatPadding = 0x7f030089;
        public static int cardViewStyle = 0x7f03008a;
        public static int contentPadding = 0x7f03010f;
        public static int contentPaddingBottom = 0x7f030110;
        public static int contentPaddingLeft = 0x7f030112;
        public static int contentPaddingRight = 0x7f030113;
        public static int contentPaddingTop = 0x7f030115;

        private attr() {}
    }

    public static final class color {
        public static int cardview_dark_background = 0x7f050029;
        public static int cardview_light_background = 0x7f05002a;
        public static int cardview_shadow_end_color = 0x7f05002b;
        public static int cardview_shadow_start_color = 0x7f05002c;

        private color() {}
    }

    public static final class dimen {
        public static int cardview_compat_inset_shadow = 0x7f060055;
        public static int cardview_default_elevation = 0x7f060056;
        public static int cardview_default_radius = 0x7f060057;

        private dimen() {}
    }

    public static final class style {
        public static int Base_CardView = 0x7f10000e;
        public static int CardView = 0x7f10011b;
        public static int CardView_Dark = 0x7f10011c;
        public static int CardView_Light = 0x7f10011d;

        private style() {}
    }

    public static final class styleable {
        public static int[] CardView = {
            android.R.attr.minWidth,
            android.R.attr.minHeight,
            0x7f030083,
            0x7f030084,
            0x7f030085,
            0x7f030087,
            0x7f030088,
            0x7f030089,
            0x7f03010f,
            0x7f030110,
            0x7f030112,
            0x7f030113,
            0x7f030115
        };
        public static int CardView_android_minHeight = 1;
        public static int CardView_android_minWidth = 0;
        public static int CardView_cardBackgroundColor = 2;
        public static int CardView_cardCornerRadius = 3;
        public static int CardView_cardElevation = 4;
        public static int CardView_cardMaxElevation = 5;
        public static int CardView_cardPreventCornerOverlap = 6;
        public static int CardView_cardUseCompatPadding = 7;
        public static int CardView_contentPadding = 8;
        public static int CardView_contentPaddingBottom = 9;
        public static int CardView_contentPaddingLeft = 10;
        public static int CardView_contentPaddingRight = 11;
        public static int CardView_contentPaddingTop = 12;

        private styleable() {}
    }
}
