package com.zaldavex.draw;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int circle_color = 2130968814;
        public static int circle_radius = 2130968815;
        public static int dash_line = 2130968939;
        public static int dash_size = 2130968940;
        public static int line_color = 2130969433;
        public static int line_height = 2130969434;
        public static int padding = 2130969663;

        private attr() {
        }
    }

    public static final class dimen {
        public static int draw_arrow_height = 2131165359;
        public static int draw_arrow_line_length = 2131165360;
        public static int draw_arrow_with = 2131165361;
        public static int draw_magnet_offset_x = 2131165362;
        public static int draw_magnet_offset_y = 2131165363;
        public static int draw_point_radius = 2131165364;
        public static int draw_shadow_with = 2131165365;
        public static int draw_stock_with = 2131165366;
        public static int draw_text_padding = 2131165367;
        public static int draw_text_size = 2131165368;

        private dimen() {
        }
    }

    public static final class id {
        public static int et_input = 2131362700;
        public static int tv_cancel = 2131365736;
        public static int tv_confirm = 2131365805;

        private id() {
        }
    }

    public static final class layout {
        public static int draw_default_dialog = 2131558763;

        private layout() {
        }
    }

    public static final class styleable {
        public static int CircleView_circle_color;
        public static int CircleView_circle_radius;
        public static int LineStyleView_dash_line;
        public static int LineStyleView_dash_size;
        public static int LineStyleView_is_line_type;
        public static int LineStyleView_line_color;
        public static int LineStyleView_line_height;
        public static int LineStyleView_line_padding;
        public static int LineStyleView_padding;
        public static int[] CircleView;
        public static int[] LineStyleView;

        static {
            styleable.CircleView = new int[] {2130968814, 2130968815};
            styleable.CircleView_circle_color = 0;
            styleable.CircleView_circle_radius = 1;
            styleable.LineStyleView = new int[] {2130968939, 2130968940, 2130969264, 2130969433, 2130969434, 2130969435, 2130969663};
            styleable.LineStyleView_dash_line = 0;
            styleable.LineStyleView_dash_size = 1;
            styleable.LineStyleView_is_line_type = 2;
            styleable.LineStyleView_line_color = 3;
            styleable.LineStyleView_line_height = 4;
            styleable.LineStyleView_line_padding = 5;
            styleable.LineStyleView_padding = 6;
        }

        private styleable() {
        }
    }

}
