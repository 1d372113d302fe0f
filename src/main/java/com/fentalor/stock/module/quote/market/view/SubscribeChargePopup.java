/*
 * A full-width popup that lists the subscription lots of an IPO and lets the user pick one before
 * confirming. Each row compares the cash its lot needs with the available balance, writes the
 * result onto the item through setIpoBalanceEnough, and shows a message that depends on
 * subscribeType. The highlighted row is tracked in two ways: by selectedCharge and by a view tag
 * "old". selectCharge moves both when a row is tapped. Opening the popup sets the activity window
 * alpha to 0.7, and both the dismiss listener and the root touch handler set it back to 1.
 * onConfirmClick hands selectedCharge to the listener.
 */
package com.fentalor.stock.module.quote.market.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.WeixinOpener;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.module.quote.api.bean.IpoInfo.QtyAndCharge;
import com.fentalor.stock.views.itemdivider.CommonItemDivider;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.Utils;

import java.util.List;
import java.util.Locale;

public class SubscribeChargePopup extends PopupWindow {

    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private TextView cancelTv, confirmTv;
    private IpoInfo ipoInfo;
    private CaptitalAccountInfo accountInfo;
    private SelectListener listener;
    /**
     * Starts as the lot passed to the constructor. bindChargeItem matches rows against it with
     * equals, and confirm does nothing while it is null.
     */
    private QtyAndCharge selectedCharge;
    /**
     * Only the values "1" and "2" are tested. "2" takes the required cash from getLeastCash; every
     * other value uses the applied amount plus the booking fee.
     */
    private String subscribeType;
    private String currency;
    private double availableBalance;

    public SubscribeChargePopup(Context context, IpoInfo ipoInfo, CaptitalAccountInfo accountInfo, QtyAndCharge qtyAndCharge, double availableBalance, String subscribeType) {

        this.context = context;
        this.ipoInfo = ipoInfo;
        this.accountInfo = accountInfo;
        this.subscribeType = subscribeType;
        this.availableBalance = availableBalance;
        this.currency = WeixinOpener.getCurrencyName(context, ipoInfo.getMoneyType());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // the size comes from setWidth and setHeight below.
        rootView = inflater.inflate(R.layout.layout_pop_stock_subscribe, null);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        //设置布局方向
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        //添加分割线
        recyclerView.addItemDecoration(
                new CommonItemDivider(context, LinearLayoutManager.VERTICAL,
                        (int) context.getResources().getDimension(R.dimen.dp_066),
                        context.getResources().getColor(R.color.dividerColor)));

        cancelTv = rootView.findViewById(R.id.tv_cancel);
        confirmTv = rootView.findViewById(R.id.tv_confirm);

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable is set so the popup takes key and touch focus while it is shown.
        setFocusable(true);
        setAnimationStyle(R.style.popupAnimation);
        // The context must be an Activity, because its window is dimmed here and restored later.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

        lp.alpha = 0.7f;
        ((Activity) context).getWindow().setAttributes(lp);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        bindListeners(activity);

        List<QtyAndCharge> qtyAndCharges = ipoInfo.getQtyAndCharges();
        selectedCharge = qtyAndCharge;
        // If the lot list is null or empty, no adapter is attached and the list stays blank.
        if (qtyAndCharges != null && qtyAndCharges.size() > 0)
            bindChargeList(qtyAndCharges);
    }

    /**
     * 绑定监听
     *
     * @param activity
     */
    private void bindListeners(Activity activity) {
        // Touch events that reach the root view are all consumed, and a finger lift there closes
        // the popup.
        rootView.setOnTouchListener((v, ev) -> onRootTouch(activity, v, ev));
        setOnDismissListener(() -> restoreWindowAlpha(activity));

        cancelTv.setOnClickListener(this::onCancelClick);
        confirmTv.setOnClickListener(this::onConfirmClick);
    }

    /**
     * 绑定手数项
     *
     * @param data
     */
    private void bindChargeList(List<QtyAndCharge> data) {
        // Registers item_subscribe_tap for QtyAndCharge rows, with bindChargeItem as the binder,
        // and loads the list into it.
        SlimAdapter.create().register(R.layout.item_subscribe_tap, QtyAndCharge.class, this::bindChargeItem).attachTo(recyclerView).updateData(data);
    }


