/*
 * Wraps a list of BaseNotice items that stays null until set; @Keep stops code shrinking from
 * removing or renaming the class.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

import androidx.annotation.Keep;

import com.yx.basic.model.http.api.ashare.response.BaseNotice;

import java.util.List;

/** One page of a stock's announcements. */
@Keep
public class NoticeListResponse {
    private List<BaseNotice> list;

    public List<BaseNotice> getList() {
        return list;
    }
}
