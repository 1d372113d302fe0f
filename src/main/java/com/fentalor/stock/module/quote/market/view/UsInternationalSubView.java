/*
 * Builds a vertical form in code (placing name, amount field, available cash and a hidden error
 * line) and keeps the host page in step through IEcmSubView. Each edit of the amount recomputes
 * whether subscribing is allowed and the total text. A new balance recomputes only whether
 * subscribing is allowed. fillDataFromEcmInfo loads the fee, any earlier amount and the balance.
 * onSubNowTvClick checks the amount before a subscribe tap goes ahead, then postEcmApply or
 * postEcmModify sends the amount and finishes the hosting activity on success. The host must be
 * set with setmIEcmSubView before filling data, or the fill's updates are not reported.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.app.Activity;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.engine.base.BaseResponse;
import io.reactivex.rxjava3.core.Observable;
import observer.ResponseObserver;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.EcmInfo;
import com.yx.basic.utils.UIUtil;

import java.util.Locale;

/**
 * The international placing (ECM) part of the IPO subscription page: the amount to subscribe
 * (R.id.ecm_sub_money) against the cash available. Every change of the amount tells the page
 * whether it may subscribe and what the total (amount plus placing fee) is.
 */
public class UsInternationalSubView extends LinearLayout {

    /** The page hosting the view. */
    public interface IEcmSubView {
        void setSubBtnEnable(boolean enable);

        void setSubscribeMoneySpan(SpannableString spannableString);
    }

    private final TextView nameTv;
    private final EditText moneyEt;
    private final TextView availableTv;
    private final TextView errorTv;
    private IEcmSubView mIEcmSubView;
    /**
     * Stays 0 until a balance arrives, so no positive amount passes initSubBtnEnable before then.
     */
    private double availableMoney;
    /**
     * Stays 0 until an EcmInfo is filled in; it is added to the amount both for the cash limit and
     * for the shown total.
     */
    private double ecmFee;

    public UsInternationalSubView(Context context) {
        this(context, null);
    }

