/*
 * Fills a share card layout with the user's nickname and one holding's name, code, holding balance
 * and today's profit, and supplies a snapshot of it for sharing. The holding and the inflated
 * layout may arrive in either order, so both setHoldInfo and createCustomView call bind, which
 * does nothing until both exist. getSnapshot renders the card to a bitmap and also stores it in
 * the shared snapshot tools.
 */
package com.fentalor.stock.module.share.hold;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentalor.stock.databinding.LayoutShareHoldStockBinding;
import com.fentalor.stock.module.share.base.ShareCustomViewDialogFragment;
import com.fentalor.stock.module.trade.api.response.HoldInfo;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.Utils;

/** Shares a picture of one holding: the stock, its total and today's profit. */
public class ShareHoldStockDialog extends ShareCustomViewDialogFragment {

    private HoldInfo holdInfo;
    private LayoutShareHoldStockBinding binding;

    public void setHoldInfo(HoldInfo holdInfo) {
        this.holdInfo = holdInfo;
        bind();
    }

    public void showDialog(Context context) {
        showInActivity(context);
    }

    @Override
    public View createCustomView(LayoutInflater inflater, ViewGroup container) {
        binding = LayoutShareHoldStockBinding.inflate(inflater, container, false);
        bind();
        return binding.getRoot();
    }

    private void bind() {
        if (binding == null || holdInfo == null) {
            return;
        }
        binding.tvNickname.setText(SingleManager.getUserInfo().getNickname());
        binding.tvStockName.setText(holdInfo.getSymbolName());
        binding.tvStockCode.setText(holdInfo.getSymbol());
        binding.tvHoldProfit.setText(format(holdInfo.getHoldingBalance()));
        binding.tvTodayProfit.setText(format(holdInfo.getTodayProfitLocal()));
    }

    /**
     * A null amount shows as dashes instead of reaching the formatter.
     */
    private static String format(Double value) {
        return value == null ? "--" : Utils.reBuildNumWidthSign(2, value);
    }

    @Override
    public Bitmap getSnapshot() {
        // binding is only set in createCustomView, so this must run after the view is created.
        Bitmap bitmap = SingleManager.getSnapshotTools().snapshot(binding.getRoot());
        SingleManager.getSnapshotTools().setSnapshot(bitmap);
        return bitmap;
    }
}
