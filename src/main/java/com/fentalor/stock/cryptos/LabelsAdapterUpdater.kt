/*
 * Passes each new label list to the fragment's labels adapter, skipped while that adapter is null.
 */
package com.fentalor.stock.cryptos

class LabelsAdapterUpdater(
    private val fragment: StockDetailQuoteFragment
) : (List<BaseDetailViewModel.DetailLabelItem>) -> Unit {

    override fun invoke(list: List<BaseDetailViewModel.DetailLabelItem>) {
        fragment.labelsAdapter?.updateData(list)
    }
}
