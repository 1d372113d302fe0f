/*
 * Shows a drop-down bubble listing monitor items as centred rows of "name (count)", with the
 * selected item highlighted. The highlighted row's TextView carries the tag "old", so a click can
 * find and clear it without keeping its position. Clicking another row moves the tag and colour,
 * stores the new selection, dismisses the popup and then reports the position and item to the
 * callback. Clicking the row that is already selected only dismisses. The row data in mData comes
 * from the base popup.
 */
package com.fentalor.stock.module.quote.monitor.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorItem;
import com.fentalor.stock.module.quote.stockquote.views.BasePopup;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.views.bubble.ArrowDirection;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.UIUtil;

import java.util.Locale;

public class MonitorListPopup extends BasePopup {

    private PopupAdapter adapter;
    /**
     * Drives highlighting in bindItem, so rows scrolled back into view are coloured from this
     * value, not from leftover view state.
     */
    private MonitorItem selectedItem;


    public MonitorListPopup(Context context, MonitorItem selectedItem, @NonNull OnItemSelectListener callback) {
        super(context, callback);

        this.selectedItem = selectedItem;
        this.adapter = new PopupAdapter();
        mRecyclerView.setAdapter(adapter);
        this.mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
        this.mBubbleLayout.setShadowSize(UIUtil.dip2px(5));
    }


    @Override
    protected void initItemData(Context context) {
        super.initItemData(context);

    }


    @Override
    public void showAsDropDown(View anchor) {
        // Dims the host window to 0.6 alpha before showing; the content view's context must be an
        // Activity, or this cast throws.
        UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(),0.6f);
        super.showAsDropDown(anchor, 0, 0);
    }

    class PopupAdapter extends RecyclerView.Adapter<PopupAdapter.TextViewHolder> {

        class TextViewHolder extends RecyclerView.ViewHolder {

            private TextView textView;

            TextViewHolder(@NonNull TextView itemView) {
                super(itemView);

                this.textView = itemView;
            }
        }


        @NonNull
        @Override
        public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView itemView = new TextView(parent.getContext());
            itemView.setTextColor(ResourceUtil.getColorFromTop(R.color.dark_second_text_color));
            itemView.getPaint().setTextSize(parent.getContext().getResources().getDimension(R.dimen.sp_14));
            itemView.setPadding(UIUtil.dip2px(20), UIUtil.dip2px(10), UIUtil.dip2px(20), UIUtil.dip2px(10));
            itemView.setGravity(Gravity.CENTER);
           
            return new TextViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
            bindItem(holder, position);
        }
        public void bindItem(TextViewHolder holder, int position) {
            // Relies on MonitorItem.equals; a null selectedItem simply leaves every row
            // unhighlighted.
            if (mData.get(position).equals(selectedItem)) {
                holder.textView.setTag("old");
                holder.textView.setTextColor(ResourceUtil.getColor(BaseApplication.get(), R.color.dark_default_text_color));
            } else {
                holder.textView.setTag(null);
                holder.textView.setTextColor(ResourceUtil.getColor(BaseApplication.get(), R.color.dark_second_text_color));
            }
            // Locale.ENGLISH keeps the count in ASCII digits on any device locale, e.g. name
            // "Price" and count 3 give "Price (3)".
            holder.textView.setText(String.format(Locale.ENGLISH, "%s (%d)", ((MonitorItem) mData.get(position)).getName(), ((MonitorItem) mData.get(position)).getCount()));
            // The lambda captures the position at bind time; a later rebind replaces the listener
            // with one holding the new position.
            holder.textView.setOnClickListener(view -> {
                onItemClicked(position, holder, view);
            });
        }

        private void onItemClicked(int position, TextViewHolder holder, View view) {
            if (mData.get(position).equals(selectedItem)) {
                MonitorListPopup.this.dismiss();
                return;
            }

            // the view tagged "old" is the currently highlighted item
            TextView oldView = (TextView) mRecyclerView.findViewWithTag("old");
            // findViewWithTag only searches attached views, so a highlighted row scrolled off
            // screen is not cleared here; its next bind recolours it from selectedItem.
            if (oldView != null) {
                oldView.setTag(null);
                oldView.setTextColor(ResourceUtil.getColor(BaseApplication.get(), R.color.dark_second_text_color));
            }
            holder.textView.setTag("old");
            holder.textView.setTextColor(ResourceUtil.getColor(BaseApplication.get(), R.color.dark_default_text_color));
            // Must be updated before any rebind, or bindItem would restore the old highlight.
            setSelectedItem((MonitorItem) mData.get(position));

            // The popup is dismissed before the callback runs, so the listener sees it already
            // closed.
            MonitorListPopup.this.dismiss();
            if (mCallback != null) {
                mCallback.onItemSelected(position, mData.get(position));
            }
        }



        @Override
        public int getItemCount() {
            return mData.size();
        }
    }


    private void setSelectedItem(MonitorItem selectedItem) {
        this.selectedItem = selectedItem;
    }

}
