/*
 * Keeps an in-memory list of stocks that callers can check by market and symbol, and mirrors it to
 * secure shared preferences under a key built by SharedPrefsTools.buildUserKey. fetchYgStockList
 * loads the list from the server when the feature switch is on, stores it through setYgStockList
 * and then persists it on an io thread. restoreYgStockList reloads the persisted copy on an io
 * thread. A version counter, bumped under the object's lock on every set, lets a restore that
 * finishes after a fetch drop its older data instead of overwriting the newer list. Reads take no
 * lock and go through the volatile field.
 */
package com.fentalor.stock.utils

import com.google.gson.reflect.TypeToken
import com.fentalor.stock.module.config.api.ConfigLoader
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.RetryWithDelay
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.GsonUtils
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.log.YXLog
import feature.FeatureSwitch
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

object SmartPicksStockCache {
    private val sharedPrefsLazy = lazy { SharedPrefsUtils.getTools() }
    @Volatile
    private var ygStockList: MutableList<YgStockListBean.Stock>? = null
    /**
     * Incremented by setYgStockList; restoreYgStockList compares a snapshot of it to decide
     * whether its loaded list is still current.
     */
    private var ygStockListVersion = 0
    /**
     * Holds the handle of the most recent fetch, which cancelYgStockRequest disposes.
     */
    private var subscription: Disposable? = null

    /**
     * Subclassing TypeToken keeps the generic element type at runtime, so Gson builds Stock
     * objects rather than untyped maps.
     */
    private class YgStockListTypeToken : TypeToken<List<YgStockListBean.Stock>>()

    /**
     * Matches market and symbol ignoring case, scanning the whole list; a null argument or a
     * missing or empty list gives false.
     */
    @JvmStatic
    fun isInYgStockList(market: String?, code: String?): Boolean {
        if (market == null || code == null) return false
        val list = ygStockList ?: return false
        if (list.isEmpty()) return false
        return list.any { stock ->
            stock.market.equals(market, true) &&
                stock.symbol.equals(code, true)
        }
    }

    /**
     * A null or empty list removes the key instead of storing an empty array, so a later restore
     * reads nothing and sets the list to null; any exception is caught and logged as false.
     */
    private fun saveYgStockList(ygStockList: MutableList<YgStockListBean.Stock>?) {
        Observable.create<Boolean> { emitter ->
            runCatching {
                if (ygStockList == null || ygStockList.isEmpty()) {
                    sharedPrefsTools.removeForSecure(ygStockListKey)
                } else {
                    sharedPrefsTools.saveStringForSecure(ygStockListKey, GsonUtils.getGson().toJson(ygStockList))
                }
                emitter.onNext(true)
                emitter.onComplete()
            }.onFailure {
                emitter.onNext(false)
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io()).subscribe(Consumer {
            YXLog.d("SmartInvestmentUtil", "saveYgStockList result = $it")
        })
    }

    @JvmStatic
    fun restoreYgStockList() {
        // The version is read before the background work, for example as 3; if a fetch calls
        // setYgStockList meanwhile and makes it 4, the check below fails and the fetched list is
        // kept.
        val version = synchronized(this) { ygStockListVersion }
        Observable.create<Boolean> { emitter ->
            runCatching {
                val fromJson = sharedPrefsTools.getStringForSecure(ygStockListKey)
                // Kept only if no fetch has set the list since this restore began.
                val restored: MutableList<YgStockListBean.Stock>? = if (fromJson.isNullOrEmpty()) {
                    null
                } else {
                    // A parse failure throws here, is caught by runCatching, leaves the current
                    // list untouched and logs false.
                    GsonUtils.getGson().fromJson(fromJson, YgStockListTypeToken().type)
                }
                synchronized(this) {
                    if (version == ygStockListVersion) ygStockList = restored
                }
                emitter.onNext(true)
                emitter.onComplete()
            }
                .onFailure {
                    emitter.onNext(false)
                    emitter.onComplete()
                }
        }.subscribeOn(Schedulers.io()).subscribe(Consumer {
            YXLog.d("SmartInvestmentUtil", "initYgStockList result = $it")
        })
    }

    @JvmStatic
    fun fetchYgStockList(activity: BaseActivity) {
        // With the switch off nothing is requested, and any list already held stays as it is.
        if (!FeatureSwitch.isEnabled(Feature.SMARTPICKS_ICON)) return

        // bindToLifecycle ties the request to the activity; errors pass through RetryWithDelay(3,
        // 1000) before reaching the error consumer, which only logs.
        subscription = ConfigLoader().requestYgStockList()
            .compose(activity.bindToLifecycle())
            .retryWhen(RetryWithDelay(3, 1000))
            .subscribe(Consumer<BaseResponse<YgStockListBean>> {
                // A successful response with null data or a null list sets the list to null and so
                // removes the persisted copy.
                if (it.isSuccess) {
                    setYgStockList(it.data?.list?.toMutableList())
                    // Reads back the list just set, so the same instance is kept in memory and
                    // saved.
                    saveYgStockList(getYgStockList())
                }
            }, Consumer<Throwable> {
                YXLog.d("SmartInvestmentUtil", "fetchYgStockList error = $it")
            })
    }

    @JvmStatic
    fun cancelYgStockRequest() {
        // A handle that is already disposed is left in place rather than cleared.
        if (subscription?.isDisposed == true) return
        subscription?.dispose()
        subscription = null
    }

    @JvmStatic
    fun setYgStockList(ygStockList: MutableList<YgStockListBean.Stock>?) {
        // Both steps run under one lock, so the version check in restoreYgStockList sees the list
        // and the version change together.
        synchronized(this) {
            this.ygStockList = ygStockList
            ygStockListVersion++
        }
    }

    @JvmStatic
    fun getYgStockList(): MutableList<YgStockListBean.Stock>? = ygStockList

    /**
     * Resolved on first access and reused after that.
     */
    private val sharedPrefsTools: SharedPrefsTools
        get() = sharedPrefsLazy.value

    /**
     * Recomputed on every access rather than cached.
     */
    private val ygStockListKey: String
        get() = SharedPrefsTools.buildUserKey("ygStockListKey")
}
