/*
 * Fills a bottom sheet with one explanatory row per order type, added straight into
 * binding.layoutTypes in array order. Plain codes go through OrderTypePopup.OrderType.fromCode and
 * condition codes through fromConditionCode. Icon and tip come from
 * OrderTypeBottomDialog.OrderTypeItem, so they match the rows of the picker sheet.
 */
package com.fentalor.stock.module.trade.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentalor.stock.databinding.DialogOrderTypeDescBinding;
import com.fentalor.stock.databinding.ItemOrderTypeBottomDialogBinding;
import com.fentalor.stock.views.dialog.BaseBottomSheetDialogFragment;

/** Bottom sheet that explains each order type: its icon, name and tip, as the order-type sheet shows them. */
public class OrderTypeDescBottomDialog extends BaseBottomSheetDialogFragment {
    private static final String[] CODES = {"ELMT", "MKT", "AM", "AL", "SP", "LMT", "ODD", "11", "4", "3", "8", "1", "2", "13"};
    private static final String[] CONDITION_CODES = {"30", "31", "32", "33"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogOrderTypeDescBinding binding = DialogOrderTypeDescBinding.inflate(inflater, container, false);
        // Plain types are added first and the condition types after them, so the list runs CODES
        // then CONDITION_CODES.
        for (String code : CODES) {
            addType(inflater, binding.layoutTypes, OrderTypePopup.OrderType.fromCode(code));
        }
        for (String code : CONDITION_CODES) {
            addType(inflater, binding.layoutTypes, OrderTypePopup.OrderType.fromConditionCode(code));
        }
        binding.btnClose.setOnClickListener(v -> dismiss());
        return binding.getRoot();
    }

    private static void addType(LayoutInflater inflater, ViewGroup parent, OrderTypePopup.OrderType type) {
        OrderTypeBottomDialog.OrderTypeItem item = new OrderTypeBottomDialog.OrderTypeItem(type);
        // attachToRoot true appends the row to parent, which is why the binding is never added by
        // hand. The check mark is hidden because this sheet only explains the types.
        ItemOrderTypeBottomDialogBinding row = ItemOrderTypeBottomDialogBinding.inflate(inflater, parent, true);
        row.itemIvIcon.setImageResource(item.getIconRes());
        row.itemTvName.setText(type.getText2());
        row.itemTvTip.setText(item.getTip());
        row.itemIvChecked.setVisibility(View.GONE);
    }
}
