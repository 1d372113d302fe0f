/*
 * Lets the user choose how long trading stays unlocked, from a list of durations held in
 * milliseconds. onCreate builds that list from the organization and app type and sorts it
 * ascending. It then marks the stored value as selected, or 30 minutes when that value is not in
 * the list, and binds the list to a SlimAdapter. Tapping a row calls saveInterval, which sends the
 * duration to the server as whole minutes. Only on a successful response does it update
 * selectedInterval, redraw the list and pass the value to SecureManager.
 */
package com.fentalor.stock.module.user

import com.yx.basic.BuildConfig
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.ActivityTradeLockSettingBinding
import com.fentalor.stock.utils.ConfigRepository
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.Organization
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.checkType
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.request.UserConfigRequest

class TradeLockSettingActivity :
    BaseBindActivity<ActivityTradeLockSettingBinding>() {
    /**
     * Millisecond value of the checked row; each row compares its own value against this when it
     * is bound.
     */
    private var selectedInterval = 0
    private val intervals: MutableList<Int> = ArrayList()
    private val userLoaderLazy = lazy { UserLoader() }

    private fun saveInterval(intervalMillis: Int) {
        Tip.createLoadingDialog(this, false)
        val userConfig = UserConfigRequest()
        // milliseconds to minutes
        userConfig.tradeUnlockTime = intervalMillis / 60 / 1_000
        // Only a success response changes selectedInterval or SecureManager, so on failure the
        // list keeps showing the previous choice; the loading dialog is dismissed on success, on
        // failure and on error.
        userLoader
            .modifyUserConfig(userConfig)
            .subscribe({ response ->
                if (response.isSuccess) {
                    selectedInterval = intervalMillis
                    // Redraws every row, because both the old and the new selected rows change
                    // their check mark.
                    adapter.notifyDataSetChanged()
                    Tip.showToastText(getString(R.string.set_trade_lock_time_successfully,
                        userConfig.tradeUnlockTime
                    ))
                    SecureManager.setTradeUnlockMinutes(intervalMillis)
                }
                Tip.dismissLoading()
            }) { throwable ->
                Tip.dismissLoading()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        mViewBinding.tvDescription.text = getString(R.string.trade_lock_setting_desc_pattern, ConfigRepository.getOrganizationShortName())
        // These organizations get only 15 and 30 minutes; all others get 15, 30, 60, 120 and 180
        // minutes.
        if (Organization.FUCHANG.checkType() || Organization.FUCHANG_HS.checkType() ||
                Organization.YUANYU.checkType()
        ) {
            intervals.add(15 * 60 * 1_000)
            intervals.add(30 * 60 * 1_000)
        } else {
            intervals.add(15 * 60 * 1_000)
            intervals.add(30 * 60 * 1_000)
            intervals.add(60 * 60 * 1_000)
            intervals.add(2 * 60 * 60 * 1_000)
            intervals.add(3 * 60 * 60 * 1_000)
        }
        if (Organization.CAITONG.appType ==
            BuildConfig.APP_TYPE
        ){
            // Eight hours, 28,800,000 ms, added last for that app type on top of either set.
            intervals.add(8 * 60 * 60 * 1_000)
        }
        if (intervals.size > 1) {
            intervals.sortWith(Comparator { left: Int, right: Int -> compareValues(left, right) })
        }
        // A stored value that is not in the list, such as 8 hours on another app type, falls back
        // to 30 minutes.
        selectedInterval = intervals.firstOrNull { it == SecureManager.tradeUnlockMillis } ?: (30 * 60 * 1_000)
        adapter = SlimAdapter
            .create()
            .register(R.layout.item_trade_lock_interval, Int::class.javaObjectType) { data: Int, injector: IViewInjector ->
                val selected = selectedInterval == data
                // Shows minutes only, so 2 hours (7,200,000 ms) reads as 120 followed by the
                // minutes word.
                val time = String.format("%s %s", data / 60_000, ResourceUtil.getStringFromTop(R.string.minutes))
                injector.text(R.id.tv_time, time)
                injector.selected(R.id.iv_check, selected)
                injector.clicked(R.id.root) {
                    saveInterval(data)
                }
            }.attachTo(mViewBinding.recyclerView)
            .updateData(intervals)
    }

    private val userLoader: UserLoader
        get() = userLoaderLazy.value
    /**
     * Set in onCreate; saveInterval reads it, and saveInterval is only reached from rows bound
     * after the adapter is assigned.
     */
    private lateinit var adapter: SlimAdapter
}
