/*
 * Loads the account-opening web page inside a state layout. After each page load the layout shows
 * its error view or its success view, and its retry reloads the web view. The inherited title bar
 * is restyled as a bold logo-and-text header. A skin change only sets pendingRefresh, and that
 * restyle runs again the next time the fragment becomes visible.
 */
package com.fentalor.stock.module.user.fund.fragment

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.fentalor.stock.R
import com.fentalor.stock.module.web.CommonWebViewFragment
import com.fentalor.stock.utils.DensityUtils
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.common.HttpDomainPath

class FundOpenAccountFragment : CommonWebViewFragment() {
    /**
     * Looked up in initView and null if the layout has no such view; every use is null-safe.
     */
    private var stateLayout: StateLayout? = null
    /**
     * Set by onSkinChanged and cleared in onVisibleChange once the title bar has been restyled
     * again.
     */
    private  var pendingRefresh = false
    override fun init() {
        super.init()
        url = HttpDomainPath.buildWebUrl("/acct/open-account-hk/apply.html#/")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fund_open_account
    }

    override fun initView() {
        super.initView()
        stateLayout = view?.findViewById(R.id.layout_state)
        stateLayout?.setOnReloadListener { reloadWebView() }
        // Starts on the success view; onPageFinished switches it after each load.
        stateLayout?.showSuccessView()

        setupTitleBar()
    }

    private fun reloadWebView() {
        mWebView?.reload()
    }

    private fun setupTitleBar() {
        setCloseBtnVisible(false)

        titleBar.titleView.visibility = View.GONE
        val leftView = titleBar.leftView
        leftView.isEnabled = false
        // Auto-sizing is turned off so that the fixed 18sp size set below is applied.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(leftView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        val drawable =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_titlebar_logo)
        // 按图标宽高比计算宽度, 取不到图标时按 1:1
        val ratio = if (drawable != null) drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight else 1.0f
        // The width keeps the icon's aspect ratio at a 30dp height. For example, a 120×60 drawable
        // gives a ratio of 2, so the icon is drawn at 60dp by 30dp in pixels.
        ResourceUtil.setLeftDrawableFromRes(
            requireContext(),
            leftView,
            R.drawable.ic_titlebar_logo,
            (DensityUtils.dpToPx(30f) * ratio).toInt(),
            DensityUtils.dpToPx(30f)
        )
        // The cast assumes the parent gives margin layout params and throws if it does not.
        // Assigning the params back applies the new margin.
        leftView.layoutParams.let {
            it as ViewGroup.MarginLayoutParams
            it.leftMargin = 0
            leftView.layoutParams = it
        }
        leftView.typeface = Typeface.DEFAULT_BOLD
        leftView.text = getString(R.string.open_account)
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        leftView.compoundDrawablePadding = DensityUtils.dpToPx(14f)

        val rightView = titleBar.rightView
        rightView.layoutParams.let {
            it as ViewGroup.MarginLayoutParams
            it.marginEnd = DensityUtils.dpToPx(16f)
            rightView.layoutParams = it
        }
    }


    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        // The restyle runs only when both conditions hold, so hidden fragments defer the work
        // until they are shown.
        if (isVisible && pendingRefresh) {
            pendingRefresh = false
            setupTitleBar()
        }
    }

    override fun onSkinChanged(skin: Boolean) {
        super.onSkinChanged(skin)
        pendingRefresh = true
    }

    override fun onPageFinished(url: String?) {
        // Only the web view's error flag is checked, and the result is applied after every
        // finished load, including loads started by the retry.
        if (mWebView.isWebError) {
            stateLayout?.showErrorView()
        } else {
            stateLayout?.showSuccessView()
        }
    }

    override fun isImmersiveStatusBar(): Boolean {
        return true
    }
}
