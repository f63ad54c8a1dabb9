package com.zentanex.Magnet;

public final class R {

    public static final class anim {
        public static final int slide_down = 2131034128;
        public static final int slide_up = 2131034129;
    }

    public static final class drawable {
        public static final int bottom_shadow = 2130837589;
        public static final int ic_launcher = 2130837624;
        public static final int trash = 2130837673;
    }

    public static final class dimen {
        public static final int default_padding_bottom = 2131361885;
    }

    public static final class layout {
        public static final int x_button_holder = 2130968653;
    }

    public static final class menu {
        public static final int paranormal = 2131820545;
    }

    public static final class string {
        public static final int action_settings = 2131296308;
        public static final int app_name = 2131296310;
        public static final int hello_world = 2131296334;
    }

    public static final class style {
        public static final int AppTheme = 2131427495;
    }

    public static final class id {
        public static final int shadow = 2131755208;
        public static final int xButton = 2131755209;
        public static final int xButtonImg = 2131755210;
        public static final int action_settings = 2131755213;
    }
}
