package com.fentalor.stock.cryptos;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.DateUtil;

import java.util.Date;

/**
 * Time text with a pattern taken from a string resource.
 */
public final class DateUtils2 {
    private DateUtils2() {
    }

    /**
     * time is either epoch milliseconds or a 17-digit yyyyMMddHHmmssSSS quote time; null or 0
     * gives "--".
     */
    public static String formatTime17(Long time, int patternRes) {
        if (time == null || time == 0) return "--";
        String pattern = BaseApplication.get().getString(patternRes);
        if (time > 10_000_000_000_000L) {
            return DateUtil.changeDateFormat((time + "00000000000000000").substring(0, 17), "yyyyMMddHHmmssSSS", pattern);
        }
        return DateUtil.formatDateToStr(new Date(time), pattern);
    }
}
