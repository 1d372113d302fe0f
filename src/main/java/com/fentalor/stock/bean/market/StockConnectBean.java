/*
 * Holds the figures for the HKSCSH and HKSCSZ response entries: parseResponse scales each entry's
 * balance and net turnover and derives a usage ratio, and fillViews writes these numbers into the
 * sh, sz and total layouts. Fields start at 0, so fillViews before any parseResponse shows zero
 * amounts and "--" ratios. A later parseResponse overwrites only the codes present in the new
 * response.
 */
package com.fentalor.stock.bean.market;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.common.Global;
import com.yx.basic.utils.GsonUtils;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;

import format.QuoteFormatter;

import java.util.List;

/**
 * <b>沪深通</b>
 */
public class StockConnectBean extends MarketTab {

    /**
     * Response codes that select the sh and sz entries; entries with any other code are ignored.
     */
    private final String shCode = "HKSCSH";
    private final String szCode = "HKSCSZ";

    private double shNetTurnover;
    private double szNetTurnover;

    public StockConnectBean() {
    }

    private double shBalance;
    private double shRatio;
    private double szBalance;
    private double szRatio;

    /**
     * Looks up each text by layout id, then child id, so the view must contain layout_sh,
     * layout_sz and layout_all with those children, or findViewById returns null and setText
     * throws. A ratio of exactly 0, including one from a zero threshold, is shown as "--", and
     * both net turnover texts are colored by getColorForChange of their value.
     */
    public void fillViews(View view) {
        YXLog.e("SCMDATA", GsonUtils.getGson().toJson(this));
        ((TextView)(view.findViewById(R.id.layout_sh).findViewById(R.id.tv_title))).setText(R.string.sh_stock_all_balance);
        ((TextView)(view.findViewById(R.id.layout_sz).findViewById(R.id.tv_title))).setText(R.string.sz_stock_all_balance);

        //填充总成交额的title文本
        ((TextView)(view.findViewById(R.id.layout_all).findViewById(R.id.title_first))).setText(R.string.sh_shares_all);
        ((TextView)(view.findViewById(R.id.layout_all).findViewById(R.id.title_second))).setText(R.string.sz_shares_all);

        ((TextView)(view.findViewById(R.id.layout_sh).findViewById(R.id.tv_value_second))).setText(shRatio == 0 ? "--" : Utils.reBuildNum(2, shRatio) + "%");
        ((TextView)(view.findViewById(R.id.layout_sz).findViewById(R.id.tv_value_first))).setText(ResourceUtil.formatStringFromTop(R.string.prefix_yi, Utils.formatNumWithHundredMillionKeep2Decimal(szBalance)));
        ((TextView)(view.findViewById(R.id.layout_sz).findViewById(R.id.tv_value_second))).setText(szRatio == 0 ? "--" : Utils.reBuildNum(2, szRatio) + "%");

        // Language type 3 formats amounts with formatLargeAmount; any other type wraps the
        // hundred-million formatting in the prefix_yi string and adds a leading minus for negative
        // net turnover.
        if (Global.getAppLangType() == 3) {
            ((TextView)(view.findViewById(R.id.layout_sh).findViewById(R.id.tv_value_first))).setText(QuoteFormatter.formatLargeAmount(shBalance));
            ((TextView)(view.findViewById(R.id.layout_sz).findViewById(R.id.tv_value_first))).setText(QuoteFormatter.formatLargeAmount(szBalance));

            ((TextView)(view.findViewById(R.id.layout_all).findViewById(R.id.tv_value_first))).setText(QuoteFormatter.formatLargeAmount(shNetTurnover));
            ((TextView)(view.findViewById(R.id.layout_all).findViewById(R.id.tv_value_second))).setText(QuoteFormatter.formatLargeAmount(szNetTurnover));
        } else {
            ((TextView)(view.findViewById(R.id.layout_sh).findViewById(R.id.tv_value_first))).setText(ResourceUtil.formatStringFromTop(R.string.prefix_yi, Utils.formatNumWithHundredMillionKeep2Decimal(
                    shBalance)));
            ((TextView)(view.findViewById(R.id.layout_sz).findViewById(R.id.tv_value_first))).setText(ResourceUtil.formatStringFromTop(R.string.prefix_yi, Utils.formatNumWithHundredMillionKeep2Decimal(
                    szBalance)));

            ((TextView)(view.findViewById(R.id.layout_all).findViewById(R.id.tv_value_first))).setText(ResourceUtil.formatStringFromTop(R.string.prefix_yi, (shNetTurnover < 0 ? "-" : "") + Utils.formatNumWithHundredMillionKeep2Decimal(shNetTurnover)));
            ((TextView)(view.findViewById(R.id.layout_all).findViewById(R.id.tv_value_second))).setText(ResourceUtil.formatStringFromTop(R.string.prefix_yi, (szNetTurnover < 0 ? "-" : "") + Utils.formatNumWithHundredMillionKeep2Decimal(szNetTurnover)));
        }

        //净成交额
        ((TextView)(view.findViewById(R.id.layout_all).findViewById(R.id.tv_value_first))).setTextColor(QuoteFormatter.getColorForChange(shNetTurnover));
        ((TextView)(view.findViewById(R.id.layout_all).findViewById(R.id.tv_value_second))).setTextColor(QuoteFormatter.getColorForChange(szNetTurnover));
    }

    /**
     * A null response or list returns without touching earlier values; null entries are skipped,
     * and if a code appears twice the later entry wins.
     */
    public void parseResponse(ScmResponse response) {
        List<ScmResponse.ListBean> list;
        if (response == null || (list = response.list) == null) {
            return;
        }

        for (ScmResponse.ListBean listBean : list) {
            if (listBean == null) {
                continue;
            }

            if (TextUtils.equals(listBean.code, shCode)) {
                // Dividing by 10^priceBase scales the raw amount: posAmt 123456 with priceBase 2
                // gives 1234.56. Net turnover is scaled the same way.
                shBalance = listBean.posAmt / Math.pow(10, listBean.priceBase);
                // The ratio is the unscaled posAmt as a percent of thresholdAmount, and 100.0
                // forces floating-point division: posAmt 250 with threshold 1000 gives 25.0. A
                // zero threshold gives 0 instead of dividing by zero.
                shRatio = listBean.thresholdAmount != 0 ? listBean.posAmt * 100.0 / listBean.thresholdAmount : 0;

                shNetTurnover = listBean.netTurnover / Math.pow(10, listBean.priceBase);
            } else if (TextUtils.equals(listBean.code, szCode)) {
                // Same scaling and ratio as the sh branch, stored in the sz fields.
                szBalance = listBean.posAmt / Math.pow(10, listBean.priceBase);
                szRatio = listBean.thresholdAmount != 0 ? listBean.posAmt * 100.0 / listBean.thresholdAmount : 0;
                szNetTurnover = listBean.netTurnover / Math.pow(10, listBean.priceBase);
            }
        }
    }
}
