/*
 * Shows monitor items grouped under sticky section headers, with a side letter bar for jumping
 * between sections. The caller supplies the items, the bar's letters and a map from each letter to
 * the adapter position it should scroll to. These three must agree. Tapping a bar letter shows it
 * in the letter view and scrolls the list to that letter's position. Headers group adjacent rows
 * that share the first character of their section title. Selection works by the same "old" tag
 * scheme as the plain list: clicking a new row moves the highlight, stores it, dismisses and then
 * notifies the callback.
 */
package com.fentalor.stock.module.quote.monitor.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorItem;
import com.fentalor.stock.module.quote.monitor.view.stickyRecyclerHeader.StickyRecyclerHeadersDecoration;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.views.bubble.ArrowDirection;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.UIUtil;

import stickyheaders.HeaderAdapter;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SectionedMonitorPopup extends BaseSectionPopup {

    private SectionAdapter adapter;
    private MonitorItem selectedItem;


    public SectionedMonitorPopup(Context context, MonitorItem selectedItem, List<MonitorItem> data,
                          List<String> letters, Map<String, Integer> letterPos, OnSectionSelectListener callback) {
        super(context, callback);

        this.selectedItem = selectedItem;

        // These are base-class fields; the adapter reads mData on every bind, so the list passed
        // in is used as is.
        this.mData = data;
        this.mLetterPositions = letterPos;

        this.mLetterSideBar.setLetters(letters);

        this.adapter = new SectionAdapter();
        mRecyclerView.setAdapter(adapter);

        this.mBubbleLayout.setArrowDirection(ArrowDirection.TOP);
        this.mBubbleLayout.setShadowSize(UIUtil.dip2px(5));

        // The decoration asks the adapter, as a HeaderAdapter, for header ids, header views and
        // header binding.
        StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(adapter);
        mRecyclerView.addItemDecoration(decoration);
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        // INVISIBLE hides the letter view but keeps its layout space.
        this.mLetterView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setArrowPosition(float position) {
        this.mBubbleLayout.setArrowPosition(position);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Dimming depends on the base-class dimBackground flag; when set, the content view's
        // context must be an Activity.
        if (dimBackground) {
            UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 0.6f);
        }
        super.showAsDropDown(anchor, 0, 0);
    }


    @Override
    public void showLetter(String letter, int index, float top) {
        this.mLetterView.setText(letter, index, top);

        // Letters missing from the map only update the letter view; the check also avoids unboxing
        // a null Integer. For example, "B" mapped to 7 scrolls to row 7.
        if (mLetterPositions.containsKey(letter)) {
            int position = mLetterPositions.get(letter);
            mRecyclerView.scrollToPosition(position);
        }
    }

    class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionHeaderHolder>
            implements HeaderAdapter {

        class SectionHeaderHolder extends RecyclerView.ViewHolder {

            private TextView textView;

            SectionHeaderHolder(@NonNull View itemView) {
                super(itemView);

                // Finds the text by the id assigned in onCreateViewHolder, since itemView is the
                // wrapping LinearLayout.
                this.textView = itemView.findViewById(R.id.tv_content);
            }
        }

        public MonitorItem getItem(int position) {
            return mData.get(position);
        }

        @NonNull
        @Override
        public SectionHeaderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setId(R.id.tv_content);
            textView.setTextColor(ResourceUtil.getColorFromTop(R.color.monitor_second_text_Color));
            textView.getPaint().setTextSize(parent.getContext().getResources().getDimension(R.dimen.sp_14));
            textView.setPadding(UIUtil.dip2px(20), UIUtil.dip2px(10), UIUtil.dip2px(20), UIUtil.dip2px(10));

            // The full-width wrapper makes the whole row tappable, because the click listener is
            // set on itemView and not on the text.
            LinearLayout itemView = new LinearLayout(parent.getContext());
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.addView(textView);

            return new SectionHeaderHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SectionHeaderHolder holder, int position) {
            bindSectionItem(holder, position);
        }

        public void bindSectionItem(SectionHeaderHolder holder, int position) {
            if (mData.get(position).equals(selectedItem)) {
                holder.textView.setTag("old");
                holder.textView.setTextColor(ResourceUtil.getColor(BaseApplication.get(), R.color.monitor_default_text_Color));
            } else {
                holder.textView.setTag(null);
                holder.textView.setTextColor(ResourceUtil.getColor(BaseApplication.get(), R.color.monitor_second_text_Color));
            }
            holder.textView.setText(String.format(Locale.ENGLISH, "%s (%d)", mData.get(position).getName(), mData.get(position).getCount()));
            holder.itemView.setOnClickListener(view -> {
                onItemClicked(position, holder, view);
            });
        }

        private void onItemClicked(int position, SectionHeaderHolder holder, View view) {
            if (mData.get(position).equals(selectedItem)) {
                SectionedMonitorPopup.this.dismiss();
                return;
            }

            // the view tagged "old" is the currently highlighted item
            TextView oldView = (TextView) mRecyclerView.findViewWithTag("old");
            if (oldView != null) {
                oldView.setTag(null);
                oldView.setTextColor(ResourceUtil.getColor(BaseApplication.get(), R.color.monitor_second_text_Color));
            }
            holder.textView.setTag("old");
            holder.textView.setTextColor(ResourceUtil.getColor(BaseApplication.get(), R.color.monitor_default_text_Color));
            setSelectedItem(mData.get(position));

            // Dismisses before invoking the callback, as in the plain list.
            SectionedMonitorPopup.this.dismiss();
            if (mCallback != null) {
                mCallback.onItemSelected(position, mData.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the char code of the title's first character, e.g. "Apple" gives
            // 65, so adjacent rows with the same initial share one header; titles must be
            // non-empty.
            return getItem(position).getSectionTitle().charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header, parent, false);

            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder holder, int position) {
            // The root of R.layout.view_header must be a TextView, because the title is set
            // through a cast below.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Only the first row's header gets a 20dp top margin; the else branch resets it
            // because header holders are reused and would otherwise keep that margin.
            if (position == 0) {
                params.setMargins(0, UIUtil.dip2px(20), 0, 0);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            
            ((TextView) holder.itemView).setText(getItem(position).getSectionTitle());
        }
    }


    /**
     * Bind methods compare against this value, so recycled rows show the new selection when they
     * come back into view.
     */
    private void setSelectedItem(MonitorItem selectedItem) {
        this.selectedItem = selectedItem;
    }

}
