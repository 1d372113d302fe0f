/*
 * Shows a bubble popup listing OptionLimitItem choices and reports the one the user taps. The
 * constructor configures the RecyclerView, divider and arrow inherited from BasePopup and takes
 * the list and the current selection. showAsDropDown then places the bubble below the anchor, or
 * above it when there is not enough room. The inner adapter draws each row, highlights the row
 * whose item is the selected instance and, on a tap, updates the selection, dismisses the popup
 * and calls mCallback.
 */
package com.fentalor.stock.module.option;

import android.app.Activity;
import android.content.Context;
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
import com.fentalor.stock.views.itemdivider.HorizontalDividerItemDecoration;
import com.yx.basic.utils.UIUtil;

import java.util.List;

public class OptionLimitPopup extends BasePopup {


    private ItemAdapter adapter = new ItemAdapter();
    /**
     * Compared by reference in bindItem, so it only highlights a row when it is the same object
     * held in mData.
     */
    private OptionLimitItem selectedItem;


    public OptionLimitPopup(Context context, List list, OptionLimitItem item) {
        super(context);
        mRecyclerView.setAdapter(adapter);
        // The existing first decoration is swapped for a divider with 2dp side margins; when the
        // RecyclerView has no decoration yet, none is added.
        if (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
            mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                    .colorResId(R.color.dividerColor)
                    .sizeResId(R.dimen.divider_height)
                    .margin(UIUtil.dip2px(2), UIUtil.dip2px(2))
                    .build());
        }
        mBubbleLayout.setArrowDirection(ArrowDirection.TOP);
        mBubbleLayout.setArrowPosition(UIUtil.dip2px(24));
        selectedItem = item;
        // The list is held as given, and the adapter reads it on every bind.
        mData = list;
    }

    @Override
    protected int getItemWidth(Context context) {
        return UIUtil.dip2px(40);
    }

    @Override
    protected int getItemHeight(Context context) {
        return UIUtil.dip2px(25);
    }


    @Override
    public void showAsDropDown(View anchor) {


        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int screenHeight = UIUtil.getWindowScreenHeight(anchor.getContext());
        int navBarHeight = UIUtil.getNavigationBarHeight((Activity) anchor.getContext());

        int anchorLocateY = location[1];

        // True when the space between the anchor's bottom and the navigation bar is larger than
        // the popup's height. Example: screen 2000, bar 100, anchor height 50 at y 1500 leaves
        // 350, so a popup 400 high takes the else branch and opens above the anchor.
        boolean aboveAnchor = (screenHeight - navBarHeight - anchor.getHeight() - anchorLocateY) > getRealHeight(anchor.getContext());


        if (aboveAnchor) {
            mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
            // The x offset centres the bubble, whose width is the item width plus a shadow on each
            // side. Example: anchor 200, item 120, shadow 10 gives (200 - 140) / 2 = 30.
            super.showAsDropDown(
                    anchor,
                    (anchor.getWidth() - (getItemWidth(anchor.getContext()) + mBubbleLayout.getShadowSize() * 2)) / 2,
                    UIUtil.dip2px(2));
        } else {
            mBubbleLayout.setArrowDirection(ArrowDirection.BOTTOM_CENTER);
            // Screen coordinates are used here, so y is the anchor's top minus the popup height
            // and a 2dp gap, putting the bubble just above the anchor with its arrow pointing
            // down.
            super.showAtLocation(
                    anchor,
                    Gravity.NO_GRAVITY,
                    location[0] + (anchor.getWidth() - (getItemWidth(anchor.getContext()) + mBubbleLayout.getShadowSize() * 2)) / 2,
                    location[1] - UIUtil.dip2px(2) - getRealHeight(anchor.getContext()));
        }
    }


    class ItemAdapter extends RecyclerView.Adapter {

        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.option_limit);
            }

        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_limit, parent, false);
            return new ItemViewHolder(view);
        }

        public void bindItem(ItemViewHolder holder, final int position) {
            // Selection is decided by identity, so an equal but separate OptionLimitItem is not
            // marked.
            holder.label.setSelected(selectedItem == mData.get(position));
            holder.label.setTextColor(ResUtils.getColorFromTop(selectedItem == mData.get(position) ?
                    R.color.colorPrimary : R.color.dark_default_text_color));
            holder.label.setText(((OptionLimitItem) mData.get(position)).text + "");
            // The position is captured at bind time, and both the new selection and the callback
            // argument are read from mData at that position.
            holder.label.setOnClickListener(view -> {
                selectedItem = (OptionLimitItem) mData.get(position);
                adapter.notifyDataSetChanged();
                // The popup is dismissed before the callback runs, so the callback sees it already
                // closed.
                dismiss();
                if (null != mCallback) {
                    mCallback.onItemClick(position, (OptionLimitItem) mData.get(position));
                }
            });

        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);

        }
    }

    /**
     * A choice shown in the popup. Only text is read here; value and amount are carried for
     * whoever receives the callback.
     */
    public static class OptionLimitItem {
        public int value;
        public String text;
        public int amount;

        public OptionLimitItem(int amount, String text, int value) {
            this.amount = amount;
            this.text = text;
            this.value = value;
        }
    }

}
