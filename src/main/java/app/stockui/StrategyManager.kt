/*
 * Holds one strategy subscription request shared across the app. Construction restores it from
 * JSON in preferences, or starts it empty, then stamps the user's auth level. Callers add ids and
 * refresh auth, saveStrategy writes it back on a pool thread, and subscribeStrategy sends it and
 * sets a selection flag on success.
 */
package app.stockui

import com.fentalor.stock.module.quote.api.HotStockLoader
import com.fentalor.stock.module.quote.api.request.BatchSubscribeReq
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserInfo
import com.yx.basic.utils.Check
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.Utils
import com.yx.basic.utils.log.YXLog

class StrategyManager private constructor() {
    private val STRATEGY_KEY = "strategy_key"
    /**
     * These are the user_auth values: guest, logged in without an opened account, and logged in
     * with an opened account.
     */
    private val userAuthGuest = 0
    private val userAuthNotOpened = 1
    private val userAuthOpened = 2

    private var strategyRequest: BatchSubscribeReq? = null
    fun saveStrategy() {
        SingleManager.getThreadPool().execute(Runnable { saveStrategyAsync(this) })
    }

    fun subscribeStrategy() {
        if (!Check.isNotEmpty(strategyRequest?.ids)) return
        HotStockLoader().batchSubscribe(strategyRequest).subscribe({ baseResponse ->
            YXLog.d("", SingleManager.getGson().toJson(baseResponse))
            SharedPrefsUtils.getTools().saveBoolean("have_select_strategy", true);
        }) { throwable -> YXLog.e("StrategyManager", throwable.message) }
    }

    fun addStrategyId(strategy_id: String, type: Int) {
        // Non-numeric ids are dropped here, so toInt never throws; an id like "42" becomes 42.
        if (Utils.isInteger(strategy_id)) {
            val ids = strategyRequest?.ids
            ids?.add(BatchSubscribeReq.IdsBean(strategy_id.toInt(), type))
        }
    }

    fun refreshUserAuth() {
        val request = strategyRequest ?: return
        val userInfo = SingleManager.getUserInfo()
        request.user_auth = resolveUserAuth(userInfo)
    }

    private fun resolveUserAuth(info: UserInfo): Int {
        if (!info.isLogin) return userAuthGuest
        val account = SingleManager.getUserInfo().isOpenedAccount
        return if (account) userAuthOpened else userAuthNotOpened
    }

    init {
        try {
            // Any parse failure leaves strategyRequest null, so the next step puts in a fresh
            // request.
            strategyRequest = SingleManager.getGson().fromJson(
                SharedPrefsUtils.getTools().getString(STRATEGY_KEY, null),
                BatchSubscribeReq::class.java
            )
        } catch (e: Exception) {
        }
        if (strategyRequest == null) strategyRequest = BatchSubscribeReq()
        // This runs after the fallback, so user_auth is set on whichever request was restored or
        // created.
        refreshUserAuth()
    }

    companion object {
        /**
         * The synchronized lazy builds exactly one instance, on the first getInstance call.
         */
        private val sharedInstance: StrategyManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            StrategyManager()
        }

        @JvmStatic
        fun getInstance(): StrategyManager = sharedInstance

        /**
         * Overwrites the stored JSON with the current request, which the constructor reads back
         * the next time an instance is built.
         */
        private fun saveStrategyAsync(strategyManager: StrategyManager) {
            SharedPrefsUtils.getTools().saveString(
                strategyManager.STRATEGY_KEY, SingleManager.getGson().toJson(
                    strategyManager.strategyRequest
                )
            )
        }
    }
}
