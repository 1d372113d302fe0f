/*
 * Coordinates app update checks, downloads and their results through one lazily created shared
 * instance. setup or setupWithDefaultChecker must run first to supply the Checker, UpdateHandler
 * and Loader. Until then, checks do nothing, and handling or loading only logs an error. A check
 * goes through the checker, whose result comes back into handleCheckResponse and on to the
 * handler; loadUpdate then hands a chosen response to the loader. Every check first requires
 * signatureValid.
 */
package app.update

import com.fentalor.stock.R
import com.fentalor.stock.module.update.api.CheckUpdateResponse
import com.fentalor.stock.module.update.api.UpdateLoader
import com.fentalor.stock.utils.ResourceUtil
import com.yx.basic.common.rx.RetryWithDelay
import com.yx.basic.common.Global
import com.yx.basic.utils.SafetyUtil
import com.yx.basic.utils.log.YXLog

import io.reactivex.rxjava3.disposables.Disposable

class UpdateHelper private constructor() {
    companion object {
        private val instanceLazy = lazy { UpdateHelper() }

        @JvmStatic
        fun getInstance(): UpdateHelper {
            return getHelperInternal()
        }

        private fun getHelperInternal() = instanceLazy.value
    }

    private var handler: UpdateHandler? = null
    private var loader: Loader? = null
    private var checker: Checker? = null
    var silent: Boolean = false
    var updating: Boolean = false

    private var checkedOnce: Boolean = false
    /**
     * Computed by SafetyUtil.checkSignature on first access only, then cached for the helper's
     * lifetime.
     */
    private val signatureValid: Boolean by lazy {
        SafetyUtil.checkSignature()
    }

    /**
     * the response include a new apk info which downloadable.
     * @param response updater info.
     */
    fun handleCheckResponse(response: CheckUpdateResponse?) {
        // Set on any response, including null, so later checkIfAllowed calls stop triggering
        // checks; nothing here resets it.
        checkedOnce = true
        handler?.handle(response) ?: YXLog.e(
            "UpdateHelper",
            "IUpdateHandler can't be null"
        )
    }

    /**
     * init the [UpdateHelper] object.
     */
    fun setup(checker: Checker?, handler: UpdateHandler?, loader: Loader?): UpdateHelper {
        this.checker = checker
        this.handler = handler
        this.loader = loader
        return this
    }

    /**
     * Runs a check only when data use is allowed, the signature is valid and no response has been
     * handled yet. Unlike checkUpdate, it is skipped once checkedOnce is set. With no checker set,
     * it does nothing.
     */
    fun checkIfAllowed(dataAllowed: Boolean) {
        if (dataAllowed) {
            if (signatureValid) {
                //signature test pass
                if (!checkedOnce) {
                    checker?.checkUpdate()
                }
            } else {
                YXLog.e(
                    "UpdateHelper",
                    ResourceUtil.getStringFromTop(R.string.invalid_certificate)
                )
            }

        }
    }

    /**
     * load the new apk file .
     * @param response apk info response.
     * @param callback loading progress status callback.
     */
    fun loadUpdate(response: CheckUpdateResponse?, callback: UpdateListener?) {
        // Logs only when no loader is set; the callback is passed straight to the loader.
        loader?.start(response, callback) ?: YXLog.e(
            "UpdateHelper",
            "IUpdateLoader can't be null"
        )
    }

    /**
     *  request an update check if the signature is valid.
     */
    fun checkUpdate() {
        if (signatureValid) {
            //verify signature with success pass
            checker?.checkUpdate()
        } else {
            YXLog.e(
                "UpdateHelper",
                ResourceUtil.getStringFromTop(R.string.invalid_certificate)
            )
        }
    }

    /**
     * cancel the update handler.
     */
    fun cancelHandler() {
        handler?.cancel()
    }

    /**
     * stop the loader.
     */
    fun cancelLoader() {
        // Only detaches the listener; cancelling the download itself is left to cancelLoad.
        loader?.detachListener()
    }

    /**
     * cancel the download.
     */
    fun cancelLoad() {
        loader?.cancel()
    }


    /**
     * init with default check update API.
     */
    fun setupWithDefaultChecker(handler: UpdateHandler?, loader: Loader?): UpdateHelper {
        val checker = createChecker()
        return setup(checker, handler, loader)
    }

    private fun createChecker(): Checker = UpdateChecker()

    private class UpdateChecker : Checker {

        private var subscription: Disposable? = null
        override fun checkUpdate() {
            // Disposing the previous subscription first means a repeated check replaces any
            // request still in flight.
            subscription?.dispose()
            subscription = UpdateLoader()
                .checkAppUpdate(Global.getChannel())
                .retryWhen(RetryWithDelay(3, 1000))
                .subscribe(
                    {
                        if (it.isSuccess) {
                            // Results go to the shared instance, so they reach whichever handler
                            // the latest setup installed.
                            getHelperInternal().handleCheckResponse(it.data)
                        } else {
                            YXLog.e("UpdateHelper", it.msg)
                        }
                    }, {
                        it.printStackTrace()
                        YXLog.e("UpdateHelper", it.message)
                    }
                )
        }
    }
}
