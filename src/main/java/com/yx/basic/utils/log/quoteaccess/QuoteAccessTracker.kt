package com.yx.basic.utils.log.quoteaccess

import com.yx.basic.common.SingleManager
import com.yx.basic.utils.log.ElkLog
import com.yx.basic.utils.log.ElkLogDao
import com.yx.basic.utils.log.YXLog

/**
 * Records which quote pages the user opened (page, access flag, stock), as ElkLog records of type
 * "QuoteAccess" for the log upload. The same access is recorded once per time window.
 */
object QuoteAccessTracker {

    private const val TIME_WINDOW_MS = 60_000L
    private val lastTracked = HashMap<String, Long>()

    @JvmOverloads
    fun track(pageId: String, accessFlag: String? = null, stockId: String? = null) {
        val key = "$pageId|$accessFlag|$stockId"
        val now = System.currentTimeMillis()
        synchronized(lastTracked) {
            val last = lastTracked[key]
            if (last != null && now - last < TIME_WINDOW_MS) return
            lastTracked[key] = now
        }
        record(pageId, accessFlag, stockId)
    }

    /** Records the access even when it was recorded within the time window. */
    @JvmStatic
    fun trackSkipTimeWindow(pageId: String?, accessFlag: String?, stockId: String?) {
        record(pageId ?: return, accessFlag, stockId)
    }

    private fun record(pageId: String, accessFlag: String?, stockId: String?) {
        val log = ElkLog().apply {
            type = "QuoteAccess"
            url = pageId
            code = accessFlag
            desc = stockId
            uuid = SingleManager.getUserInfo().xUid.toString()
        }
        SingleManager.getThreadPool().execute {
            try {
                ElkLogDao.insert(log)
            } catch (e: RuntimeException) {
                YXLog.e("QuoteAccessTracker", e)
            }
        }
    }
}
