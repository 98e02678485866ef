package com.fenlelix.imagepicker;

public final class R {
    public static final class attr {
        public static final int matchHeightToWidth = 2130771968;
        public static final int matchWidthToHeight = 2130771969;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }
    public static final class drawable {
        public static final int gallery_photo_selected = 2130837631;
        public static final int ic_action_accept = 2130837648;
        public static final int ic_action_cancel = 2130837649;
        public static final int ic_action_overflow = 2130837650;
        public static final int ic_launcher = 2130837660;
        public static final int photo_btn1 = 2130837683;
    }
    public static final class id {
        public static final int action_btn_cancel = 2131427598;
        public static final int action_btn_contianer = 2131427482;
        public static final int action_btn_done = 2131427599;
        public static final int action_settings = 2131427810;
        public static final int actionbar_cancel = 2131427757;
        public static final int actionbar_done = 2131427758;
        public static final int button_bar = 2131427597;
        public static final int camera_separator = 2131427746;
        public static final int gallery_grid = 2131427754;
        public static final int layout = 2131427743;
        public static final int layout_bottom = 2131427745;
        public static final int pager = 2131427596;
        public static final int previews_container = 2131427748;
        public static final int previews_separator = 2131427749;
        public static final int progress_bar = 2131427441;
        public static final int selected_photo = 2131427791;
        public static final int selected_photos_container = 2131427485;
        public static final int selected_photos_container_frame = 2131427483;
        public static final int selected_photos_empty = 2131427486;
        public static final int surfaceView = 2131427744;
        public static final int take_picture = 2131427747;
        public static final int thumbnail_image = 2131427756;
    }
    public static final class layout {
        public static final int activity_main = 2130903082;
        public static final int actionbar_custom_view_done_cancel = 2130903063;
        public static final int fragment_camera = 2130903121;
        public static final int fragment_gallery = 2130903123;
        public static final int grid_item_gallery_thumbnail = 2130903125;
        public static final int include_cancel_button = 2130903126;
        public static final int include_done_button = 2130903127;
        public static final int list_item_selected_thumbnail = 2130903142;
    }
    public static final class menu {
        public static final int main = 2131492872;
    }
    public static final class string {
        public static final int action_settings = 2131099650;
        public static final int app_name = 2131099648;
        public static final int cancel = 2131099652;
        public static final int done = 2131099651;
        public static final int hello_blank_fragment = 2131099653;
        public static final int hello_world = 2131099649;
    }
    public static final class styleable {
        public static final int[] CustomView = { 2130771968, 2130771969 };
        public static final int CustomView_matchHeightToWidth = 0;
        public static final int CustomView_matchWidthToHeight = 1;
    }
}
