/*
 * Turns an item click from a BaseQuickAdapter into a call to
 * StockPickerFragment.dispatchSingleSelect. It forwards every value captured in the constructor,
 * then the clicked adapter, view and position. The listener keeps no state of its own and only
 * carries these values until a click arrives.
 */
package com.fentalor.stock.module.quote.stockpicker

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fentalor.stock.module.quote.stockpicker.adapter.StockPickerItemsAdapter
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.model.http.api.stock.picker.response.QueryValueItemBean
import kotlin.jvm.internal.Ref
import me.hui_2
import me.zfl_2
import com.chad.library.adapter.base.listener.OnItemClickListener

class StockPickerItemClickListener(
    @JvmField val callback: Ref.ObjectRef<*>,
    @JvmField val itemsAdapter: StockPickerItemsAdapter,
    @JvmField val queryItem: QueryValueItemBean,
    @JvmField val dialog: YXDialog,
    @JvmField val fragment: StockPickerFragment,
    @JvmField val tag: String,
    @JvmField val listener: hui_2,
    @JvmField val handler: zfl_2
) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The argument order must match dispatchSingleSelect's parameters, with the captured
        // values first and the click arguments last.
        StockPickerFragment.dispatchSingleSelect(
            callback,
            itemsAdapter,
            queryItem,
            dialog,
            fragment,
            tag,
            listener,
            handler,
            adapter,
            view,
            position
        )
    }
}
