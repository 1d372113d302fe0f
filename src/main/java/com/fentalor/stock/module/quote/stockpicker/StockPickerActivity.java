/*
 * Hosts the stock picker fragment for one market in its own screen, titled with the strategy name
 * when one is given. start packs the market, condition groups, picker id and name into the intent,
 * and initBaseView reads them back and hands them to StockPickerFragment. The back icon finishes
 * the activity.
 */
package com.fentalor.stock.module.quote.stockpicker;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.api.stock.picker.response.GroupsBean;

import java.util.ArrayList;

/**
 * The stock picker of a market in its own screen, opened with a saved strategy's conditions
 * (id and name) to edit them.
 */
public class StockPickerActivity extends BaseActivity {

    /**
     * The extra keys here must match, character for character and case included, the keys read in
     * initBaseView.
     */
    public static void start(Context context, String market, ArrayList<GroupsBean> groups, int pickerId, String pickerName) {
        context.startActivity(new Intent(context, StockPickerActivity.class)
                .putExtra("key_market", market)
                .putParcelableArrayListExtra("KEY_GROUPS", groups)
                .putExtra("KEY_PICKER_ID", pickerId)
                .putExtra("KEY_PICKER_NAME", pickerName));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_picker;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        Intent intent = getIntent();
        String name = intent.getStringExtra("KEY_PICKER_NAME");
        TextView title = findViewById(R.id.tv_picker_title);
        // A null or empty name falls back to the generic picker title; the same name, possibly
        // null, is still passed to the fragment.
        title.setText(name == null || name.isEmpty() ? getString(R.string.stock_picker_title) : name);
        findViewById(R.id.iv_picker_back).setOnClickListener(v -> finish());
        // After the activity is recreated, the fragment manager restores the existing fragment, so
        // a new one is added only when the container is empty; adding unconditionally would stack
        // a second picker. A missing id arrives as 0.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_picker_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_picker_container, StockPickerFragment.Companion.newInstance(
                            intent.getStringExtra("key_market"),
                            intent.getParcelableArrayListExtra("KEY_GROUPS"),
                            intent.getIntExtra("KEY_PICKER_ID", 0), name))
                    .commit();
        }
    }
}
