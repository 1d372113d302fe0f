/* Stand-in for SmartRefreshLayout 1.x (not served): its resources the app uses, kept in the app's res. */
package com.scwang.smartrefresh.layout;

public final class R {
    public static final class string {
        public static final int srl_header_pulling = com.fentalor.stock.R.string.srl_header_pulling;
        public static final int srl_header_release = com.fentalor.stock.R.string.srl_header_release;
        public static final int srl_header_refreshing = com.fentalor.stock.R.string.srl_header_refreshing;
        public static final int srl_header_finish = com.fentalor.stock.R.string.srl_header_finish;
        public static final int srl_footer_pulling = com.fentalor.stock.R.string.srl_footer_pulling;
        public static final int srl_footer_release = com.fentalor.stock.R.string.srl_footer_release;
        public static final int srl_footer_loading = com.fentalor.stock.R.string.srl_footer_loading;
        public static final int srl_footer_finish = com.fentalor.stock.R.string.srl_footer_finish;
        public static final int srl_footer_nothing = com.fentalor.stock.R.string.srl_footer_nothing;
    }
}
