/*
 * Shows a full-width popup with a dimmed backdrop and a grid of toggleable options, and reports
 * which option indices the user picked. Subclasses turn each item into its label through
 * getItemText. The inner adapter holds two index sets: the live selection that taps change, and a
 * saved copy that is updated on confirm, reset or setSelectedSet. Both buttons hand the live set
 * to the OnConfirmListener with confirm set to true, and leave dismissing the popup to the
 * listener.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;

import java.util.List;
import java.util.TreeSet;

/**
 * The class is abstract and does not define onDismiss, so every concrete subclass must implement
 * it along with getItemText, since the popup registers itself as its own dismiss listener.
 */
public abstract class GridFilterPop<T> extends PopupWindow implements PopupWindow.OnDismissListener {
    private FullGridView gridView;
    private View confirmButton;
    private ViewGroup contentView;
    /**
     * The adapter reads this list by position, so selected indices refer to positions in it; a
     * null list gives an empty grid.
     */
    private List<T> items;
    private View resetButton;
    private Context context;
    /**
     * Both button handlers call this without a null check, so the constructor must be given a
     * non-null listener.
     */
    private OnConfirmListener listener;

    public GridFilterPop(Context context, List<T> items, OnConfirmListener listener){
        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
        initView();
        configureWindow();
    }

    public abstract String getItemText(T item);

    private void initView() {
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_simple_grid_filter_pop,null);
        // Dimmed backdrop behind the grid; tapping it closes the popup
        View mask = new View(context);
        mask.setBackgroundResource(R.color.half_transparent_dark);
        mask.setOnClickListener(this::onMaskClick);
        // The mask fills the whole content view, and index 0 places it beneath the grid and
        // buttons, so only taps outside them reach it.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.addView(mask,0,lp);
        initGridView();
        setContentView(contentView);
        setOnDismissListener(this);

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

    private void initGridView() {
        gridView = contentView.findViewById(R.id.layout_grid_view);
        gridView.setAdapter(new GridAdapter(context));
        confirmButton = contentView.findViewById(R.id.tv_confirm);
        resetButton = contentView.findViewById(R.id.tv_reset);
        confirmButton.setOnClickListener(this::onConfirmClick);
        resetButton.setOnClickListener(this::onResetClick);
    }

    /**
     * Clears both the live and saved sets, then reports the empty set, so the listener can treat a
     * reset as confirming no filter.
     */
    private void onResetClick(View v) {
        TreeSet<Integer> newSelection = new TreeSet<>();
        setSelectedSet(newSelection);
        listener.onConfirm(newSelection,this,true);
    }

    /**
     * Copies the live selection into the saved set before reporting, so getSavedSelection
     * afterwards matches what was confirmed.
     */
    private void onConfirmClick(View v){
        restoreSelection(getSelectedSet());
        listener.onConfirm(getSelectedSet(),this,true);
    }

    /**
     * Returns the adapter's own set, so changes the caller makes to it change the grid's selection
     * directly.
     */
    public TreeSet getSelectedSet(){
        return ((GridAdapter)gridView.getAdapter()).getSelection();
    }

    public void clearSelection(){
        ((GridAdapter)gridView.getAdapter()).setSelection(new TreeSet());
    }

    /**
     * Only updates the saved set; the live selection and the grid display stay as they are.
     */
    public void restoreSelection(TreeSet<Integer> selection){
        ((GridAdapter)gridView.getAdapter()).restoreSelection(selection);
    }

    public TreeSet getSavedSelection(){
        return ((GridAdapter)gridView.getAdapter()).getSavedSelection();
    }

    public void setSelectedSet(TreeSet<Integer> selected) {
        ((GridAdapter)gridView.getAdapter()).setSelection(selected);
    }

    public interface OnConfirmListener {
        void onConfirm(TreeSet<Integer> selectedSet, GridFilterPop pop, boolean confirm);
    }

    public class GridAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Live selection, changed by each tap; TreeSet keeps indices ascending, so tapping 3 and
         * then 1 gives {1, 3}.
         */
        private TreeSet<Integer> selected;
        /**
         * Last confirmed or assigned selection, kept apart from the taps that have not been
         * confirmed yet.
         */
        private TreeSet<Integer> saved;

        public GridAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.selected = new TreeSet<>();
            this.saved = new TreeSet<>();
        }
        @Override
        public int getCount() {
            return items==null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_warrant_multi_condition,parent,false);
                holder = new GridViewHolder();
                holder.label = convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            }else{
                holder = (GridViewHolder) convertView.getTag();
            }
            holder.label.setText(getItemText(items.get(position)));
            // The selected state set here is what toggleSelection later reads to decide whether
            // the tap adds or removes the index.
            holder.label.setSelected(selected.contains(position));
            holder.label.setOnClickListener(v -> {
                toggleSelection(position,v);
            });
            return convertView;
        }

        /**
         * For example, a tap on unselected item 2 adds 2, and the rebind highlights it; a second
         * tap sees it selected and removes it.
         */
        private void toggleSelection(int position, View v) {
            if (v.isSelected()) {
                selected.remove(position);
            } else {
                selected.add(position);
            }
            notifyDataSetChanged();
        }

        class GridViewHolder {
            TextView label;
        }

        public void restoreSelection(TreeSet<Integer> selection) {
            saved.clear();
            saved.addAll(selection);
        }

        /**
         * Replaces both sets with copies of the argument, so the caller's set is not shared, and
         * redraws the grid.
         */
        public void setSelection(TreeSet<Integer> selection) {
            selected.clear();
            selected.addAll(selection);
            saved.clear();
            saved.addAll(selected);
            notifyDataSetChanged();
        }

        public TreeSet getSavedSelection() {
            return saved;
        }

        public TreeSet getSelection() {
            return selected;
        }
    }
}
