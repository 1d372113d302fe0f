/*
 * Bubble dropdown that lists string filter options in a RecyclerView and highlights the currently
 * selected one. Showing it dims the activity background and opens it below or above the anchor,
 * depending on the screen space left; dismissing restores full opacity. Tapping an item records it
 * as the selection, reports its position and value to the callback, refreshes the list and closes
 * the popup.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal;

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
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.views.bubble.ArrowDirection;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.UIUtil;

import java.util.List;

public class FilterPopup extends BasePopup {

    private Context mContext;

    /**
     * Compared with equals against each item to choose its color; it starts as the "all" label, so
     * that entry is highlighted first when it is in the list.
     */
    private String selectedType = ResourceUtil.getStringFromTop(R.string.all_type);

    private FilterAdapter adapter;

    /**
     * mData, mRecyclerView, mBubbleLayout and mCallback come from BasePopup. The size is set from
     * getRealHeight and from getItemWidth, which is 100dp.
     */
    public FilterPopup(Context mContext, List mData, OnItemSelectListener<String> mCallback) {
        super(mContext, mCallback);
        this.mContext = mContext;
        this.mData = mData;
        adapter = new FilterAdapter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setScrollBarSize(0);
        mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
        setHeight(getRealHeight(mContext));
        setWidth(getItemWidth(mContext));
    }

    @Override
    public void dismiss() {
        // Assumes the content view's context is an Activity, and restores the 0.6 background alpha
        // set in showAsDropDown.
        Activity activity = (Activity) getContentView().getContext();
        UIUtil.setBackgroundAlpha(activity, 1.0f);
        super.dismiss();
    }

    @Override
    protected int getItemHeight(Context mContext) {
        return UIUtil.dip2px(40f);
    }

    @Override
    protected int getItemWidth(Context mContext) {
        return UIUtil.dip2px(100f);
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
    }

    @Override
    public void showAsDropDown(View anchor) {
        Activity activity = (Activity) getContentView().getContext();
        UIUtil.setBackgroundAlpha(activity, 0.6f);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Space below is screen height minus navigation bar minus anchor top minus anchor height.
        // For example 2000 - 100 - 1500 - 120 = 280 px; if getRealHeight is 300, the popup opens
        // above the anchor instead, shifted 15dp left.
        if ((UIUtil.getWindowScreenHeight(anchor.getContext())
                - UIUtil.getNavigationBarHeight(BaseApplication.getTopActivity())
                - location[1] - anchor.getHeight()) >= getRealHeight(anchor.getContext())) {
            mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
            super.showAsDropDown(anchor, 0, 0, Gravity.BOTTOM);
        } else {
            // When placed above, the arrow points down only on API levels above 23; on older
            // levels it stays at the top.
            mBubbleLayout.setArrowDirection(Build.VERSION.SDK_INT > 23 ? ArrowDirection.BOTTOM_CENTER : ArrowDirection.TOP_CENTER);
            super.showAsDropDown(anchor, -UIUtil.dip2px(15f), 0, Gravity.TOP);
        }
        // Rebinds the rows so that a selection changed through setSelectedType shows when the
        // popup opens.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class FilterAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public FilterPopup.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterPopup.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice_pop, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FilterPopup.ViewHolder holder, int position) {
            // The selected item gets the accent color and every other item the default text color.
            holder.nameView.setTextColor(ResourceUtil.getColor(mContext, selectedType.equals(mData.get(position))
                    ? R.color.colorAccent : R.color.dark_default_text_color));
            holder.nameView.setText((CharSequence) mData.get(position));
            // The selection is stored before the callback runs and the list is refreshed before
            // the popup dismisses, so a reopened popup shows the new choice.
            holder.itemView.setOnClickListener(v -> {
                selectedType = (String) mData.get(position);
                if (mCallback != null) {
                    mCallback.onItemSelected(position, selectedType);
                }
                adapter.notifyDataSetChanged();
                FilterPopup.this.dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    /**
     * Holds the single label view of each row layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.notice_name_tv);
        }
    }

}
