package com.fentalor.stock.module.quote.stockquote.finance;

/** Text tab of the finance screen for A-share (HS) stocks: the same income, balance-sheet and cash-flow sections. */
public class AshareFinanceListFragment extends FinanceListFragment {
}
