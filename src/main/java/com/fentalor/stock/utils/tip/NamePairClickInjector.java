package com.fentalor.stock.utils.tip;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.NamePair;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;

class NamePairClickInjector implements SlimInjector<NamePair> {
    MaterialDialog.ListCallback itemCallback;
    YXDialog dialog;

    private static void onItemClick(MaterialDialog.ListCallback callback, IViewInjector injector, NamePair data,
            YXDialog dialog, View view) {
        if (callback != null) {
            // Reports the pair's first value as the selected text.
            callback.onSelection(null, injector.itemView(), injector.getItemPosition(), data.getFirst());
        }
        dialog.dismiss();
    }

    @Override
    public void onInject(NamePair data, IViewInjector injector) {
        injector.text(R.id.text_tv, data.getFirst());
        injector.text(R.id.hint_tv, data.getSecond());
        View view = injector.itemView();
        MaterialDialog.ListCallback itemCallback = this.itemCallback;
        YXDialog dialog = this.dialog;
        // The fields are copied into locals at bind time, so a row's click uses the callback and
        // dialog set when it was bound. Both fields must be set before the adapter binds.
        view.setOnClickListener(v -> onItemClick(itemCallback, injector, data, dialog, v));
    }
}
