/*
 * Renders one row of a financial report list: a company name with its publish date, plus the names
 * of a rising and a falling asset. updateData stores the bean and fills the four text views. Each
 * of the three name views opens the stock detail screen for its asset when tapped. Click handlers
 * read the stored bean at tap time, so taps before updateData, or on a missing asset, do nothing.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.AssetBase;
import com.fentalor.stock.module.quote.api.bean.AssetFinancial;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.utils.DateUtil;

import java.util.concurrent.TimeUnit;

import observer.ResponseObserver;

import binding.ViewClicks;

import kotlin.Unit;

public class FinancialReportItemView extends LinearLayout {


    private Context mContext;
    private TextView mName;
    private TextView mPublicDate;
    private TextView mSelectUp;
    private TextView mSelectFall;
    /**
     * Bean from the last non-null updateData call; the click handlers read market and symbol from
     * it.
     */
    private FinancialReportResponse.FinancialReportListBean mListBean;

    public FinancialReportItemView(Context context) {
        this(context, null);
    }

    public FinancialReportItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FinancialReportItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Inflates the layout into this view as its children and wires the clicks. throttleFirst
     * passes at most one tap per 500 ms per view, so a quick double tap opens a single detail
     * screen.
     */
    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        View inflate = inflate(mContext, R.layout.financial_report_item_view, this);
        mName = inflate.findViewById(R.id.tv_stock_name);
        mPublicDate = inflate.findViewById(R.id.tv_public_date);
        mSelectUp = inflate.findViewById(R.id.tv_up_select);
        mSelectFall = inflate.findViewById(R.id.tv_fall_select);

        ViewClicks.clicks(mName).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit o) {
                        super.onNext(o);
                        if (mListBean!=null && mListBean.getFinance()!=null){
                            StockDetailActivity.startActivity(mContext,mListBean.getFinance().getMarket(),mListBean.getFinance().getSymbol());
                        }
                    }
                });
        ViewClicks.clicks(mSelectUp).throttleFirst(500,TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit o) {
                        super.onNext(o);
                        if (mListBean!=null && mListBean.getRise()!=null) {
                            StockDetailActivity.startActivity(mContext, mListBean.getRise().getMarket(), mListBean.getRise().getSymbol());
                        }
                    }
                });
        ViewClicks.clicks(mSelectFall).throttleFirst(500,TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit o) {
                        super.onNext(o);
                        if (mListBean!=null && mListBean.getFall()!=null) {
                            StockDetailActivity.startActivity(mContext, mListBean.getFall().getMarket(), mListBean.getFall().getSymbol());
                        }
                    }
                });
    }

    public void bindName(String name) {
        mName.setText(name);
    }

    /**
     * Parses the raw value with the pattern yyyyMMddHHmmssSSS and shows only month and day in
     * MM-dd form.
     */
    public void bindPublicDate(String publicDate) {
       publicDate= DateUtil.formatDateToStr(DateUtil.generateDate(publicDate,"yyyyMMddHHmmssSSS"),"MM-dd");
        mPublicDate.setText(publicDate);
    }

    public void bindSelectUp(String up) {
        mSelectUp.setText(up);
    }

    public void bindSelectFall(String fall) {
        mSelectFall.setText(fall);
    }

    /**
     * Null input leaves the row unchanged. A missing finance entry shows -- for both name and
     * date. A missing rise or fall shows the R.string.havent text, and tapping it then opens
     * nothing.
     */
    public void updateData(FinancialReportResponse.FinancialReportListBean listBean) {
        if (listBean == null) {
            return;
        }
        mListBean = listBean;
        AssetFinancial financial = listBean.getFinance();
        AssetBase rise = listBean.getRise();
        AssetBase fall = listBean.getFall();

        if (financial!=null) {
            bindName(financial.getName());
            bindPublicDate(financial.getPublishDate());
        }else{
            bindName("--");
            mPublicDate.setText("--");
        }

        if (rise!=null) {
            bindSelectUp(rise.getName());
        }else{
            bindSelectUp(ResourceUtil.getStringFromTop(R.string.havent));
        }

        if (fall!=null) {
            bindSelectFall(fall.getName());
        }else{
            bindSelectFall(ResourceUtil.getStringFromTop(R.string.havent));
        }
    }
}
