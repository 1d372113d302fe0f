/*
 * Shows a bottom sheet with a four-column grid of overflow action buttons for the stock held by
 * the attached StockDetailViewModel. The button list is built once, in initViews, which runs from
 * onViewCreated. So setViewModel must be called before the view is created, or the list sees a
 * null stock. When a button is tapped, StockActionButtons.onItemClick runs first, then the select
 * listener gets the button's type string, and then the dialog dismisses itself.
 */
package com.fentalor.stock.module.quote.stockquote.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.DialogStockActionButtonsBinding
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.module.quote.stockquote.adapter.MoreStockActionButtonsAdapter
import com.fentalor.stock.views.dialog.BaseBottomSheetDialogFragment
import com.fentalor.stock.views.itemdivider.SpaceItemDecoration
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.utils.UIUtil
import quote.actions.StockActionButtons

/**
 * 功能描述：股票动作按钮弹窗
 */
class StockActionButtonsDialog : BaseBottomSheetDialogFragment() {

    /**
     * Built lazily on the first read of `adapter`, which happens in initViews.
     */
    private val adapterLazy by lazy { createAdapter() }

    private lateinit var binding: DialogStockActionButtonsBinding

    private var viewModel: StockDetailViewModel? = null

    /**
     * Defaults to 1 and is read inside the click callback when a tap happens, so a value set any
     * time before the tap is the one passed to onItemClick.
     */
    private var sourceType = 1

    /**
     * When null, a tap still runs onItemClick and dismisses the dialog.
     */
    private var selectListener: ((String) -> Unit)? = null

    /**
     * 设置选择事件监听器。当用户点击按钮时将被调用。
     *
     * @param selectListener 选择事件监听器。当用户点击按钮时将被调用。
     */
    fun setSelectListener(selectListener: ((String) -> Unit)?) {
        this.selectListener = selectListener
    }

    fun setViewModel(viewModel: StockDetailViewModel?) {
        this.viewModel = viewModel
    }

    fun setSourceType(sourceType: Int) {
        this.sourceType = sourceType
    }

    private val adapter: MoreStockActionButtonsAdapter
        get() = adapterLazy

    /**
     * 创建按钮列表
     */
    private fun buildButtonList(): List<StockActionButtons.ActionButton>? {
        // Returns null if the fragment has no context.
        return context?.let {
            // The stock and the current bottom-bar LiveData value are read once, here. Later
            // LiveData changes do not rebuild the grid while the dialog is open.
            with(StockActionButtons) { it.getOverflowButtons(viewModel?.stock, viewModel?.bottomBarLiveData?.value) { type ->
                context?.let { ctx -> with(StockActionButtons) { ctx.onItemClick(type, viewModel, sourceType) } }
                selectListener?.invoke(type)
                dismiss()
            } }
        }
    }

    private fun initViews() {
        binding.recyclerView.layoutManager = GridLayoutManager(context, 4)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(6, UIUtil.dip2px(18f), 0, false, 1))

        // Each button's click listener is the callback built in buildButtonList.
        adapter.updateData(buildButtonList())

        binding.closeButton.setOnClickListener {
            dismiss()
        }
    }

    private fun createAdapter(): MoreStockActionButtonsAdapter {
        return (SlimAdapter.create(MoreStockActionButtonsAdapter::class.java)
            .setOptionEnabled(false)
            .register(
                R.layout.item_stock_action_button,
                StockActionButtons.ActionButton::class.java
            ) { data, itemInjector ->
                itemInjector.image(R.id.icon, data.iconResId)
                // Sets the icon view's selected state from the button's isSelected flag.
                itemInjector.selected(R.id.icon, data.isSelected)
                itemInjector.text(R.id.label, data.label)
                itemInjector.itemView().setOnClickListener(data.onBtnClickListener)
            } as MoreStockActionButtonsAdapter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached to the container, because the fragment returns the root itself. Binding is
        // assigned here, before onViewCreated reads it in initViews.
        binding = DialogStockActionButtonsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }
}
