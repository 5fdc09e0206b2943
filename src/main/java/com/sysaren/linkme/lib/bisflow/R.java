package com.sysaren.linkme.lib.bisflow;

public final class R {
    public static final class drawable {
        public static final int floatwindow_bg_view_big_bottom = 1694629888;
        public static final int floatwindow_bg_view_big_top = 1694629889;
        public static final int floatwindow_ic_free_flow = 1694629890;
        public static final int floatwindow_ic_free_flow_access_app = 1694629891;
        public static final int floatwindow_ic_free_flow_cancel = 1694629892;
        public static final int floatwindow_ic_free_flow_disabled_pressed = 1694629893;
        public static final int floatwindow_ic_free_flow_disabled_unpressed = 1694629894;
        public static final int floatwindow_ic_free_flow_enabled_pressed = 1694629895;
        public static final int floatwindow_ic_free_flow_enabled_unpressed = 1694629896;
        public static final int fw_big_button_shape = 1694629897;
    }

    public static final class id {
        public static final int big_window_layout = 1694760961;
        public static final int iv_floatwindow_cancel = 1694760965;
        public static final int ll_small_window = 1694760967;
        public static final int rl_container = 1694760960;
        public static final int rl_floatwindow_bg_top = 1694760962;
        public static final int tv_floatwindow_access_wifi = 1694760966;
        public static final int tv_floatwindow_free_flow_state = 1694760963;
        public static final int tv_floatwindow_pingan_wifi = 1694760964;
        public static final int tv_hint_fw = 1694760968;
    }

    public static final class layout {
        public static final int float_window_big = 1694695424;
        public static final int float_window_small = 1694695425;
    }
}