    private void bindChargeItem(QtyAndCharge item, IViewInjector injector) {
        TextView itemTv = injector.findViewById(R.id.tv_item);
        // The "old" tag marks the highlighted row so that selectCharge can find it later with
        // findViewWithTag. The tag is cleared in the else branch because row views are reused.
        if (item.equals(selectedCharge)) {
            itemTv.setTag("old");
            itemTv.setTextColor(BaseApplication.get().getResources().getColor(R.color.dark_default_text_color));
        } else {
            itemTv.setTag(null);
            itemTv.setTextColor(BaseApplication.get().getResources().getColor(R.color.dark_third_text_color));
        }
        double cash;
        // For example, with an applied amount of 5000, a booking fee of 100 and a balance of 5050,
        // a type other than "2" needs 5100. That is more than 5050, so the insufficient branch
        // runs.
        if ("2".equals(subscribeType))
            cash = getLeastCash(item);
        else
            cash = item.getApplied_amount() + ipoInfo.getBookingFee();

        double applied_amount = item.getApplied_amount();
        String format;
        if (availableBalance < cash) {
            // Type "1" shows a single shortfall message. Other types show the lot line, then a
            // second line with the needed cash rounded by Utils.up to 2 and the financing
            // multiple.
            if ("1".equals(subscribeType)) {
                format = String.format(Locale.ENGLISH, context.getResources().getString(R.string.subscribe_crash_not_enough)
                        , item.getShared_applied(), Utils.reBuildNum(2, applied_amount), currency);
            } else {
                format = String.format(Locale.ENGLISH, context.getResources().getString(R.string.subscribe_pop_window_num_and_money)
                        , item.getShared_applied(), Utils.reBuildNum(2, applied_amount), currency) + "\n" +
                        String.format(context.getResources().getString(R.string.subscribe_finance_crash_not_enough), Utils.up(cash, 2) + "", currency, Utils.reBuildNum(0, item.getFinancingMultiple()));
            }
            // The affordability flag is stored on the data item itself, so the listener gets it
            // together with the lot.
            item.setIpoBalanceEnough(false);
        } else {
            format = String.format(Locale.ENGLISH, context.getResources().getString(R.string.subscribe_pop_window_num_and_money)
                    , item.getShared_applied(), Utils.reBuildNum(2, applied_amount), currency);
            item.setIpoBalanceEnough(true);
        }

        itemTv.setText(format);

        injector.itemView().setOnClickListener(v -> selectCharge(itemTv, item, v));
    }

    /**
     * 选中项
     *
     * @param tv
     * @param item
     * @param v
     */
    private void selectCharge(TextView tv, QtyAndCharge item, View v) {
        // Clears the row that is highlighted now, if it is attached, before highlighting the
        // tapped one. Choosing a row does not close the popup; the confirm button is still needed.
        TextView itemTv = recyclerView.findViewWithTag("old");
        if (itemTv != null) {
            itemTv.setTag(null);
            itemTv.setTextColor(BaseApplication.get().getResources().getColor(R.color.dark_third_text_color));
        }

        tv.setTag("old");
        tv.setTextColor(BaseApplication.get().getResources().getColor(R.color.dark_default_text_color));
        selectedCharge = item;
    }

    /**
     * 触摸事件
     *
     * @param activity
     * @param v
     * @param event
     */
    private boolean onRootTouch(Activity activity, View v, MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_UP)) {
            dismiss();
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1f;
            activity.getWindow().setAttributes(lp);
        }
        // Returning true marks every event as handled, including those that do not close the
        // popup.
        return true;
    }

    /**
     * 恢复弹窗触发时对背景设置的透明度
     *
     * @param activity
     */
    private static void restoreWindowAlpha(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 取消点击事件
     *
     * @param v
     */
    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * 确定点击事件
     *
     * @param v
     */
    private void onConfirmClick(View v) {
        // With no listener or no selection, confirm does nothing and the popup stays open.
        if (listener != null && selectedCharge != null) {
            listener.onChargeSelected(selectedCharge);
            dismiss();
        }
    }

    private double getLeastCash(QtyAndCharge qac) {
        // Returns 0 when ipoInfo is null; otherwise it returns the lot's own least cash.
        if (ipoInfo == null) {
            return 0d;
        }

        return qac.getLeastCash();
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public interface SelectListener {
        void onChargeSelected(QtyAndCharge item);
    }
}
