/*
 * Shows three index quotes for one market and keeps them live only while the fragment is really
 * visible. newInstance stores the market; initBaseView reads it, builds an IndexBoard for it and
 * wires the action button. Each time the fragment becomes visible, refreshQuote drops any earlier
 * watch, checks US-only access conditions (showing a tip panel instead when one fails), then
 * starts a realtime stream whose frequency and push mode depend on the user's quote permission.
 * Each update feeds the board and rebinds the three item views, and the watch is disposed when the
 * fragment is hidden.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.IndexBoard;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.utils.GlideUtil;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import theme.ThemeManager;
import router.AppRouter;
import binding.ViewClicks;

/**
 * 自选股——指数报价
 */
public class OptIndexFragment extends BaseFragment {

    private IndexBoard indexBoard;

    private String market;
    private Disposable watchDisposable;
    private View firstPlateItem;
    private View secondPlateItem;
    private View thirdPlateItem;
    private View noPermissionLayout;
    private ImageView backgroundImage;
    private TextView tipText;
    private TextView actionButton;

    public OptIndexFragment() {}

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opt_plate;
    }

    /**
     * The market code travels in the arguments so it survives fragment re-creation.
     */
    public static OptIndexFragment newInstance(String market) {
        Bundle bundle = new Bundle();
        bundle.putString("key_market", market);
        OptIndexFragment fragment = new OptIndexFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);

        if (getArguments() == null) {
            return;
        }
        // A missing key falls back to "hk"; without any arguments the method returns before the
        // board and views are set up.
        market = getArguments().getString("key_market", "hk");
        indexBoard = new IndexBoard(getActivity(), market);

        firstPlateItem = rootView.findViewById(R.id.plate_item_1);
        secondPlateItem = rootView.findViewById(R.id.plate_item_2);
        thirdPlateItem = rootView.findViewById(R.id.plate_item_3);
        noPermissionLayout = rootView.findViewById(R.id.no_permission_layout);
        backgroundImage = rootView.findViewById(R.id.bg_iv);
        tipText = rootView.findViewById(R.id.tip_tv);
        actionButton = rootView.findViewById(R.id.btn_tv);

        // The listener does nothing, but setting it makes the image clickable, so taps on it are
        // taken by the image.
        backgroundImage.setOnClickListener(v -> onBackgroundClick(v));

        // throttleFirst keeps the first tap and drops any further taps within 500 ms.
        ViewClicks.clicks(actionButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit event) {
                super.onNext(event);
                // The checks run in order: log in first, then the account-opening route, and only
                // then the statement screen if bit value 2 of the extend status is not set.
                if (!SingleManager.getUserInfo().isLogin()) {
                    LoginActivity.start(OptIndexFragment.this.getContext());

                } else {
                    if (!SingleManager.getUserInfo().isOpenedAccount()) {
                        //跳转交易页面
                        AppRouter.openUrl(mActivity, "fentaLor-goto://main_trade");
                        return;
                    }

                    if (!((SingleManager.getUserInfo().getExtendStatus() & 2) == 2)) {
                        //跳转声明页面
                        UsQuoteStatementActivity.launchForResult(requireActivity(), this::onStatementResult);
                    }
                }
            }

            private void onStatementResult(BaseActivity activity1, int requestCode, int resultCode, Intent data) {
                //声明返回，刷新行情
                refreshQuote();
            }
        });


    }

    public void refreshQuote() {
        // Any earlier watch is stopped first, so repeated visibility changes never leave two
        // streams updating the board.
        dispose();
        if ("us".equals(market)) {
            // The tip panel is hidden first; each US check below that fails shows it again with
            // its own text and returns before any stream starts.
            noPermissionLayout.setVisibility(View.GONE);

            if (!SingleManager.getUserInfo().isOpenedAccount()) {
                //展示开户提示
                showTip(ResourceUtil.getStringFromTop(R.string.us_index_quote_open_account_tip), ResourceUtil.getStringFromTop(R.string.quote_open_account));
                return;
            }


            if (((SingleManager.getUserInfo().getExtendStatus() & 2) != 2)) {
                //展示声明行情
                showTip(ResourceUtil.getStringFromTop(R.string.quote_declare_tips), ResourceUtil.getStringFromTop(R.string.quote_declare));
                return;
            }


            // When the user's US index permission is below the highest one available, the method
            // returns with no tip and no stream. For example, 1 against a highest of 2 stops here,
            // while 1 against a highest of 1 moves on and gets the tip below.
            if (SingleManager.getUserInfo().getUSIndexQuotePermission() < SingleManager.getUserInfo().getHighestUSIndexQuotePermission()) {
                return;
            }

            if (SingleManager.getUserInfo().getUSIndexQuotePermission() != 2) {
                //展示权限申请
                showTip(ResourceUtil.getStringFromTop(R.string.us_index_quote_open_account_tip), ResourceUtil.getStringFromTop(R.string.quote_open_account));
                return;
            }

        }

        // Other markets use the per-market permission; for "us" it is replaced by the US index
        // permission checked above.
        int quotePermission = SingleManager.getUserInfo().getQuotePermission(market);

        if ("us".equals(market)) {
            quotePermission = SingleManager.getUserInfo().getUSIndexQuotePermission();
        }
        if(quotePermission == 1){
            // A permission of 1 is folded into 0 before the stream is built, so both are handled
            // as delayed quotes.
            quotePermission = 0;
        }
        SubscribableStream stream = QuoteManager.buildRealtimeStream((Collection) Arrays.asList(indexBoard.getStocks()), 1, quotePermission);
        int freq = 0;
        // Permission 0 polls at the delayed-quote frequency with push subscription off; other
        // values use the resend frequency with push subscription on.
        if (quotePermission == 0) {
            freq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
            stream.setSubscribeEnable(false);

        } else if (quotePermission == 1) {
            stream.setSubscribeEnable(false);
        } else {
            freq = GlobalSettingManager.get().getQuoteResendFreq();
            stream.setSubscribeEnable(true);
        }
        // Emissions that are not a successful data-source result, or that carry null infos, are
        // dropped, and the rest switch to the main thread before any view is touched.
        QuoteModelHelper.getQuoteManager().beginWatchStream(stream, freq)
                .filter(OptIndexFragment::isStreamReady)
                .filter(OptIndexFragment::hasStreamInfos)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new NextObserver<RealtimeStream>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        // The disposable is kept so dispose() can end this watch when the fragment
                        // is hidden or refreshed.
                        watchDisposable = disposable;
                    }

                    @Override
                    public void onNext(RealtimeStream stream) {
                        super.onNext(stream);
                        // The board takes the fresh quotes first, and the three fixed item views
                        // are then rebound from board slots 0, 1 and 2.
                        indexBoard.updateQuotes(stream.getInfos());
                        indexBoard.bindItem(0, firstPlateItem);
                        indexBoard.bindItem(1, secondPlateItem);
                        indexBoard.bindItem(2, thirdPlateItem);
                    }
                });
    }

    private static boolean hasStreamInfos(RealtimeStream stream){
        return stream.getInfos()!=null;
    }

    private static boolean isStreamReady(RealtimeStream stream) {
        return stream.isSuccessed() && stream.isDataSource();
    }

    private void showTip(String tip, String btnText) {
        noPermissionLayout.setVisibility(View.VISIBLE);
        // The no-permission image is loaded only when the theme asks for it; otherwise the image
        // view keeps its current content.
        if (ThemeManager.getInstance().isShowNoPermissionIcon()) {
            GlideUtil.loadResource(getContext(), R.drawable.us_index_no_permission, backgroundImage);
        }

        tipText.setText(tip);
        actionButton.setText(btnText);
    }

    private static void onBackgroundClick(View v) {
        //nothing
    }



    @Override
    protected void onVisibleChange(boolean isRealVisible) {
        // Visibility drives the stream: it starts each time the fragment becomes really visible
        // and stops as soon as it is hidden.
        if (isRealVisible) {
            refreshQuote();
        } else {
            dispose();
        }
    }

    private void dispose() {
        // Calling this before any stream was started, or calling it twice, does nothing.
        if (watchDisposable != null && !watchDisposable.isDisposed()) {
            watchDisposable.dispose();
        }
    }
}
