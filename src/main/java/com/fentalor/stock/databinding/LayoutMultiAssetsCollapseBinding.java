/*
 * Binds the layout_multi_assets_collapse layout, a LinearLayout root, to typed references for its
 * lists, images, grid, rows and MoneyTextView values. inflate builds the tree and passes it to
 * bind. bind looks up every child by ID in the order of the ID names and stops at the first absent
 * one, throwing with its name. Otherwise bind passes all references positionally to the private
 * constructor. Every field is final and set once, and getRoot exposes the root.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;
import com.fentalor.stock.views.MoneyTextView;
import com.fentalor.stock.views.skin.SkinRecyclerView;

public final class LayoutMultiAssetsCollapseBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot; its LinearLayout type lets callers use it without
   * casting.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a plain RecyclerView, unlike operationRv, so any RecyclerView subclass carrying
   * the account_list ID satisfies the lookup.
   */
  @NonNull
  public final RecyclerView accountList;

  /**
   * Field names do not always mirror IDs: this one is bound to R.id.layout_available_loan, and
   * availablePurchaseLayout to R.id.layout_available_purchase, so search by ID when tracing a view
   * from the layout file.
   */
  @NonNull
  public final LinearLayout availableLoanLayout;

  @NonNull
  public final LinearLayout availablePurchaseLayout;

  @NonNull
  public final ImageView downMoreIv;

  @NonNull
  public final ImageView ivQuestion;

  @NonNull
  public final ImageView ivShowState;

  /**
   * The only GridLayout here, and it is android.widget.GridLayout, so a layout that puts the
   * androidx GridLayout under this ID would fail the cast in bind.
   */
  @NonNull
  public final GridLayout layoutBottomAsset;

  @NonNull
  public final LinearLayout layoutCashBalance;

  @NonNull
  public final LinearLayout layoutFreezeAmount;

  @NonNull
  public final LinearLayout layoutMarginValue;

  @NonNull
  public final LinearLayout layoutMarketValue;

  @NonNull
  public final LinearLayout layoutShortAssetFrozen;

  @NonNull
  public final LinearLayout layoutShortMarketValue;

  @NonNull
  public final LinearLayout layoutTotalHoldBalance;

  @NonNull
  public final LinearLayout layoutTotalTodayProfit;

  @NonNull
  public final LinearLayout layoutUsopMargin;

  @NonNull
  public final TextView moneyTypeTv;

  @NonNull
  public final SkinRecyclerView operationRv;

  @NonNull
  public final TextView totalAssetTitleTv;

  @NonNull
  public final MoneyTextView totalAssetTv;

  @NonNull
  public final TextView tvAssetsAnalysis;

  @NonNull
  public final MoneyTextView tvCreditAmount;

  @NonNull
  public final MoneyTextView tvFreezeAmount;

  @NonNull
  public final MoneyTextView tvPowerPurchase;

  @NonNull
  public final MoneyTextView tvShortAssetFrozen;

  @NonNull
  public final MoneyTextView tvShortMarketValue;

  @NonNull
  public final MoneyTextView tvTotalCashBalance;

  @NonNull
  public final MoneyTextView tvTotalHoldBalance;

  @NonNull
  public final MoneyTextView tvTotalMarginValue;

  @NonNull
  public final MoneyTextView tvTotalStockMarketValue;

  @NonNull
  public final MoneyTextView tvTotalTodayProfit;

  @NonNull
  public final MoneyTextView tvUsopMargin;

  /**
   * Typed as plain View, so any view class under view_card_top_bg passes the lookup, and callers
   * get only View methods without a cast.
   */
  @NonNull
  public final View viewCardTopBg;

  /**
   * Parameters follow the lookup order in bind, not the field order above; many share the
   * LinearLayout or MoneyTextView type, so swapping two in either list still compiles but binds
   * the wrong views.
   */
  private LayoutMultiAssetsCollapseBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView accountList, @NonNull ImageView downMoreIv,
      @NonNull ImageView ivQuestion, @NonNull ImageView ivShowState,
      @NonNull LinearLayout availableLoanLayout, @NonNull LinearLayout availablePurchaseLayout,
      @NonNull GridLayout layoutBottomAsset, @NonNull LinearLayout layoutCashBalance,
      @NonNull LinearLayout layoutFreezeAmount, @NonNull LinearLayout layoutMarginValue,
      @NonNull LinearLayout layoutMarketValue, @NonNull LinearLayout layoutShortAssetFrozen,
      @NonNull LinearLayout layoutShortMarketValue, @NonNull LinearLayout layoutTotalHoldBalance,
      @NonNull LinearLayout layoutTotalTodayProfit, @NonNull LinearLayout layoutUsopMargin,
      @NonNull TextView moneyTypeTv, @NonNull SkinRecyclerView operationRv,
      @NonNull TextView totalAssetTitleTv, @NonNull MoneyTextView totalAssetTv,
      @NonNull TextView tvAssetsAnalysis, @NonNull MoneyTextView tvCreditAmount,
      @NonNull MoneyTextView tvFreezeAmount, @NonNull MoneyTextView tvPowerPurchase,
      @NonNull MoneyTextView tvShortAssetFrozen, @NonNull MoneyTextView tvShortMarketValue,
      @NonNull MoneyTextView tvTotalCashBalance, @NonNull MoneyTextView tvTotalHoldBalance,
      @NonNull MoneyTextView tvTotalMarginValue, @NonNull MoneyTextView tvTotalStockMarketValue,
      @NonNull MoneyTextView tvTotalTodayProfit, @NonNull MoneyTextView tvUsopMargin,
      @NonNull View viewCardTopBg) {
    this.rootView = rootView;
    this.accountList = accountList;
    this.availableLoanLayout = availableLoanLayout;
    this.availablePurchaseLayout = availablePurchaseLayout;
    this.downMoreIv = downMoreIv;
    this.ivQuestion = ivQuestion;
    this.ivShowState = ivShowState;
    this.layoutBottomAsset = layoutBottomAsset;
    this.layoutCashBalance = layoutCashBalance;
    this.layoutFreezeAmount = layoutFreezeAmount;
    this.layoutMarginValue = layoutMarginValue;
    this.layoutMarketValue = layoutMarketValue;
    this.layoutShortAssetFrozen = layoutShortAssetFrozen;
    this.layoutShortMarketValue = layoutShortMarketValue;
    this.layoutTotalHoldBalance = layoutTotalHoldBalance;
    this.layoutTotalTodayProfit = layoutTotalTodayProfit;
    this.layoutUsopMargin = layoutUsopMargin;
    this.moneyTypeTv = moneyTypeTv;
    this.operationRv = operationRv;
    this.totalAssetTitleTv = totalAssetTitleTv;
    this.totalAssetTv = totalAssetTv;
    this.tvAssetsAnalysis = tvAssetsAnalysis;
    this.tvCreditAmount = tvCreditAmount;
    this.tvFreezeAmount = tvFreezeAmount;
    this.tvPowerPurchase = tvPowerPurchase;
    this.tvShortAssetFrozen = tvShortAssetFrozen;
    this.tvShortMarketValue = tvShortMarketValue;
    this.tvTotalCashBalance = tvTotalCashBalance;
    this.tvTotalHoldBalance = tvTotalHoldBalance;
    this.tvTotalMarginValue = tvTotalMarginValue;
    this.tvTotalStockMarketValue = tvTotalStockMarketValue;
    this.tvTotalTodayProfit = tvTotalTodayProfit;
    this.tvUsopMargin = tvUsopMargin;
    this.viewCardTopBg = viewCardTopBg;
  }

  /**
   * Returns the same root on every call; the LinearLayout return type narrows ViewBinding's View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMultiAssetsCollapseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMultiAssetsCollapseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but not attaching gives the root parent-derived layout params;
    // attaching is left to the addView below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.layout_multi_assets_collapse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind checks the freshly inflated tree, so a layout file lacking any listed ID fails during
    // inflate rather than at first use of a field.
    return bind(root);
  }

  @NonNull
  public static LayoutMultiAssetsCollapseBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported below.
    int id;
    // Checks run in ascending order of ID name, from account_list to view_card_top_bg, so when
    // several children are missing the alphabetically first is the one reported.
    missingId: {
      id = R.id.account_list;
      // findChildViewById's result is cast by assignment to the declared type, so a view of the
      // wrong class under this ID throws ClassCastException instead of being reported missing.
      RecyclerView accountList = ViewBindings.findChildViewById(rootView, id);
      if (accountList == null) {
        break missingId;
      }

      id = R.id.down_more_iv;
      ImageView downMoreIv = ViewBindings.findChildViewById(rootView, id);
      if (downMoreIv == null) {
        break missingId;
      }

      id = R.id.iv_question;
      ImageView ivQuestion = ViewBindings.findChildViewById(rootView, id);
      if (ivQuestion == null) {
        break missingId;
      }

      id = R.id.iv_show_state;
      ImageView ivShowState = ViewBindings.findChildViewById(rootView, id);
      if (ivShowState == null) {
        break missingId;
      }

      // The ID name layout_available_loan sorts after iv_show_state, which is why
      // availableLoanLayout is looked up fifth though its field is declared second.
      id = R.id.layout_available_loan;
      LinearLayout availableLoanLayout = ViewBindings.findChildViewById(rootView, id);
      if (availableLoanLayout == null) {
        break missingId;
      }

      id = R.id.layout_available_purchase;
      LinearLayout availablePurchaseLayout = ViewBindings.findChildViewById(rootView, id);
      if (availablePurchaseLayout == null) {
        break missingId;
      }

      id = R.id.layout_bottom_asset;
      GridLayout layoutBottomAsset = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomAsset == null) {
        break missingId;
      }

      id = R.id.layout_cash_balance;
      LinearLayout layoutCashBalance = ViewBindings.findChildViewById(rootView, id);
      if (layoutCashBalance == null) {
        break missingId;
      }

      id = R.id.layout_freeze_amount;
      LinearLayout layoutFreezeAmount = ViewBindings.findChildViewById(rootView, id);
      if (layoutFreezeAmount == null) {
        break missingId;
      }

      id = R.id.layout_margin_value;
      LinearLayout layoutMarginValue = ViewBindings.findChildViewById(rootView, id);
      if (layoutMarginValue == null) {
        break missingId;
      }

      id = R.id.layout_market_value;
      LinearLayout layoutMarketValue = ViewBindings.findChildViewById(rootView, id);
      if (layoutMarketValue == null) {
        break missingId;
      }

      id = R.id.layout_short_asset_frozen;
      LinearLayout layoutShortAssetFrozen = ViewBindings.findChildViewById(rootView, id);
      if (layoutShortAssetFrozen == null) {
        break missingId;
      }

      id = R.id.layout_short_market_value;
      LinearLayout layoutShortMarketValue = ViewBindings.findChildViewById(rootView, id);
      if (layoutShortMarketValue == null) {
        break missingId;
      }

      id = R.id.layout_total_hold_balance;
      LinearLayout layoutTotalHoldBalance = ViewBindings.findChildViewById(rootView, id);
      if (layoutTotalHoldBalance == null) {
        break missingId;
      }

      id = R.id.layout_total_today_profit;
      LinearLayout layoutTotalTodayProfit = ViewBindings.findChildViewById(rootView, id);
      if (layoutTotalTodayProfit == null) {
        break missingId;
      }

      id = R.id.layout_usop_margin;
      LinearLayout layoutUsopMargin = ViewBindings.findChildViewById(rootView, id);
      if (layoutUsopMargin == null) {
        break missingId;
      }

      id = R.id.money_type_tv;
      TextView moneyTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (moneyTypeTv == null) {
        break missingId;
      }

      // operation_rv must resolve to a SkinRecyclerView or a subclass; a plain RecyclerView under
      // this ID would throw at this assignment.
      id = R.id.operation_rv;
      SkinRecyclerView operationRv = ViewBindings.findChildViewById(rootView, id);
      if (operationRv == null) {
        break missingId;
      }

      id = R.id.total_asset_title_tv;
      TextView totalAssetTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (totalAssetTitleTv == null) {
        break missingId;
      }

      // total_asset_title_tv sorts before total_asset_tv ('i' before 'v'), so a layout missing
      // both reports the title first.
      id = R.id.total_asset_tv;
      MoneyTextView totalAssetTv = ViewBindings.findChildViewById(rootView, id);
      if (totalAssetTv == null) {
        break missingId;
      }

      // This ID is spelled in camel case; an uppercase 'A' sorts before '_', which puts it ahead
      // of tv_credit_amount in the sequence.
      id = R.id.tvAssetsAnalysis;
      TextView tvAssetsAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (tvAssetsAnalysis == null) {
        break missingId;
      }

      id = R.id.tv_credit_amount;
      MoneyTextView tvCreditAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvCreditAmount == null) {
        break missingId;
      }

      id = R.id.tv_freeze_amount;
      MoneyTextView tvFreezeAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvFreezeAmount == null) {
        break missingId;
      }

      id = R.id.tv_power_purchase;
      MoneyTextView tvPowerPurchase = ViewBindings.findChildViewById(rootView, id);
      if (tvPowerPurchase == null) {
        break missingId;
      }

      id = R.id.tv_short_asset_frozen;
      MoneyTextView tvShortAssetFrozen = ViewBindings.findChildViewById(rootView, id);
      if (tvShortAssetFrozen == null) {
        break missingId;
      }

      id = R.id.tv_short_market_value;
      MoneyTextView tvShortMarketValue = ViewBindings.findChildViewById(rootView, id);
      if (tvShortMarketValue == null) {
        break missingId;
      }

      id = R.id.tv_total_cash_balance;
      MoneyTextView tvTotalCashBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCashBalance == null) {
        break missingId;
      }

      id = R.id.tv_total_hold_balance;
      MoneyTextView tvTotalHoldBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalHoldBalance == null) {
        break missingId;
      }

      id = R.id.tv_total_margin_value;
      MoneyTextView tvTotalMarginValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalMarginValue == null) {
        break missingId;
      }

      id = R.id.tv_total_stock_market_value;
      MoneyTextView tvTotalStockMarketValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalStockMarketValue == null) {
        break missingId;
      }

      id = R.id.tv_total_today_profit;
      MoneyTextView tvTotalTodayProfit = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTodayProfit == null) {
        break missingId;
      }

      id = R.id.tv_usop_margin;
      MoneyTextView tvUsopMargin = ViewBindings.findChildViewById(rootView, id);
      if (tvUsopMargin == null) {
        break missingId;
      }

      // view_card_top_bg is the last check, so reaching the return below means every lookup found
      // a view.
      id = R.id.view_card_top_bg;
      View viewCardTopBg = ViewBindings.findChildViewById(rootView, id);
      if (viewCardTopBg == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all lookups pass, so a wrong root type
      // with all children present throws ClassCastException rather than the missing-view error.
      return new LayoutMultiAssetsCollapseBinding((LinearLayout) rootView, accountList,
          downMoreIv, ivQuestion, ivShowState, availableLoanLayout, availablePurchaseLayout,
          layoutBottomAsset, layoutCashBalance, layoutFreezeAmount, layoutMarginValue,
          layoutMarketValue, layoutShortAssetFrozen, layoutShortMarketValue, layoutTotalHoldBalance,
          layoutTotalTodayProfit, layoutUsopMargin, moneyTypeTv, operationRv, totalAssetTitleTv,
          totalAssetTv, tvAssetsAnalysis, tvCreditAmount, tvFreezeAmount, tvPowerPurchase,
          tvShortAssetFrozen, tvShortMarketValue, tvTotalCashBalance, tvTotalHoldBalance,
          tvTotalMarginValue, tvTotalStockMarketValue, tvTotalTodayProfit, tvUsopMargin,
          viewCardTopBg);
    }
    // With tv_freeze_amount and iv_question both absent, the break at iv_question leaves id =
    // R.id.iv_question, so the message reads "Missing required view with ID:
    // <package>:id/iv_question" and tv_freeze_amount is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
