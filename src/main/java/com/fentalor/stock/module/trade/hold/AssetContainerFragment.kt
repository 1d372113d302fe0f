/*
 * Hosts the asset page as two tabs, stock and crypto, by swapping a new child fragment into the
 * container each time the tab changes. initBaseView sets up the click handlers first. It then
 * posts a step that picks the first tab from the jump tag or from the tab position saved for this
 * user, and subscribes to bus events for account switches and user changes. switchTab is the one
 * place that builds the child, replaces it under its tag and marks the selected tab, and
 * currentTabTag is the state it uses to skip repeated switches. updateCryptosTab decides whether
 * the crypto tab is shown at all, and each time the page becomes visible it checks trade status
 * and refreshes.
 */
package com.fentalor.stock.module.trade.hold

import com.yx.basic.BuildConfig
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentAssetContainerBinding
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.user.MessageCenterActivity
import com.fentalor.stock.module.user.fund.fragment.CryptosOpenAccountFragment
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.setOnClickDebounced
import com.fentalor.stock.utils.setVisible
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.Organization
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.bean.SwitchTradeAccountEvent
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.response.TradeStatusResponse
import com.yx.basic.model.http.api.user.response.UserInfoResponse
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.UIUtil
import app.fcm.MessageBadgeManager
import feature.FeatureSwitch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.trello.rxlifecycle4.android.FragmentEvent as FragmentLifecycleEvent
import page.PageVisibilityNotifier

class AssetContainerFragment : BaseBindFragment<FragmentAssetContainerBinding>() {


    private var currentFragment: Fragment? = null

    /**
     * Empty until the first switchTab, so the first switch never returns early.
     */
    private var currentTabTag = ""

    private val userLoader: UserLoader by lazy { UserLoader() }

    /**
     * Built on the first tap of the service icon and reused for later taps.
     */
    private val tipDialog: YXDialog by lazy {
        Tip.showCustomerServiceDialog(activity)
    }

    /**
     * Read once; missing arguments or a missing key give "", which leads to restoring the saved
     * tab instead.
     */
    private val jumpTag : String by lazy { arguments?.getString("jump_tag") ?: "" }


