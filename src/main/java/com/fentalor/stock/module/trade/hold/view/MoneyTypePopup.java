/*
 * Shows a small bubble list of the currencies that the feature strategy enables, highlights the
 * currency handed to showAt or showForCurrency, and reports a different pick through the base
 * popup's callback. The constructor fills mData through initItemData, attaches the adapter and
 * sizes the window. Showing dims the activity to 0.6 alpha and places the bubble below the anchor,
 * or above it when there is too little space below; dismiss restores full alpha. selectedCurrency
 * must be set before rows bind, because binding and clicks call equals on it, and only
 * showForCurrency sets it.
 */
package com.fentalor.stock.module.trade.hold.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.BasePopup;
import com.fentalor.stock.module.trade.hold.model.MoneyTypeItem;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.bubble.ArrowDirection;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;

/***
 * 人民币，港元，美元切换
 */
public class MoneyTypePopup extends BasePopup {


   private AccountTypeAdapter adapter;
   private Context context;
   private String selectedCurrency;

   public MoneyTypePopup(Context context, OnItemSelectListener<MoneyTypeItem> callback) {
      super(context, callback);
      this.context = context;
      // mData is filled before the adapter that counts and binds it is attached.
      initItemData(context);
      adapter = new AccountTypeAdapter();
      mRecyclerView.setAdapter(adapter);
      mRecyclerView.setScrollBarSize(0);
      mBubbleLayout.setArrowDirection(ArrowDirection.TOP_RIGHT);
      setHeight(getRealHeight(context));
      // Width is fixed at getItemWidth, 100dp; height comes from the base class's getRealHeight.
      setWidth(getItemWidth(context));
   }

   @Override
   public void dismiss() {
      // Undoes the 0.6 dimming set in showAsDropDown; the content view's context must be an
      // Activity, or the cast throws ClassCastException.
      UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 1.0f);
      super.dismiss();
   }

   @Override
   protected int getItemHeight(Context context) {
      return UIUtil.dip2px(40f);
   }

   @Override
   protected int getItemWidth(Context context) {
      return UIUtil.dip2px(100f);
   }

   public int getItemCount() {
      return mData.size();
   }

   public void showAt(View anchor, String currency) {
      showForCurrency(anchor, currency);
   }

   public void showForCurrency(View anchor, String currency) {

      // Stored before showing, so the notifyDataSetChanged inside showAsDropDown rebinds the rows
      // with the new highlight.
      this.selectedCurrency = currency;
      showAsDropDown(anchor);
   }

   public class AccountTypeAdapter extends RecyclerView.Adapter<ViewHolder> {

      @NonNull
      @Override
      public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice_pop,
               parent, false);
         return new ViewHolder(view);
      }

      @Override
      public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
         // A row whose currency equals selectedCurrency gets colorPrimary and every other row gets
         // the secondary text color; with "USD" selected, only the USD row stands out.
         holder.nameView.setTextColor(ResUtils.getColor(context, selectedCurrency.equals(((MoneyTypeItem) mData.get(position)).getCurrency()) ? R.color.colorPrimary : R.color.dark_second_text_color));
         holder.nameView.setText(((MoneyTypeItem) mData.get(position)).getCurrency());
         holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The callback fires only when the tapped currency differs from the selected one;
               // tapping the highlighted row just closes the popup. position is the one captured
               // at bind time.
               if (mCallback != null && !selectedCurrency.equals(((MoneyTypeItem) mData.get(position)).getCurrency())) {
                  mCallback.onItemSelected(position, (MoneyTypeItem) mData.get(position));
               }
               adapter.notifyDataSetChanged();
               dismiss();
            }
         });
      }

      @Override
      public int getItemCount() {
         return mData.size();
      }
   }

   public static class ViewHolder extends RecyclerView.ViewHolder {

      TextView nameView;

      public ViewHolder(@NonNull View itemView) {
         super(itemView);
         nameView = itemView.findViewById(R.id.notice_name_tv);
      }

   }

   @Override
   public void showAsDropDown(View anchor) {
      UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 0.6f);
      int[] anchorLoc = new int[2];
      anchor.getLocationOnScreen(anchorLoc);

      // Space left below the anchor is the window height minus the navigation bar minus the
      // anchor's bottom edge on screen. With a 2000px window, a 100px bar and an anchor whose top
      // is at 1700 and whose height is 100, 100px remain, so a popup 160px tall opens upward.
      int screenHeight = UIUtil.getWindowScreenHeight(anchor.getContext()) - UIUtil.getNavigationBarHeight((Activity) getContentView().getContext()) - anchorLoc[1] - anchor.getHeight();
      boolean isShowUp = screenHeight < getRealHeight(anchor.getContext());
      if (!isShowUp) {
         mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
         super.showAsDropDown(anchor, -UIUtil.dip2px(15f), 0, Gravity.BOTTOM);
      } else {
         // When the popup is shown above the anchor, the arrow points down only on API levels
         // above M; on M and older it keeps the top arrow.
         mBubbleLayout.setArrowDirection(Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? ArrowDirection.BOTTOM_CENTER : ArrowDirection.TOP_CENTER);
         super.showAsDropDown(anchor, -UIUtil.dip2px(15f), 0, Gravity.TOP);
      }
      // adapter is null until the constructor assigns it, hence the check; the rebind applies the
      // current selectedCurrency.
      if (adapter != null) adapter.notifyDataSetChanged();

   }


   @Override
   protected void initItemData(Context context) {
      // Rows are added in the fixed order HKD, USD, CNY, each only when its feature is on. USD
      // appears when either US trading or option account opening is supported, and the list stays
      // empty when none is.
      IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
      mData = new ArrayList<>();
      if (featureStrategy.isSupportFeature(Feature.TRADE_ACCOUNT_HK))
         mData.add(new MoneyTypeItem(ResUtils.getStringFromTop(R.string.hk_dollar), "HKD"));
      if (featureStrategy.isSupportFeature(Feature.TRADE_ACCOUNT_US)
            || featureStrategy.isSupportFeature(Feature.OPTION_ACCOUNT_OPEN))
         mData.add(new MoneyTypeItem(ResUtils.getStringFromTop(R.string.us_dollar), "USD"));
      if (featureStrategy.isSupportFeature(Feature.TRADE_ACCOUNT_CN))
         mData.add(new MoneyTypeItem(ResUtils.getStringFromTop(R.string.chinese_yuan), "CNY"));
   }
}
