/*
 * Shows search history from the SearchViewModel taken from the host activity, so this fragment
 * only works inside SearchAllActivity. Clicking an entry posts it as the keyword, which the
 * activity then puts into the box. The clear button asks for confirmation before it hides the list
 * and clears the history. Open dialogs are dismissed on pause and released on destroy.
 */
package com.fentalor.stock.module.quote.search

import android.app.Dialog
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.databinding.SearchFragmentBinding
import com.fentalor.stock.module.quote.search.api.SearchLoader
import com.fentalor.stock.module.quote.search.view.SearchHistoryView
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.base.BaseBindFragment

class SearchFragment : BaseBindFragment<SearchFragmentBinding>() {
    private var tipDialog: Dialog? = null
    private val viewModel: SearchViewModel by lazy { (mActivity as SearchAllActivity).viewModelPublic }
    private val searchLoader = SearchLoader()
    private fun bindData() {
        // The current value is shown at once, and the view is redrawn on each later change.
        mViewBinding.historyView.updateData(viewModel.history.value)
        viewModel.history.observe(this) {
            mViewBinding.historyView.updateData(it)
        }
        mViewBinding.historyView.setMListener(object : SearchHistoryView.OnHistoryListener {
            override fun onHistoryClick(item: String) {
                viewModel.keyword.postValue(item)
            }

            override fun onClearClick() {
                // Confirm hides the history view and clears the history; cancel passes no action.
                dialog = Tip.showTopDialog(mActivity, ResUtils.getStringFromTop(R.string.search_clear_history_tip),
                    ResUtils.getStringFromTop(R.string.common_confirm), {
                        mViewBinding.historyView.visibility = View.GONE
                        viewModel.clearHistory()
                    }, ResUtils.getStringFromTop(R.string.common_cancel), null
                )
            }

        })
    }

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        bindData()
    }
    var dialog: YXDialog? = null
    override fun onDestroy() {
        super.onDestroy()
        this.tipDialog?.dismiss()
        this.tipDialog = null
        dialog?.dismiss()
        dialog = null
    }

    override fun onPause() {
        super.onPause()
        // The dialog is only dismissed here and the reference is kept, so onDestroy can still
        // release it.
        this.tipDialog?.dismiss()
        dialog?.dismiss()
    }
}
