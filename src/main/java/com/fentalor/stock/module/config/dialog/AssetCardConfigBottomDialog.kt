/*
 * Shows a bottom sheet listing asset account cards, each with a switch the user can toggle.
 * updateAssets fills the shared assetItems list from an assets response, keeping only entries
 * whose card type matches a known account. onStart refreshes the adapter. Each row click flips the
 * account's checked flag and redraws that row. It then fires the optional change callback so the
 * caller can react. The sheet opens fully expanded and is capped at a fixed height.
 */
package com.fentalor.stock.module.config.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fentalor.stock.R
import com.fentalor.stock.databinding.DialogAssetCardConfigBinding
import com.fentalor.stock.databinding.ItemAssetCardConfigBinding
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.hold.model.AccountTypes
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.views.dialog.BaseBottomSheetDialogFragment
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector

class AssetCardConfigBottomDialog : BaseBottomSheetDialogFragment() {

    companion object {

        /**
         * Lives in the companion, so the dialog is passed in explicitly to reach its binding and
         * callback.
         */
        private fun bindItemView(
            assetCardSettingDialog: AssetCardConfigBottomDialog,
            holder: AssetAccountHolder,
            injector: IViewInjector
        ) {
            val viewBinding = ItemAssetCardConfigBinding.bind(injector.itemView())
            viewBinding.itemTvTitle.setText(holder.assetAccount.title)
            viewBinding.itemTvIcon.setImageResource(holder.assetAccount.iconRes)
            viewBinding.itemSwitch.setChecked(holder.assetAccount.checked)
            // The switch only shows state; a mask view above it takes the taps, so the toggle
            // logic stays in one handler.
            viewBinding.itemSwitch.setEnabled(false)
            viewBinding.itemSwitch.setClickable(false)

            injector.clicked(
                R.id.item_switch_mask
            ) {
                // The flag is changed on the model first, so the rebind of this row reads the new
                // value.
                holder.assetAccount.checked = !holder.assetAccount.checked
                val adapter = assetCardSettingDialog.viewBinding.recyclerView.getAdapter()
                adapter?.notifyItemChanged(injector.getItemPosition())
                // Fires once per toggle and does nothing when no callback was set.
                assetCardSettingDialog.changeCallback?.invoke()
            }
        }

        private fun onDialogShow(dialog: BottomSheetDialog, di: DialogInterface) {
            val behavior =
                (dialog.behavior)
            // Opening expanded and skipping the collapsed state means a downward drag hides the
            // sheet instead of leaving it half-open.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            behavior.setSkipCollapsed(true)
            behavior.setDraggable(true)
        }
    }

    /**
     * Assigned in onCreateView; the row click handler reads its recyclerView, so it must be set
     * before any row can be clicked.
     */
    private lateinit var viewBinding: DialogAssetCardConfigBinding
    /**
     * Shared by updateAssets, which refills it, and the adapter, which is given it at creation.
     */
    private val assetItems = mutableListOf<AssetAccountHolder>()

    private val adapter = SlimAdapter.create()
        .register(
            R.layout.item_asset_card_config,
            AssetAccountHolder::class.java,
        ) { holder, injector -> bindItemView(this, holder, injector) }
        .updateData(assetItems)

    private var changeCallback: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = (super.onCreateDialog(savedInstanceState) as BottomSheetDialog)
        dialog.setOnShowListener {
            onDialogShow(dialog, it)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = DialogAssetCardConfigBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onStart() {
        super.onStart()
        // updateAssets changes assetItems without notifying the adapter, so this whole-list
        // refresh makes data set before showing appear.
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an item animator, notifyItemChanged redraws a toggled row at once, without the
        // change animation.
        viewBinding.recyclerView.setItemAnimator(null)
        viewBinding.recyclerView.adapter = adapter
    }

    override fun getMaxSheetHeight(): Int {
        // Caps the sheet at whatever DensityUtils.dp returns for 435.
        return DensityUtils.dp(435f)
    }

    fun setChangeCallback(changeCallback: (() -> Unit)?) {
        this.changeCallback = changeCallback
    }

    /**
     * Items keep the response order. A null holdAssetRespVOS leaves the list empty.
     */
    fun updateAssets(assetsResponse: AssetsResponse) {
        assetItems.clear()
        assetsResponse.holdAssetRespVOS?.forEach {
            // Keep only cards whose type matches a known asset account
            val config = AccountTypes.allAccounts().firstOrNull { value ->
                value.cardType == it.appCardType
            }
            // Cards whose appCardType matches no account are dropped silently; the first matching
            // account wins.
            if (config != null) {
                assetItems.add(
                    AssetAccountHolder(config)
                )
            }
        }
    }

    /**
     * Wraps an AssetAccount as the row type registered with the adapter; clicks mutate its checked
     * flag in place.
     */
    private class AssetAccountHolder constructor(val assetAccount: AssetAccount)
}
