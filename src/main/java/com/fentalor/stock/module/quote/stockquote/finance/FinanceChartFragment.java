/*
 * Container screen that places the income, balance and cash-flow chart fragments into three layout
 * slots and slides in with right_in_left on entry.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;

/**
 * 财报-图表
 */
public class FinanceChartFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_finance_chart;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        addChartFragments();
    }

    /**
     * All three replacements go in one committed transaction, and each call puts new instances
     * into the containers, replacing any already there.
     */
    private void addChartFragments() {
        getChildFragmentManager()
                .beginTransaction()
                //使用replace()方法添加Fragment
                //第一个参数是容器id
                .replace(R.id.fl_finance_income, new FinanceIncomeChartFragment())
                .replace(R.id.fl_finance_balance, new FinanceBalanceChartFragment())
                .replace(R.id.fl_finance_cashflow, new FinanceCashflowChartFragment())
                //提交
                .commit();
    }

    /**
     * Only entering is animated; exit returns null.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        if (enter) {
            return AnimationUtils.loadAnimation(mActivity, R.anim.right_in_left);
        } else {
            return null;
        }
    }

}
