/*
 * A vertical block that inflates one underlying-asset row and two derivative rows, one for fall
 * and one for rise. Each row opens StockDetailActivity for the quote it shows.
 * updateUnderlyingDerivative stores the latest AssetWarrantResponse in mAssetWarrant and pushes it
 * to the child views. The click handlers read mAssetWarrant when they run, so they always use the
 * latest response. Clicks are throttled to the first one in each 500 ms window.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import observer.ResponseObserver;
import binding.ViewClicks;

public class UnderlyingDerivativeView extends LinearLayout {

    private Context mContext;
    private UnderlyingItemView mUnderlyingItemView;
    private DerivativeItemView mTrendFallView;
    private DerivativeItemView mTrendRiseView;
    private AssetWarrantResponse mAssetWarrant;

    /**
     * These constants are passed as the third argument to the fall and rise rows: Type_WARRANT to
     * the fall row and Type_CBBC to the rise row.
     */
    public static final int Type_WARRANT = 0;
    public static final int Type_CBBC = 1;

    public UnderlyingDerivativeView(Context context) {
        this(context, null);
    }

    public UnderlyingDerivativeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderlyingDerivativeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);

        inflate(mContext, R.layout.underlying_derivative_view, this);
        mUnderlyingItemView = findViewById(R.id.mUnderlyingItemView);
        mTrendFallView = findViewById(R.id.mTrendFallView);
        mTrendRiseView = findViewById(R.id.mTrendRiseView);

        // throttleFirst lets the first click through and drops any further clicks within 500 ms,
        // so a quick double tap opens only one detail screen.
        ViewClicks.clicks(mUnderlyingItemView).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit event) {
                        super.onNext(event);
                        // mAssetWarrant is null until the first update, so clicks before that open
                        // nothing.
                        if (mAssetWarrant != null && mAssetWarrant.getAsset() != null) {
                            StockDetailActivity.startActivity(mContext, mAssetWarrant.getAsset().getMarket(),
                                    mAssetWarrant.getAsset().getSymbol());
                        }
                    }
                });
        ViewClicks.clicks(mTrendFallView).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit event) {
                        super.onNext(event);
                        if (mAssetWarrant != null && mAssetWarrant.getFall() != null) {
                            StockDetailActivity.startActivity(mContext, mAssetWarrant.getFall().getMarket(),
                                    mAssetWarrant.getFall().getSymbol());
                        }
                    }
                });
        ViewClicks.clicks(mTrendRiseView).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit event) {
                        super.onNext(event);
                        if (mAssetWarrant != null && mAssetWarrant.getRise() != null) {
                            StockDetailActivity.startActivity(mContext, mAssetWarrant.getRise().getMarket(),
                                    mAssetWarrant.getRise().getSymbol());
                        }
                    }
                });

    }

    /**
     * Passes the listener on to the underlying row, which uses it for its switch button.
     */
    public void setUnderlyingView(UnderlyingItemView.UnderlyingSelectListener listener) {
        mUnderlyingItemView.setUnderlyingView(listener);
    }

    /**
     * response must not be null; getFall is called on it directly, unlike the underlying row's own
     * null check.
     */
    public void updateUnderlyingDerivative(AssetWarrantResponse response, int type){
        mAssetWarrant = response;
        mUnderlyingItemView.updateData(response);
        // The caller's type is passed to both rows; each row also gets a fixed constant as its
        // second type argument.
        mTrendFallView.updateData(response.getFall(), type, Type_WARRANT);
        mTrendRiseView.updateData(response.getRise(), type, Type_CBBC);
    }

}
