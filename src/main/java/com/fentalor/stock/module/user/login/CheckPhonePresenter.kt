/*
 * Sends an area code and an encrypted phone number to the server, then routes the answer to a
 * callback set through setCallback. The request is bound to the activity's lifecycle and shows a
 * loading indicator. Each response goes first to the callback's interceptors, then through a
 * broker check, then is split by the user types in its list. When both user types appear, the user
 * picks one in a dialog; failures show a dialog or a toast instead. Set the callback before
 * calling checkPhone, because with none set every successful result is dropped.
 */
package com.fentalor.stock.module.user.login

import com.fentalor.stock.R
import com.fentalor.stock.utils.RsaUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.response.CheckPhoneResp
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.log.YXLog

class CheckPhonePresenter(private val activity: BaseActivity) {
    private val userLoader by lazy { UserLoader() }
    private var callback: CheckPhoneCallback? = null

    /**
     * Implemented by the screen; both intercept methods return true to stop the presenter's own
     * handling at that point.
     */
    interface CheckPhoneCallback {
        fun onPlatformUser(resp: CheckPhoneResp)

        fun onClientUser(resp: CheckPhoneResp)

        fun interceptResponse(response: BaseResponse<*>): Boolean

        fun interceptBrokerSwitch(brokerType: Int): Boolean
    }

    fun checkPhone(
        areaCode: String,
        phoneNumber: String,
    ) {
        // The subscription ends at the activity's STOP event, so a response arriving after that
        // never reaches handleCheckResponse.
        userLoader.checkPhone(areaCode, RsaUtil.encrypt(phoneNumber))
            .compose(activity.bindUntilEvent<BaseResponse<*>>(com.trello.rxlifecycle4.android.ActivityEvent.STOP))
            .compose<BaseResponse<*>>(WithLoading(activity))
            .subscribe(object : observer.ResponseObserver<BaseResponse<*>>() {
                override fun onNext(response: BaseResponse<*>) {
                    super.onNext(response)
                    handleCheckResponse(response)
                }
            })
    }

    private fun handleCheckResponse(response: BaseResponse<*>) {
        // The callback sees every response, success or not, before anything else; returning true
        // skips the broker, list and error handling.
        if (callback?.interceptResponse(response) == true) {
            return
        }
        if (response.isSuccess) {
            val checkPhoneResp = response.data as CheckPhoneResp?
            val brokerTypeStr = checkPhoneResp?.brokerId2Int()
            // A broker id that differs from the current environment id is offered to
            // interceptBrokerSwitch; if the callback declines, the flow goes on to the list check
            // as if no switch were needed.
            if (brokerTypeStr != null && GlobalSettingManager.getEnvId() != brokerTypeStr) {
                // 切换经济商
                YXLog.d(activity.javaClass.simpleName, "切换柜台id: $brokerTypeStr")
                if (callback?.interceptBrokerSwitch(brokerTypeStr) == true) {
                    return
                }
            }
            // An empty or missing list is treated as a client user, with no choice shown.
            if ((response.data as CheckPhoneResp?)?.list.isNullOrEmpty()) {
                callback?.onClientUser(response.data as CheckPhoneResp)
                return
            }
            val checkPhoneResps = response.data as CheckPhoneResp
            dispatchCheckPhoneResult(checkPhoneResps)
        } else {
            // Failure code 50003 shows its message in a dialog; any other failure shows it as a
            // toast.
            if (response.code == 50003) {
                Tip.showTipDialog(activity, response.msg)
            } else {
                Tip.showErrorToast(response.msg)
            }
        }
    }

    /**
     * Scans every entry: userType 0 marks a client and 1 a platform user, while other values count
     * as neither. With types [0, 1] the dialog shows, confirm picks platform and cancel picks
     * client. With only other types, no callback fires.
     */
    private fun dispatchCheckPhoneResult(resp: CheckPhoneResp) {
        var existClient = false
        var existPlatform = false
        resp.list.forEach {
            if (it.userType == 0) {
                existClient = true
            } else if (it.userType == 1) {
                existPlatform = true
            }
        }
        if (existClient && existPlatform) {
            Tip.showBasicDialog(
                activity, getStringById(R.string.tips),
                getStringById(R.string.if_choose_org_login_tips),
                getStringById(R.string.determine),
                { onConfirmPlatformUser(resp) },
                getStringById(R.string.cancel),
                { onConfirmClientUser(resp) },
                false
            )
        } else if (existClient) {
            onConfirmClientUser(resp)
        } else if (existPlatform) {
            onConfirmPlatformUser(resp)
        }
    }

    private fun onConfirmPlatformUser(resp: CheckPhoneResp) {
        callback?.onPlatformUser(resp)
    }

    private fun onConfirmClientUser(resp: CheckPhoneResp) {
        callback?.onClientUser(resp)
    }

    private fun getStringById(id: Int): String {
        return activity.getString(id)
    }

    fun setCallback(callback: CheckPhoneCallback?) {
        this.callback = callback
    }

}
