/*
 * Shows a full-width popup with a dimmed backdrop and a vertical list of options, where one option
 * at a time is marked as current. Subclasses give each item's label through getItemText. Tapping a
 * row records its position as the current index and reports it to the SelectListener with confirm
 * set to true. The list can be replaced with setItems, and it is redrawn each time the popup is
 * shown below an anchor.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

import java.util.List;

/**
 * Declared abstract and left without onDismiss, so concrete subclasses must implement it, because
 * the popup registers itself as its own dismiss listener.
 */
public abstract class SimpleFilterPop extends PopupWindow implements PopupWindow.OnDismissListener {

    private MaxHRecyclerView recyclerView;
    private FrameLayout contentView;
    /**
     * Untyped list, so getItemText receives each element as Object and must cast it itself.
     */
    private List items;
    private SelectListener listener;
    private Context context;

    public SimpleFilterPop(Context context, List items, SelectListener listener){
        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
        initView();
        configureWindow();
    }

    private void initRecyclerView() {
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new SimpleAdapter(context,listener));
    }

    private void onMaskClick(View v){
        dismiss();
    }

    private void configureWindow() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.half_transparent_dark)));
    }

    private void initView() {
        contentView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_simple_filter_pop,null);
        // Dimmed backdrop behind the list; tapping it closes the popup
        View mask = new View(context);
        mask.setBackgroundResource(R.color.half_transparent_dark);
        mask.setOnClickListener(this::onMaskClick);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.addView(mask,0,lp);
        initRecyclerView();
        setContentView(contentView);
        setOnDismissListener(this);
    }

    /**
     * Called for each bound row to produce the text shown for that item.
     */
    public abstract String getItemText(Object item);

    public void setSelectedIndex(int position) {
        SimpleAdapter adapter = (SimpleAdapter) recyclerView.getAdapter();
        adapter.setSelectedIndex(position);
    }

    /**
     * The index starts at 0, so this returns the first item before any selection; on an empty list
     * the get call throws IndexOutOfBoundsException.
     */
    public Object getSelectedItem() {
        SimpleAdapter adapter = (SimpleAdapter) recyclerView.getAdapter();
        int index = adapter.selectedIndex;
        return items.get(index);
    }

    public interface SelectListener {
        void onSelected(int position, SimpleFilterPop pop, boolean confirm);
    }

    /**
     * Does not redraw by itself; the new list shows once showAsDropDown calls
     * notifyDataSetChanged.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        if (recyclerView != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public class SimpleAdapter extends RecyclerView.Adapter<SimpleHolder>{

        private Context context;
        private SelectListener listener;
        /**
         * Defaults to 0, so the first row appears chosen until a tap or setSelectedIndex changes
         * it.
         */
        private int selectedIndex;
        private LayoutInflater inflater;

        public SimpleAdapter(Context context, SelectListener listener) {
            this.context = context;
            this.listener = listener;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public SimpleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SimpleHolder(inflater.inflate(R.layout.item_simple_option,parent,false));
        }

        @Override
        public void onBindViewHolder(SimpleHolder holder, int position) {
            holder.nameText.setText(getItemText(items.get(position)));
            // The row at selectedIndex is highlighted and shows its status icon, and every other
            // row hides the icon.
            holder.nameText.setSelected(position == selectedIndex);
            holder.statusIcon.setVisibility(position== selectedIndex ? View.VISIBLE : View.GONE);
            // The position is captured at bind time; the full notifyDataSetChanged that follows
            // rebinds every row, so each row's handler and highlight reflect the current state.
            holder.itemView.setOnClickListener(v -> {
                // With a null listener the tap does not change selectedIndex, and the redraw keeps
                // the earlier choice.
                if (listener != null) {
                    selectedIndex = position;
                    listener.onSelected(position, SimpleFilterPop.this,true);
                }
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    public static class SimpleHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        private View statusIcon;

        public SimpleHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            statusIcon = itemView.findViewById(R.id.iv_status);
        }

    }
}
