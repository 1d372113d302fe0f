/*
 * Shows a full-screen popup listing fund accounts, ticking the selected one and passing row taps
 * to a listener. The adapter is built once in init. Each row bind reads selectedAccount and
 * listener at that moment, so setAccounts must store the selection before it pushes new data.
 * showAsDropDown trims the height so the list fits below its anchor. Outside taps, taps on the
 * empty root and row taps all dismiss the popup. dismiss restores the window alpha only when
 * backgroundDimmed is set.
 */
package com.fentalor.stock.module.trade.views

import com.yx.basic.BuildConfig
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.LayoutAccountPopRecyclerViewBinding
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.Organization
import com.yx.basic.model.http.api.user.response.LoginResponse.FundAccount
import com.yx.basic.utils.UIUtil

class AccountSwitchPopup(private val context: Context) : PopupWindow(context) {

    private val binding: LayoutAccountPopRecyclerViewBinding =
        LayoutAccountPopRecyclerViewBinding.inflate(LayoutInflater.from(context), null, false)

    private var listener: OnAccountSelectListener? = null
    private var selectedAccount: FundAccount? = null
    private var backgroundDimmed = false

    init {
        binding.root.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        setupAdapter()
        contentView = binding.root
        // MATCH_PARENT makes the root cover the whole area, so the root click listener set below
        // can dismiss on taps around the list.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        isFocusable = true
        // Only ACTION_OUTSIDE is consumed, which dismisses the popup. Every other event returns
        // false and reaches the content normally.
        setTouchInterceptor { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                dismiss()
                true
            } else {
                false
            }
        }
        // Rows handle their own clicks, so only taps on empty root space reach this listener.
        contentView.setOnClickListener { dismiss() }
    }

    /**
     * In FUCHANG and FUCHANG_HS builds the futures flag is checked first, then option, then margin
     * versus cash. An account flagged as both future and option gets the future label. Other
     * builds choose only between margin and cash.
     */
    private fun getAccountLabel(account: FundAccount): String {
        // Futures and option accounts get their own labels only for app type 94
        return if (BuildConfig.APP_TYPE == Organization.FUCHANG.appType ||
            BuildConfig.APP_TYPE == Organization.FUCHANG_HS.appType
        ) {
            when {
                account.isFuture -> ResUtils.getStringFromTop(R.string.future_account_label)
                account.isOption -> ResUtils.getStringFromTop(R.string.option_account_label)
                else -> ResUtils.getStringFromTop(
                    if (account.isMargin) R.string.margin_account_label else R.string.cash_account_label
                )
            }
        } else {
            ResUtils.getStringFromTop(
                if (account.isMargin) R.string.margin_account_label else R.string.cash_account_label
            )
        }
    }

    /**
     * Follows the same check order as getAccountLabel, with a crypto branch added. Non-FUCHANG
     * builds still give crypto accounts their own title, ahead of margin versus cash.
     */
    private fun getAccountTitle(account: FundAccount): String {
        return if (BuildConfig.APP_TYPE == Organization.FUCHANG.appType ||
            BuildConfig.APP_TYPE == Organization.FUCHANG_HS.appType
        ) {
            when {
                account.isFuture -> ResUtils.getStringFromTop(R.string.future_account_text)
                account.isOption -> ResUtils.getStringFromTop(R.string.option_account_text)
                account.isCrypto -> ResUtils.getStringFromTop(R.string.virtual_asset_account)
                else -> ResUtils.getStringFromTop(
                    if (account.isMargin) R.string.account_type_margin else R.string.account_type_cash
                )
            }
        } else {
            if (account.isCrypto) {
                ResUtils.getStringFromTop(R.string.virtual_asset_account)
            } else {
                ResUtils.getStringFromTop(
                    if (account.isMargin) R.string.account_type_margin else R.string.account_type_cash
                )
            }
        }
    }

    private fun setupAdapter() {
        val adapter = SlimAdapter.create()
        // Crypto rows show the crypto icon and hide the text label; all other rows do the reverse.
        // The tick appears when the row's data equals selectedAccount under FundAccount's equals.
        adapter.register(R.layout.item_asset_account_switch, FundAccount::class.java) { data, injector ->
            injector.visibility(R.id.cryptos_account_type_iv, if (data.isCrypto) View.VISIBLE else View.GONE)
            injector.visibility(R.id.account_type_iv, if (data.isCrypto) View.GONE else View.VISIBLE)
            (injector.findViewById(R.id.account_type_iv) as TextView?)?.text = getAccountLabel(data)
            (injector.findViewById(R.id.title_tv) as TextView?)?.text = getAccountTitle(data)
            (injector.findViewById(R.id.fund_account_tv) as TextView?)?.text = "(" + data.fundAccount + ")"
            injector.findViewById<View>(R.id.image_select).visibility =
                if (data != selectedAccount) View.GONE else View.VISIBLE
            // The popup is dismissed before the listener runs, and the listener receives the row's
            // adapter position along with its account.
            injector.itemView().setOnClickListener {
                dismiss()
                listener?.onAccountSelected(injector.itemPosition, data)
            }
        }
        adapter.attachTo(binding.recyclerView)
    }

    /**
     * Restoring alpha casts the content view's context to Activity, which holds only when the
     * popup was built from an Activity context.
     */
    override fun dismiss() {
        if (backgroundDimmed) {
            UIUtil.setBackgroundAlpha(contentView.context as Activity, 1f)
        }
        super.dismiss()
    }

    /**
     * The selection is stored before updateData so rows rebound by the update see it. If no
     * adapter is attached, only the selection changes.
     */
    fun setAccounts(accounts: List<FundAccount>?, selected: FundAccount?) {
        this.selectedAccount = selected
        val adapter = (binding.recyclerView.adapter as SlimAdapter?)
        if (adapter != null) {
            adapter.updateData(accounts)
        }
    }

    /**
     * On API 24 and later, height becomes screen height minus navigation bar minus the anchor's
     * visible bottom, e.g. 2400 − 120 − 300 = 1980. With a null anchor the rect stays zero, so
     * only the bar is subtracted. Older versions keep MATCH_PARENT.
     */
    override fun showAsDropDown(anchor: View?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 计算出可用高度
            val rect = Rect()
            anchor?.getGlobalVisibleRect(rect)
            // The navigation bar height counts only when the context is an Activity; otherwise it
            // is taken as 0.
            val navBarHeight = if (context is Activity) UIUtil.getNavigationBarHeight(context as Activity) else 0
            height = (UIUtil.getWindowScreenHeight(context) - navBarHeight - rect.bottom)
        }
        super.showAsDropDown(anchor)
    }

    fun setOnAccountSelectListener(listener: OnAccountSelectListener?) {
        this.listener = listener
    }

    /**
     * Receives the adapter position and the account of the tapped row, after the popup has been
     * dismissed.
     */
    interface OnAccountSelectListener {
        fun onAccountSelected(position: Int, account: FundAccount)
    }
}
