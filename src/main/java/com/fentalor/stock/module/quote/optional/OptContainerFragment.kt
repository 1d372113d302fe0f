/*
 * Shows the optional-stock page: a title bar with an optional tab, an intraday tab that depends on
 * a feature switch, and buttons for search, messages and AI. The tabs host child fragments in
 * layout_container. switchTab swaps the child fragment, records the current tag in selectedTag and
 * updates the tab highlight. The message badge is attached when the view is set up and detached
 * when the fragment is destroyed. When the fragment becomes visible, the status bar mode follows
 * the current theme.
 */
package com.fentalor.stock.module.quote.optional

import ai.AiViewHelper
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentOptionalContainerBinding
import com.fentalor.stock.module.quote.search.SearchAllActivity
import com.fentalor.stock.module.user.MessageCenterActivity
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.UIUtil
import app.fcm.MessageBadgeManager
import feature.FeatureSwitch
import theme.ThemeManager

class OptContainerFragment : BaseBindFragment<FragmentOptionalContainerBinding>() {

    companion object {
        @JvmStatic
        fun newInstance() = OptContainerFragment()
    }

    /**
     * Holds the tag of the tab now shown; it is null until the first switchTab call in
     * initBaseView.
     */
    private var selectedTag: String? = null

    override fun initBaseView(root: View) {
        super.initBaseView(root)

        val statusBarHeight: Int = UIUtil.getStatusBarHeight(mActivity)
        val container: View = mViewBinding.titleLayout.container
        UIUtil.setStatusBarColor(mActivity , android.R.color.transparent)
        // The status bar is made transparent, so its height is added to the title container's top
        // padding to keep the title below it; with a 24px bar and 8px padding, the top padding
        // becomes 32px.
        container.setPadding(container.paddingLeft , (container.paddingTop + statusBarHeight) , container.paddingRight , container.paddingBottom)

        mViewBinding.titleLayout.titleOptional.apply {
            setText(R.string.optional_stock)
        }

        mViewBinding.titleLayout.searchView.setOnClickListener { SearchAllActivity.start(requireContext()) }
        mViewBinding.titleLayout.messageView.setOnClickListener { MessageCenterActivity.openMessageCenter(mActivity as BaseActivity) }
        MessageBadgeManager.getInstance().attachBadge(mViewBinding.titleLayout.messageView, 0, 2)
        mViewBinding.titleLayout.titleIntraday.apply {
            // The intraday tab is shown only when the ORDER_DAYMARGIN_HK feature is enabled.
            visibility = if (FeatureSwitch.isEnabled(Feature.ORDER_DAYMARGIN_HK)) View.VISIBLE else View.GONE
        }

        mViewBinding.titleLayout.titleOptional.setOnClickListener { switchTab("FRAGMENT_TAG_OPT_STOCK") }
        mViewBinding.titleLayout.titleIntraday.setOnClickListener { switchTab("FRAGMENT_TAG_INTRADAY_STOCK") }
        mViewBinding.titleLayout.aiView.apply {
            AiViewHelper.bind(this)
        }
        // The optional tab is selected by default, which sets selectedTag and puts the first child
        // fragment in place.
        switchTab("FRAGMENT_TAG_OPT_STOCK")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here pairs with the attachBadge call in initBaseView.
        MessageBadgeManager.getInstance().detachBadge(mViewBinding.titleLayout.messageView)
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        // The status bar mode is set only when the fragment is showing, following the light or
        // dark theme.
        if (isShowing()) {
            if (ThemeManager.getInstance().isLightTheme()) {
                UIUtil.lightMode(mActivity)
            } else {
                UIUtil.darkMode(mActivity)
            }
        }
    }

    private fun switchTab(tag: String) {
        // Tapping the tab that is already selected does nothing, so its fragment is not recreated.
        if (selectedTag == tag) return
        selectedTag = tag
        val transaction = childFragmentManager.beginTransaction()

        // Any tag other than the two known ones falls back to the optional-stock container.
        val fragment = when (tag) {
            "FRAGMENT_TAG_OPT_STOCK" -> OptStockContainerFragment.newInstance()
            "FRAGMENT_TAG_INTRADAY_STOCK" -> OptIntradayStockFragment.newInstance()
            else -> OptStockContainerFragment.newInstance()
        }
        transaction.replace(R.id.layout_container, fragment)
        // commitAllowingStateLoss lets the swap go ahead even after the host state has been saved.
        transaction.commitAllowingStateLoss()

        // The optional tab is highlighted only when the intraday tab is visible, so a bar with a
        // single tab shows no selected state.
        mViewBinding.titleLayout.titleOptional.isSelected = (tag == "FRAGMENT_TAG_OPT_STOCK" && mViewBinding.titleLayout.titleIntraday.visibility == View.VISIBLE)
        mViewBinding.titleLayout.titleIntraday.isSelected = tag == "FRAGMENT_TAG_INTRADAY_STOCK"
    }

}
