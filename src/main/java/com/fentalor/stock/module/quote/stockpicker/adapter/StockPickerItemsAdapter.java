/*
 * Binds the values of one stock-picker condition, one row per QueryValueItemBean. Selected rows
 * get the primary text colour and a visible check mark. For the "custom" row, appliedCustom looks
 * at the condition set through setPickerItem; when that condition currently holds a custom range,
 * the row appends the range text from CustomValueFormatter and shows the tvEdit button.
 * setPickerItem should therefore be called before binding for the custom row to show the range.
 */
package com.fentalor.stock.module.quote.stockpicker.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockpicker.CustomValueFormatter;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.model.http.api.stock.picker.response.QueryValueItemBean;
import com.yx.basic.model.http.api.stock.picker.response.QueryValueListBean;

import java.util.List;

import me.PickerItem;

/**
 * The values of one stock-picker condition in its choice dialog; the selected one is marked. The
 * "custom" value shows the range applied to the condition, with tvEdit to change it.
 */
public class StockPickerItemsAdapter extends BaseQuickAdapter<QueryValueItemBean, BaseViewHolder> {
    /**
     * Null until setPickerItem is called; appliedCustom then returns null, so the custom row binds
     * like any other.
     */
    private PickerItem pickerItem;

    public StockPickerItemsAdapter(List<QueryValueItemBean> data) {
        super(R.layout.item_stock_picker_value, data);
    }

    public void setPickerItem(PickerItem pickerItem) {
        this.pickerItem = pickerItem;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, QueryValueItemBean item) {
        QueryValueItemBean applied = appliedCustom();
        // custom being true implies pickerItem is non-null, which is why unitType() can be called
        // below without a check.
        boolean custom = "custom".equals(item.getKey()) && applied != null;
        String name = item.getName() == null ? "" : item.getName();
        holder.setText(R.id.tv_value_name, custom
                ? name + " " + CustomValueFormatter.format(applied, pickerItem.unitType()) : name);
        holder.setTextColor(R.id.tv_value_name, ResourceUtil.getColorFromTop(
                item.isSelected() ? R.color.colorPrimary : R.color.textColorDefault));
        // INVISIBLE rather than GONE keeps the space for the check, so names line up whether or
        // not a row is selected.
        holder.getView(R.id.iv_value_check).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.getView(R.id.tvEdit).setVisibility(custom ? View.VISIBLE : View.GONE);
    }

    /** The custom range applied to the condition, or null. */
    private QueryValueItemBean appliedCustom() {
        // Only the first entry of the first value list is inspected; a custom range is taken to be
        // the condition's only applied value.
        List<QueryValueListBean> values = pickerItem == null ? null : pickerItem.values();
        if (values == null || values.isEmpty() || values.get(0).getList() == null
                || values.get(0).getList().isEmpty()) {
            return null;
        }
        QueryValueItemBean value = values.get(0).getList().get(0);
        return "custom".equals(value.getKey()) ? value : null;
    }
}