    public UsInternationalSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = UIUtil.dip2px(16);
        setPadding(pad, UIUtil.dip2px(8), pad, UIUtil.dip2px(8));
        nameTv = new TextView(context);
        moneyEt = new EditText(context);
        moneyEt.setId(R.id.ecm_sub_money);
        moneyEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        moneyEt.setHint(R.string.subscribe_money);
        availableTv = new TextView(context);
        errorTv = new TextView(context);
        // The error line is hidden until onSubNowTvClick rejects an amount, and every later edit
        // hides it again.
        errorTv.setTextColor(Color.parseColor("#E84545"));
        errorTv.setVisibility(GONE);
        addView(nameTv);
        addView(moneyEt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(availableTv);
        addView(errorTv);
        moneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears a shown rejection, because the new amount has not been checked
                // yet.
                errorTv.setVisibility(GONE);
                if (mIEcmSubView != null) {
                    mIEcmSubView.setSubBtnEnable(initSubBtnEnable());
                    // Commas are stripped as in amountText, so a prefilled "1,000.00" is read as
                    // 1000.00 and not treated as empty.
                    mIEcmSubView.setSubscribeMoneySpan(getMoneySpannableString(s.toString().trim().replace(",", ""), ecmFee));
                }
            }
        });
    }

    public void setmIEcmSubView(IEcmSubView view) {
        mIEcmSubView = view;
    }

    /** Shows the placing; an existing application (record) fills in its amount. */
    public void fillDataFromEcmInfo(EcmInfo ecmInfo, ECMRecordInfo recordInfo, CaptitalAccountInfo accountInfo) {
        if (ecmInfo != null) {
            nameTv.setText(ecmInfo.getDefineName());
            // The fee is set before the amount below, because setText fires the text watcher, and
            // its total and limit check must use this fee.
            ecmFee = ecmInfo.getEcmFee();
        }
        if (recordInfo != null && recordInfo.getApplyAmount() > 0) {
            // Only a positive earlier amount is shown; a record with 0 leaves the field empty.
            moneyEt.setText(format(recordInfo.getApplyAmount()));
        }
        // A balance that is missing or does not parse as a number leaves the previous available
        // cash in place.
        if (accountInfo != null && isNumber(accountInfo.getYxIpoBalance())) {
            updateAvailableMoneyText(Double.parseDouble(accountInfo.getYxIpoBalance()));
        }
    }

    public void updateAvailableMoneyText(double money) {
        availableMoney = money;
        // format gives two decimals with grouping, e.g. 12345.6 shows as "12,345.60".
        availableTv.setText(getContext().getString(R.string.available_cash) + " " + format(money));
        if (mIEcmSubView != null) {
            mIEcmSubView.setSubBtnEnable(initSubBtnEnable());
        }
    }

    /** An amount above zero and within the available cash can be subscribed. */
    public boolean initSubBtnEnable() {
        // Reads the field with commas removed; Double.parseDouble also accepts forms such as
        // "1e3".
        String text = amountText();
        if (!isNumber(text)) {
            return false;
        }
        double amount = Double.parseDouble(text);
        // Example: with cash 10,000 and fee 100, an amount of 9,900 passes (9,900 + 100 = 10,000)
        // but 9,901 does not; 0 or empty always fails.
        return amount > 0 && amount + ecmFee <= availableMoney;
    }

    /** "amount + fee" with the total in the accent colour; empty when no amount is entered. */
    public SpannableString getMoneySpannableString(String amount, double fee) {
        if (!isNumber(amount)) {
            return new SpannableString("");
        }
        // Example: amount "1000" and fee 12.5 give total "1,012.50" and text "1,012.50 (12.50)",
        // with the first 8 characters coloured.
        String total = format(Double.parseDouble(amount) + fee);
        SpannableString span = new SpannableString(total + " (" + format(fee) + ")");
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#2F6FE0")), 0, total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** Checks the amount when subscribe is tapped: true when it can go ahead, else shows why not. */
    public boolean onSubNowTvClick(TextView subscribeTv) {
        if (initSubBtnEnable()) {
            return true;
        }
        errorTv.setText(R.string.input_num_over_avaiable_cash_tips);
        errorTv.setVisibility(VISIBLE);
        // The button stays disabled until an edit to the amount makes the watcher report
        // enablement to the page again.
        subscribeTv.setEnabled(false);
        return false;
    }

    /** Applies the entered amount to the placing ecmId; on success the page closes. */
    public void postEcmApply(String ecmId, String defineName, boolean showLoading) {
        post(new IPOLoader().postEcmApply(ecmId, defineName, amountText()), showLoading);
    }

    /** Changes the application applyId to the entered amount; on success the page closes. */
    public void postEcmModify(String applyId, String defineName, boolean showLoading) {
        post(new IPOLoader().postEcmModify(applyId, defineName, amountText()), showLoading);
    }

    private String amountText() {
        return moneyEt.getText().toString().trim().replace(",", "");
    }

    private void post(Observable<BaseResponse<Object>> request, boolean showLoading) {
        // Requires the view to be created with an Activity as its context; the cast fails
        // otherwise, and the same activity is finished on success.
        Activity activity = (Activity) getContext();
        if (showLoading) {
            // Loading is wrapped with WithLoading only on request, so callers can send quietly.
            request = request.compose(new WithLoading<>(activity));
        }
        request.subscribe(new ResponseObserver<BaseResponse<Object>>() {
            @Override
            public void onNext(BaseResponse<Object> response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    // The committed message is formatted with an empty argument.
                    Tip.showToastText(getResources().getString(R.string.subscribe_commited, ""));
                    activity.finish();
                } else {
                    // A failed response leaves the page open and shows the server's message.
                    Tip.showToastText(response.getMsg());
                }
            }
        });
    }

    private static boolean isNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String format(double value) {
        return String.format(Locale.ENGLISH, "%,.2f", value);
    }
}