    override fun initBaseView(view: View?) {
        super.initBaseView(view)
        val titleBar = mViewBinding.titleBar
        // Adds the status bar height to the top padding so the title sits below the transparent
        // status bar set in onCreate.
        titleBar.setPadding(
            titleBar.paddingLeft,
            titleBar.paddingTop + UIUtil.getStatusBarHeight(mActivity),
            titleBar.paddingRight,
            titleBar.paddingBottom
        )
        // The badge stays attached until onDestroy detaches it.
        MessageBadgeManager.getInstance().attach(mViewBinding.ivMessage, 0, 2)
        mViewBinding.ivMessage.setOnClickDebounced {
            MessageCenterActivity.openMessageCenter(mActivity as BaseActivity)
        }
        mViewBinding.ivService.setOnClickDebounced {
            tipDialog.show()
        }
        mViewBinding.tvStock.setOnClickDebounced {
            switchTab(FRAGMENT_TAG_STOCK, false)
            // The key includes the user's uuid, so each user on the device keeps their own last
            // tab.
            SharedPrefsUtils.getTools().saveInteger(
                FRAGMENT_TAG_CHOOSE_BEFORE + SingleManager.getUserInfo().uuid,
                TAB_POS_STOCK
            )
        }
        mViewBinding.tvCrypto.setOnClickListener {
            // Without an opened account the crypto tab shows the open-account page, but the crypto
            // position is still saved either way.
            if (SingleManager.getUserInfo().isOpenedCryptosAccount) {
                switchTab(CRYPTOS_ASSET_FRAGMENT, false)
            } else {
                switchTab(FRAGMENT_TAG_CRYPTOS_OPEN_ACCOUNT, false)
            }
            SharedPrefsUtils.getTools().saveInteger(
                FRAGMENT_TAG_CHOOSE_BEFORE + SingleManager.getUserInfo().uuid,
                TAB_POS_CRYPTOS
            )
        }
        // Deferred with post so it runs after setup. performClick goes through the listeners
        // above, so the switch and the position save happen exactly as on a user tap.
        mViewBinding.root.post {
            if (jumpTag == "trade_cryptos") {
                mViewBinding.tvCrypto.performClick()
            } else {
                // Restore the tab the user chose last time
                if (
                    SharedPrefsUtils.getTools()
                        .getInteger(
                            FRAGMENT_TAG_CHOOSE_BEFORE + SingleManager.getUserInfo().uuid,
                            TAB_POS_STOCK
                        ) == TAB_POS_CRYPTOS
                    && FeatureSwitch.isEnabled(
                        Feature.TRADE_ACCOUNT_OSL,
                        Feature.TRADE_ACCOUNT_HASHKEY
                    )
                    && SingleManager.getUserInfo().isOpenedCryptosAccount
                ) {
                    mViewBinding.tvCrypto.performClick()
                } else {
                    // Reached when the saved value is TAB_POS_STOCK or missing (the default is
                    // TAB_POS_STOCK), or when a saved crypto choice fails a check, e.g. saved 2
                    // but no opened crypto account.
                    mViewBinding.tvStock.performClick()
                }
            }
        }
        // Forced switches recreate the child even if the tag is unchanged; unlike the clicks,
        // these switches do not save a tab position. The subscription ends on DESTROY.
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(this, SwitchTradeAccountEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose<SwitchTradeAccountEvent>(
                bindUntilEvent(
                    FragmentLifecycleEvent.DESTROY
                )
            )
            .subscribe(object : NextObserver<SwitchTradeAccountEvent>() {
                override fun onNext(event: SwitchTradeAccountEvent) {
                    when {
                        event.isCryptos -> {
                            switchTab(CRYPTOS_ASSET_FRAGMENT, true)
                        }

                        else -> {
                            switchTab(FRAGMENT_TAG_STOCK, true)
                        }
                    }
                }
            })

        SingleManager.getRxBus()
            .toAutoLifecycleObservable(this, UserManager.UserChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
            .subscribe(object : NextObserver<UserManager.UserChangeEvent>() {
                override fun onNext(t: UserManager.UserChangeEvent) {
                    // Only changes to a logged-in user recompute the crypto tab.
                    if (SingleManager.getUserInfo().isLogin) {
                        updateCryptosTab()
                    }
                }
            })
        // Runs right away so tab visibility is set before the posted tab restore runs.
        updateCryptosTab()
    }

    override fun jumpTag(tag: String) {
        // Only "trade_cryptos" is handled; any other tag does nothing.
        when (tag) {
            "trade_cryptos" -> {
                mViewBinding.tvCrypto.performClick()
            }
        }
    }

    /**
     * Unless force is true, a switch to the tag already shown does nothing. Otherwise a fresh
     * child instance is created every time. commitAllowingStateLoss does not throw if this runs
     * after state is saved, but the replace may then be lost on restore.
     */
    private fun switchTab(tag: String, force: Boolean) {
        if (currentTabTag == tag && !force) {
            return
        }
        currentTabTag = tag
        val targetFragment = when (tag) {
            CRYPTOS_ASSET_FRAGMENT -> {
                CryptoAssetFragment()
            }

            FRAGMENT_TAG_CRYPTOS_OPEN_ACCOUNT -> {
                CryptosOpenAccountFragment()
            }

            FRAGMENT_TAG_STOCK -> {
                MultiAssetFragment()
            }

            else -> {
                // Unknown tags fall back to the stock fragment.
                MultiAssetFragment()
            }
        }
        if (tag == FRAGMENT_TAG_CRYPTOS_OPEN_ACCOUNT) {
            // Reloads user info so isOpenedCryptosAccount can change while the open-account page
            // is shown.
            refreshUserInfo()
        }
        childFragmentManager.beginTransaction().apply {
            replace(R.id.container, targetFragment, tag)
        }.commitAllowingStateLoss()
        currentFragment = targetFragment
        // 更新选中状态
        updateTabSelection(tag)
    }

    /**
     * Saves the result only when the response is successful; failed responses and errors leave the
     * stored info as it was.
     */
    private fun refreshUserInfo() {
        userLoader.userInfoAggregation
            .compose(bindToLifecycle())
            .filter {
                it.isSuccess
            }.subscribe(
                {
                    SingleManager.getUserInfo().saveUserInfo(it.data as UserInfoResponse)
                },
                {
                    // errors are ignored
                }
            )
    }

    /**
     * A status of 1 means trade login. For the SHIFU app type any other status logs out quietly
     * and opens login; in all other cases the list is refreshed.
     */
    private fun checkTradeStatus() {
        userLoader.tradeStatus.compose(bindToLifecycle())
            .filter { it.isSuccess }
            .subscribe(
                {
                    val tradeStatusResponse = it.data as TradeStatusResponse
                    SingleManager.getUserInfo().isTradeLogin =
                        tradeStatusResponse.status == 1
                    if (BuildConfig.APP_TYPE == Organization.SHIFU.appType && !SingleManager.getUserInfo().isTradeLogin) {
                        UserUtil.logoutQuietly()
                        startActivity(Intent(requireContext(), LoginActivity::class.java))
                    } else {
                        mViewBinding.refreshLayout.refresh(true)
                    }
                },
                {
                    // errors are ignored
                }
            )
    }

    private fun updateCryptosTab() {
        val hasOSLAccount = FeatureSwitch.isEnabled(
            Feature.TRADE_ACCOUNT_OSL,
            Feature.TRADE_ACCOUNT_HASHKEY
        )
        val isOpenedCryptosAccount = SingleManager.getUserInfo().isOpenedCryptosAccount
        val isAddAccount = FeatureSwitch.isEnabled(Feature.ACCOUNT_ADDACCTCRYPTOS_OSL)

        // Hidden when both feature switches are off, or when no account is opened and adding one
        // is disabled. Example: OSL enabled, account not opened, ACCOUNT_ADDACCTCRYPTOS_OSL off,
        // so the stock tab is renamed and the crypto tab hidden.
        if (!hasOSLAccount || (!isOpenedCryptosAccount && !isAddAccount)){
            mViewBinding.tvStock
                .setTextColor(ResUtils.getColorFromTop(R.color.textColorDefault))
            mViewBinding.tvStock.text = getString(R.string.tab_account)
            mViewBinding.tvCrypto
                .setVisible(false)
        } else {
            mViewBinding.tvStock.setTextColor(
                ResUtils.getColorStateList(
                    requireContext(),
                    R.color.selector_asset_tab_title
                )
            )
            mViewBinding.tvCrypto.setVisible(true)
            // Once the account is opened, the click now routes to the asset fragment instead of
            // the open-account page.
            if (isOpenedCryptosAccount && currentTabTag == FRAGMENT_TAG_CRYPTOS_OPEN_ACCOUNT) {
                mViewBinding.tvCrypto.performClick()
            }
        }
    }

    /**
     * Any tag other than stock, including the open-account tag, marks the crypto tab as selected.
     */
    private fun updateTabSelection(tab: String) {
        if (tab == FRAGMENT_TAG_STOCK) {
            mViewBinding.tvStock.isSelected = true
            mViewBinding.tvCrypto.isSelected = false
        } else {
            mViewBinding.tvStock.isSelected = false
            mViewBinding.tvCrypto.isSelected = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the title bar padding added in initBaseView.
        UIUtil.setStatusBarColor(mActivity, android.R.color.transparent)
    }


    override fun onDestroy() {
        super.onDestroy()
        MessageBadgeManager.getInstance().detach(mViewBinding.ivMessage)
    }

    override fun onVisibleChange(visible: Boolean) {
        super.onVisibleChange(visible)
        if (visible) {
            // On success this also refreshes, so a visible change can trigger two refreshes.
            checkTradeStatus()
            mViewBinding.refreshLayout.refresh(true)
            PageVisibilityNotifier.onPageVisible(this, 4)
        }
    }

    companion object {
        /**
         * These values are also the child fragment tags used by replace.
         */
        private const val CRYPTOS_ASSET_FRAGMENT = "FRAGMENT_TAG_CRYPTOS"
        private const val FRAGMENT_TAG_CRYPTOS_OPEN_ACCOUNT = "FRAGMENT_TAG_CRYPTOS_OPEN_ACCOUNT"
        private const val FRAGMENT_TAG_STOCK = "FRAGMENT_TAG_STOCK"
        private const val FRAGMENT_TAG_CHOOSE_BEFORE = "FRAGMENT_TAG_CHOOSE_BEFORE"

        /**
         * Stored in shared preferences; TAB_POS_STOCK is also the default when nothing is saved.
         */
        private const val TAB_POS_STOCK = 1
        private const val TAB_POS_CRYPTOS = 2
    }
}
