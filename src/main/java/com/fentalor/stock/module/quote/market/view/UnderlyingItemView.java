/*
 * A row that shows one underlying asset's quote, with name, code, price, change and percent
 * change, coloured by the direction of the change. Its background colour follows the user's
 * rise/fall colour setting. The switch button opens DerivativeStockListActivity for a result and
 * sends the derivative type from the listener. When that activity returns a market and a symbol,
 * handleActivityResult passes them back through the same UnderlyingSelectListener. updateData does
 * all the drawing and ignores a missing asset.
 */
package com.fentalor.stock.module.quote.market.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.AssetQuote;
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse;
import com.fentalor.stock.module.quote.market.DerivativeStockListActivity;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.Utils;

import java.util.concurrent.TimeUnit;

import format.QuoteFormatter;
import kotlin.Unit;
import observer.ResponseObserver;
import binding.ViewClicks;

public class UnderlyingItemView extends ConstraintLayout {

    private Context mContext;

    private TextView mNameTv;
    private TextView mCodeTv;
    private TextView mPriceTv;
    private TextView mChangeTv;
    private TextView mRocTv;
    private TextView mSwitchTv;
    private View mBottonLine;

    private UnderlyingSelectListener mUnderlyingView;

    public UnderlyingItemView(@NonNull Context context) {
        this(context, null);
    }

    public UnderlyingItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderlyingItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        inflate(mContext, R.layout.underlying_item_view, this);
        mNameTv = findViewById(R.id.tv_stock_name);
        mCodeTv = findViewById(R.id.tv_code);
        mPriceTv = findViewById(R.id.tv_price);
        mChangeTv = findViewById(R.id.tv_change);
        mRocTv = findViewById(R.id.tv_roc);
        mSwitchTv = findViewById(R.id.tv_switch);
        mBottonLine = findViewById(R.id.bottom_line);

        // The click is throttled to one per 500 ms and only works when the view's context is a
        // BaseActivity; otherwise nothing opens.
        ViewClicks.clicks(mSwitchTv).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit event) {
                        super.onNext(event);
                        if (mContext instanceof BaseActivity) {
                            Intent intent = new Intent(mContext, DerivativeStockListActivity.class);
                            if (mUnderlyingView != null) {
                                // The DerivativeType extra is added only when a listener has been
                                // set.
                                intent.putExtra("DerivativeType", mUnderlyingView.getDerivativeType());
                            }
                            ((BaseActivity) mContext).startActivityForResult(intent, (activity, requestCode, resultCode, data) -> handleActivityResult(activity, requestCode, resultCode, data));
                        }
                    }
                });
    }

    private void handleActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // The listener is called only when the result is OK, data is present, and both the market
        // and the symbol extras are non-empty.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String market = data.getStringExtra("key_market");
            String symbol = data.getStringExtra("key_symbol");
            if (!TextUtils.isEmpty(market) && !TextUtils.isEmpty(symbol) && mUnderlyingView != null) {
                mUnderlyingView.onMarketSymbolSelected(market, symbol);
            }
        }
    }

    /**
     * A colour setting of 1 maps a change of zero or more to cbbc_bg_rise and a negative change to
     * cbbc_bg_fall; any other setting swaps the two. For example, with a change of -5, a setting
     * of 1 gives cbbc_bg_fall and a setting of 2 gives cbbc_bg_rise.
     */
    private int getBgColor(double netchng) {
        int colorType = SingleManager.getUserInfo().getLineColorHk();
        boolean isRedBgRise = colorType == 1;
        return ResUtils.getColorFromTop(isRedBgRise ? (netchng >= 0 ? R.color.cbbc_bg_rise : R.color.cbbc_bg_fall)
                : netchng >= 0 ? R.color.cbbc_bg_fall : R.color.cbbc_bg_rise);
    }

    public void setUnderlyingView(UnderlyingSelectListener listener) {
        mUnderlyingView = listener;

    }

    public void updateData(AssetWarrantResponse warrantResponse) {
        // A null response or asset returns early and leaves the previously drawn values on screen.
        if (warrantResponse == null || warrantResponse.getAsset() == null) return;

        AssetQuote asset = warrantResponse.getAsset();
        setBackgroundColor(getBgColor(asset.getNetchng()));
        int color = QuoteFormatter.getColorForChange(asset.getNetchng());
        mNameTv.setText(asset.getName());
        // Joins the symbol and the upper-cased market, so "700" and "hk" give "700.HK". The market
        // must not be null here.
        mCodeTv.setText(asset.getSymbol() + "." + asset.getMarket().toUpperCase());
        mBottonLine.setBackgroundColor(color);
        mPriceTv.setTextColor(color);
        mChangeTv.setTextColor(color);
        mRocTv.setTextColor(color);
        // Prices arrive as scaled integers and are divided by 10 to the power priceBase; for
        // example, 32460 with priceBase 3 becomes 32.46. A price of zero shows "--".
        mPriceTv.setText(asset.getLatestPrice() == 0 ? "--" : Utils.addCommaForNumStr(asset.getPriceBase(), asset.getLatestPrice() / Math.pow(10, asset.getPriceBase()), "--"));
        // The change is scaled by the same priceBase. A change of zero shows "--", and the true
        // flag is passed on to addCommaForStr.
        mChangeTv.setText(asset.getNetchng() == 0 ? "--" : Utils.addCommaForStr(asset.getPriceBase(), String.valueOf(asset.getNetchng() / Math.pow(10, asset.getPriceBase())), true));
        // The percent change is divided by 100 before formatting, so 1234 becomes 12.34 and is
        // shown with a "%" suffix.
        mRocTv.setText(asset.getPctchng() == 0 ? "--" : Utils.reBuildNumWidthSign(2, asset.getPctchng() / 100.00) + "%");
    }

    /**
     * The listener supplies the derivative type sent to the list activity and receives the market
     * and symbol picked there.
     */
    public interface UnderlyingSelectListener {
        void onMarketSymbolSelected(String market, String symbol);

        String getDerivativeType();
    }
}
