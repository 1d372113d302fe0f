/*
 * Holder for a "more" row whose localized title is set once and whose debounced click runs the
 * callback given at construction.
 */
package com.fentalor.stock.module.trade.hold.view

import com.fentalor.stock.R
import com.fentalor.stock.databinding.LayoutAccountMoreBinding
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.setOnClickDebounced
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder

class MoreHolder(viewBinding: LayoutAccountMoreBinding, callback: Runnable?) :
    HVSRecyclerViewHolder(viewBinding.root) {

    var callback: Runnable? = callback
        private set

    init {
        viewBinding.titleTv.text = ResUtils.getStringFromTop(R.string.hold_more_title)
        // The callback setter is private, so clicks always run the construction-time callback.
        viewBinding.root.setOnClickDebounced{this@MoreHolder.callback?.run()}
    }
}
