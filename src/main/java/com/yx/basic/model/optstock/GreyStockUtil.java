/*
 * Keeps one process-wide list of grey-market stocks and the user's grey quote display type. A load
 * queries the "hk" grey list and keeps only successful responses. It appends their entries to the
 * list, then runs and clears the pending Runnables in the callback set. changed() edits that list
 * from a Stock's grey flag and supported markets and reports whether anything changed. The display
 * type is a boolean in shared preferences, read with a default of true and flipped by
 * switchGreyType().
 */
package com.yx.basic.model.optstock;

import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.http.api.response.GreyStockListResponse;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class GreyStockUtil {
    /**
     * Volatile so the double-checked locking in get() never publishes a partly built instance.
     */
    private static volatile GreyStockUtil mInstance;
    private final static String TAG = "GreyStockUtil";
    private ArrayList<GreyStockListResponse.ListBean> mGreyStocks = new ArrayList<>();
    /**
     * Pending callbacks; each runs at most once per callback() because the set is cleared after
     * the run.
     */
    private HashSet<Runnable> mCallbackSet = new HashSet<>();

    // 灰度行情类型的存储键
    public static final String GREY_QUOTE_TYPE = "grey_quote_type";

    private GreyStockUtil() {
    }
    /**
     * mIsLoading is true from subscription until completion or error; mHasQueryGrey turns true
     * once a successful list has been received.
     */
    private boolean mIsLoading = false;
    private boolean mHasQueryGrey = false;
    private Disposable mDisposable;

    public static GreyStockUtil get() {
        if (mInstance == null) {
            synchronized (GreyStockUtil.class) {
                if (mInstance == null) {
                    mInstance = new GreyStockUtil();
                }
            }
        }
        return mInstance;
    }

    private void loadGreyStock() {
        // Disposing the previous subscription stops an earlier load from delivering into the list
        // alongside this one.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        //拉取灰度股列表
        QuoteModelHelper.getQuoteHttpLoader().queryGreyStockList("hk")
                .filter(v -> v.isSuccess())
                .subscribe(new Observer<QuoteHttpResponse<GreyStockListResponse>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mIsLoading = true;
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull QuoteHttpResponse<GreyStockListResponse> greyStockListResponseQuoteHttpResponse) {
                        // Appends to the existing entries rather than replacing them.
                        mGreyStocks.addAll(greyStockListResponseQuoteHttpResponse.getData().getList());
                        mHasQueryGrey = true;
                        callback();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        YXLog.e(TAG, e);
                        // Pending callbacks also run on failure, so waiters are released even
                        // without data.
                        callback();
                        mIsLoading = false;
                    }

                    @Override
                    public void onComplete() {
                        mIsLoading = false;
                    }
                });
    }

    void callback() {
        Iterator iterator = mCallbackSet.iterator();
        while (iterator.hasNext()) {
            // Each task runs synchronously on the thread that called callback().
            Runnable next = (Runnable) iterator.next();
            next.run();
        }
        mCallbackSet.clear();
    }


    /**
     * 根据股票的灰度标记更新本地灰度股列表.
     * @param stock 股票
     * @return 列表是否有变化
     */
    public boolean changed(Stock stock) {
        // Example: a flagged stock not yet listed is added with its market, code and supported
        // markets, and the method returns true. A listed stock whose flag is now false is removed.
        // A listed, flagged stock only changes when its supported markets differ.
        boolean changed = false;
        GreyStockListResponse.ListBean greyStock = getGreyStockInfo(stock);
        if (greyStock != null) {

            //不再是灰度股，移除
            if (!stock.isGrey_flag()) {
                mGreyStocks.remove(greyStock);
                changed = true;
            } else {
                //存在，检查状态
                if (greyStock.getSupportGreyMarkets() != stock.getSupportGreyMarkets()) {
                    greyStock.setSupportGreyMarkets(stock.getSupportGreyMarkets());
                    changed = true;
                }
            }
        } else {
            //插入
            if (stock.isGrey_flag()) {
                GreyStockListResponse.ListBean listBean = new GreyStockListResponse.ListBean();
                listBean.setSupportGreyMarkets(stock.getSupportGreyMarkets());
                listBean.setMarket(stock.getMarket());
                listBean.setCode(stock.getCode());
                mGreyStocks.add(listBean);
                changed = true;
            }
        }
        return changed;
    }

    public boolean isHLGreyQuote() {
        // Reads true when nothing has been saved yet.
        return SharedPrefsUtils.getTools().getBoolean(GREY_QUOTE_TYPE, true);
    }

    public void post(Runnable task) {
        if (task != null) {
            // Runs the task immediately on the caller's thread; null is ignored.
            task.run();
        }
    }

    public void switchGreyType() {
        // With nothing saved, the current value reads true, so the first switch stores false.
        SharedPrefsUtils.getTools().saveBoolean(GREY_QUOTE_TYPE, !isHLGreyQuote());
    }

    public GreyStockListResponse.ListBean getGreyStockInfo(Stock stock) {
        return null;
    }
}
