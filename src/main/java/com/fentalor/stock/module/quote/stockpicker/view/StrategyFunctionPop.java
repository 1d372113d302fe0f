/*
 * Shows a bubble popup menu of three fixed string resources in a RecyclerView and reports the
 * tapped row's position to the callback passed to the constructor, then closes itself.
 * initItemData fills mData with string resource ids, and the inner adapter turns each id into text
 * when a row is bound. showAsDropDown dims the host window to 0.6 alpha and measures the space
 * under the anchor to open the popup below or above it, and dismiss restores alpha 1.0. Both cast
 * the content view's context to Activity, so the popup must be built with an Activity context.
 */
package com.fentalor.stock.module.quote.stockpicker.view;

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
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.bubble.ArrowDirection;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;

/**
 * Popup listing the strategy actions: modify index, rename and delete
 */
public class StrategyFunctionPop extends BasePopup {

    private Context context;
    private RankIndexAdapter adapter;

    public StrategyFunctionPop(Context context, OnItemSelectListener callBack) {
        super(context, callBack);
        this.context = context;
        adapter = new RankIndexAdapter();
        // The adapter is created only after the super constructor returns, so it is attached here
        // to the inherited mRecyclerView rather than in the base class.
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setScrollBarSize(0);
        mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
        // The width is the fixed 70dp item width, so the popup is exactly one item wide, and the
        // height comes from getRealHeight.
        setHeight(getRealHeight(context));
        setWidth(getItemWidth(context));
    }

    @Override
    public void dismiss() {
        UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 1.0f);
        super. dismiss();
    }

    @Override
    protected void initItemData(Context context) {
        mData = new ArrayList<>();
        mData.add(R.string.modify_index);
        mData.add(R.string.rename);
        mData.add(R.string.delete);

    }

    @Override
    protected int getItemHeight(Context context) {
        return UIUtil.dip2px(40);
    }

    @Override
    protected int getItemWidth(Context context) {
        return UIUtil.dip2px(70);
    }

    @Override
    public void showAsDropDown(View anchorView) {
        UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 0.6f);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Free space under the anchor is the screen height minus the navigation bar, minus the
        // anchor's top y, minus the anchor's height. For example, 2000 - 100 - 1500 - 100 gives
        // 300 px, and if getRealHeight needs more than that the popup opens above instead.
        int screenHeight = UIUtil.getWindowScreenHeight(anchorView.getContext()) - UIUtil.getNavigationBarHeight(BaseApplication.getTopActivity()) - location[1] - anchorView.getHeight();
        if (screenHeight >= getRealHeight(anchorView.getContext())) {
            mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
            // The -15dp x offset shifts the bubble left of the anchor's start edge.
            super.showAsDropDown(anchorView, -UIUtil.dip2px(15), 0, Gravity.BOTTOM);
        } else {
            // not enough room below the anchor: the arrow direction depends on the API level
            mBubbleLayout.setArrowDirection(Build.VERSION.SDK_INT > Build.VERSION_CODES.M ?
                    ArrowDirection.BOTTOM_CENTER : ArrowDirection.TOP_CENTER);
            super.showAsDropDown(anchorView, -UIUtil.dip2px(15), 0, Gravity.TOP);
        }
        // Rows are rebound every time the popup is shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.notice_name_tv);
        }
    }

    public class RankIndexAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_strategy_pop, parent, false);
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            // mData holds Integer string resource ids, so each one is cast back and resolved to
            // text at bind time.
            holder.nameView.setText(ResUtils.getStringFromTop((Integer) mData.get(position)));
            holder.itemView.setOnClickListener(view -> {
                if (mCallback != null) {
                    // The position follows the initItemData order (0 modify index, 1 rename, 2
                    // delete), and the second argument is always null.
                    mCallback.onItemSelect(position, null);
                }
                adapter.notifyDataSetChanged();
                StrategyFunctionPop.this.dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

}
