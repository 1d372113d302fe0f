/*
 * Holds the login screen's area code, phone and account, along with a loading flag, and builds the
 * clickable agreement links under the login form. Each field starts from the matching
 * SavedStateHandle value when it is present and non-empty, and otherwise from stored history. The
 * area code and phone can be overwritten later, and a null passed to either setter stores an empty
 * string. The loading flag is written through setLoading and read by observers through
 * getLoadingLiveData.
 */
package com.fentalor.stock.module.user.login

import com.yx.basic.BuildConfig
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.fentalor.stock.R
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.appendClickableSpan
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.asLiveData
import com.yx.basic.Organization
import com.yx.basic.common.Global
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.SharedPrefsUtils
import feature.FeatureSwitch

class LoginVM(savedStateHandle: SavedStateHandle) : ViewModel() {

    /**
     * An empty string from the handle counts as absent, so the value falls back to
     * UserUtil.getHistoryAreaCode().
     */
    private var areaCode: String = savedStateHandle.get<String>("intent_area_code")?.takeIf { !it.isNullOrEmpty() }
        ?: UserUtil.getHistoryAreaCode()
    private var phone: String = savedStateHandle.get<String>("intent_phone")?.takeIf { !it.isNullOrEmpty() }
        ?: SharedPrefsUtils.getTools().getString("key_user_history_phone")
    /**
     * account has no setter, so it keeps the value chosen at construction for the ViewModel's
     * lifetime.
     */
    private var account: String = savedStateHandle.get<String>("intent_account")?.takeIf { !it.isNullOrEmpty() }
        ?: SharedPrefsUtils.getTools().getString("key_user_history_fund_account")

    private val loadingData = MutableLiveData<Boolean>()
    /**
     * Observers get this value rather than loadingData, and setLoading is the only writer in this
     * class.
     */
    private val loadingLiveData = loadingData.asLiveData()

    fun setLoading(loading: Boolean) {
        // Assigning value is a LiveData main-thread operation, so setLoading must be called from
        // the main thread.
        loadingData.value = loading
    }

    fun getLoadingLiveData(): LiveData<Boolean> = loadingLiveData

    fun setAreaCode(areaCode: String?) {
        this.areaCode = areaCode ?: ""
    }

    fun setPhone(phone: String?) {
        this.phone = phone ?: ""
    }

    fun getAreaCode(): String {
        return areaCode
    }

    fun getPhone(): String {
        return phone
    }

    fun getAccount(): String {
        return account
    }

    /**
     * Picks the agreement label and URL to link from the app type and the account-login feature
     * switch, then always adds the privacy-policy link last.
     */
    fun setupAgreementLinks(content: TextView) {
        try {
            val agreementName = ResourceUtil.getStringFromTop(R.string.register_agreement)
            val privacyPolicyName = ResourceUtil.getStringFromTop(R.string.privacy_policy)
            // agreementUrl is a var captured by the click lambdas, so they open whatever URL it
            // holds when tapped. The branches below reassign it before any tap can happen.
            var agreementUrl: String = HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=AGR008")
            val privacyPolicyUrl: String = HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=AGR009")
            // This branch keeps the existing text but swaps the agreement name for the disclaimer
            // name before linking it.
            if (BuildConfig.APP_TYPE == Organization.SHIFU.getAppType()) {
                val disclaimerName = ResourceUtil.getStringFromTop(R.string.disclaimer)
                content.text = content.text.toString().replace(agreementName!!, disclaimerName!!)
                agreementUrl = HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=Disclaimer_3")
                content.appendClickableSpan(disclaimerName!!, ResourceUtil.getColorFromTop(R.color.colorPrimary), false) {
                    CommonWebViewActivity.start(content.context, "", agreementUrl)
                }
            } else {
                val isUserAccountLogin = FeatureSwitch.isEnabled(Feature.ACCOUNT_LOGIN)
                if (isUserAccountLogin) {
                    val disclaimerName = ResourceUtil.getStringFromTop(R.string.disclaimer)
                    // Here the whole text is replaced with the account-login tip before the
                    // disclaimer is linked.
                    content.text = ResourceUtil.getStringFromTop(R.string.login_privacy_tips_for_only_account_login)
                    agreementUrl = HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=Disclaimer_3")
                    content.appendClickableSpan(disclaimerName!!, ResourceUtil.getColorFromTop(R.color.colorPrimary), false) {
                        CommonWebViewActivity.start(content.context, "", agreementUrl)
                    }
                } else {
                    content.appendClickableSpan(agreementName!!, ResourceUtil.getColorFromTop(R.color.colorPrimary), false) {
                        CommonWebViewActivity.start(content.context, "", agreementUrl)
                    }
                }
            }
            content.appendClickableSpan(privacyPolicyName!!, ResourceUtil.getColorFromTop(R.color.colorPrimary), false) {
                CommonWebViewActivity.start(content.context, "", privacyPolicyUrl)
            }

        } catch (e: Exception) {
            if (Global.isDebugBuildMode()) throw e
        }
    }

}
