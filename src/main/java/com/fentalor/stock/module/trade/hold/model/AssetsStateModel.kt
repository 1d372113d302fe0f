/*
 * Each of the three per-user boolean UI states lives in a MarkLiveData. It starts from shared
 * preferences and writes each non-null value back under a prefix plus the user's uuid.
 */
package com.fentalor.stock.module.trade.hold.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalor.stock.utils.livedata.MarkLiveData
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.SharedPrefsUtils

/** 文件说明: 资产的隐藏，折叠等 */
open class AssetsStateModel : ViewModel() {
    private val hideKeyPrefix = "assets_hide_"
    private val foldKeyPrefix = "assets_fold_"
    private val dotKeyPrefix = "fund_dot_"
    /**
     * The defaults differ: hide starts false, fold starts true and the fund dot starts false. The
     * initial value uses the uuid at construction, while each save reads the uuid again.
     */
    private val hideLiveData = MarkLiveData(
        initialValue = SharedPrefsUtils.getTools()
            .getBoolean(hideKeyPrefix + SingleManager.getUserInfo().uuid, false),
        markFunc = { if (it != null) SharedPrefsUtils.getTools().saveBoolean(hideKeyPrefix + SingleManager.getUserInfo().uuid, it) })
    private val foldLiveData = MarkLiveData(
        initialValue = SharedPrefsUtils.getTools()
            .getBoolean(foldKeyPrefix + SingleManager.getUserInfo().uuid, true),
        markFunc = { if (it != null) SharedPrefsUtils.getTools().saveBoolean(foldKeyPrefix + SingleManager.getUserInfo().uuid, it) })
    private val fundDotLiveData = MarkLiveData(
        initialValue = SharedPrefsUtils.getTools()
            .getBoolean(dotKeyPrefix + SingleManager.getUserInfo().uuid, false),
        markFunc = { if (it != null) SharedPrefsUtils.getTools() .saveBoolean(dotKeyPrefix + SingleManager.getUserInfo().uuid, it) }
    )

    /**
     * Returned as MutableLiveData so callers can change the state directly.
     */
    fun getHideState(): MutableLiveData<Boolean> = hideLiveData

    fun getFoldState(): MutableLiveData<Boolean> = foldLiveData
}
