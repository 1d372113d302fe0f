/*
 * Signs the user in with an account and password, RSA-encrypting the password before any request.
 * The login button branches on the stored authMode: "user" binds the entered user ID through
 * bindUserId, "client" sends only the password through loginTrade, and any other value makes the
 * click do nothing. Both success paths converge on onLoginSucceeded, which reloads the aggregated
 * user info and saves it globally, while login and user-info failures reach showErrorAndRetry. The
 * lazily created userLoader and customer-service dialog are shared by all these steps.
 */
package com.fentalor.stock.module.user.fund

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.FragmentFundPwdLoginBinding
import com.fentalor.stock.enter.MainActivity
import com.fentalor.stock.utils.ConfigRepository
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.RsaUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.response.UserInfoResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.functions.Consumer

/**
 * 资金密码登录
 */
class FundPwdLoginFragment : BaseBindFragment<FragmentFundPwdLoginBinding>() {
    private val userLoader by lazy { UserLoader() }
    /**
     * The JvmName is needed because the property's default getter name would clash on the JVM with
     * the private getTipDialog() function below; the dialog is built once, on first use.
     */
    @get:JvmName("tipDialogValue") private val tipDialog by lazy { Tip.showCustomerServiceDialog(activity) }
    override fun initBaseView(view: View) {
        super.initBaseView(view)
        // The fragment has its own title bar only when embedded in MainActivity; in any other host
        // that title bar is hidden.
        if(context !is MainActivity){
            mViewBinding.titleBar.visibility = View.GONE
        }
        // Formats the organization's centerNo into the fund-code label pattern.
        mViewBinding.fundCodeTv.text = String.format(getString(R.string.fund_code_pattern),
                ConfigRepository.CenterInfoHolder.getOrganizationInfo().centerNo);

        // The button starts disabled and is re-evaluated after every text change in either field
        // by updateSubmitButton.
        mViewBinding.loginBtn.isEnabled = false
        mViewBinding.accountInput.setAfterTextChangeListener {
            updateSubmitButton()
        }
        mViewBinding.pwdInput.setAfterTextChangeListener {
            updateSubmitButton()
        }
        mViewBinding.tipView.setOnClickListener {
            getTipDialog().show()
        }
        mViewBinding.resetPwdView.setOnClickListener {
            showResetDialog()
        }
        mViewBinding.helpView.setOnClickListener {
            getTipDialog().show()
        }
        // When the account identifier for the current mode is already known, it is prefilled,
        // locked, stripped of its clear icon and greyed, so the user only types the password.
        if (SingleManager.getUserInfo().authMode == "user") {
            mViewBinding.accountInput.setHintText(R.string.user_id_pwd_login_hint);
            if (!TextUtils.isEmpty(SingleManager.getUserInfo().loginUserId)) {
                mViewBinding.accountInput.getEditText().setText(SingleManager.getUserInfo().loginUserId);
                mViewBinding.accountInput.getEditText().setEnabled(false);
                mViewBinding.accountInput.goneClearIv();
                mViewBinding.accountInput.getEditText().setTextColor(ResourceUtil.getColorFromTop(R.color.dark_third_text_color));
            }
        } else if (SingleManager.getUserInfo().authMode == "client") {
            mViewBinding.accountInput.setHintText(R.string.fun_pwd_login_account_hint);
            if (!TextUtils.isEmpty(SingleManager.getUserInfo().fundAccount)) {
                mViewBinding.accountInput.getEditText().setText(SingleManager.getUserInfo().fundAccount);
                mViewBinding.accountInput.getEditText().setEnabled(false);
                mViewBinding.accountInput.goneClearIv();
                mViewBinding.accountInput.getEditText().setTextColor(ResourceUtil.getColorFromTop(R.color.dark_third_text_color));
            }
        }
        mViewBinding.loginBtn.setOnClickListener {
            // userId is only used in "user" mode; the "client" trade login sends no account, only
            // the encrypted password.
            val userId = mViewBinding.accountInput.inputString
            //交易密码
            val pwd = mViewBinding.pwdInput.inputString
            if (SingleManager.getUserInfo().authMode == "user") {
                // The password is RSA-encrypted here, so bindUserId and loginTrade only ever
                // receive the encrypted string.
                val encrypt = RsaUtil.encrypt(pwd);
                bindUserId(userId, encrypt);
            } else if (SingleManager.getUserInfo().authMode == "client") {
                var encrypt = RsaUtil.encrypt(pwd)
                loginTrade(encrypt)
            }
        }
    }


    private fun bindUserId(userName:String,pwd:String){
        // WithLoading shows a loading indicator during the request, and bindToLifecycle ties the
        // subscription to the fragment's lifecycle.
        userLoader.bindUserId(userName,pwd).compose(WithLoading(mActivity)).compose(bindToLifecycle()).subscribe(Consumer<Any> {
            it as BaseResponse<*>
           if(it.isSuccess){
               Tip.showToastRes(R.string.login_success)
               onLoginSucceeded()
           } else{
               showErrorMessage(it.msg)
           }
        })
    }


    override fun isImmersiveStatusBar(): Boolean {
        return context is MainActivity
    }

    private fun getTipDialog(): YXDialog {
        return tipDialog
    }

    /**
     * For example, account "123" with an empty password leaves the button disabled; it enables
     * only once both fields are non-empty.
     */
    private fun updateSubmitButton() {
        val account = mViewBinding.accountInput.inputString
        val fundPwd = mViewBinding.pwdInput.inputString
        val enable = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(fundPwd)
        mViewBinding.loginBtn.isEnabled = enable
    }


    /**
     * The same encrypted string is passed to TradeLoginObserver, which stores it on success.
     */
    private fun loginTrade(pwd: String) {
        userLoader.tradeLogin(pwd)
                .compose(WithLoading(activity))
                .compose(bindToLifecycle())
                .subscribe(TradeLoginObserver(pwd, this@FundPwdLoginFragment))
    }


    private fun showResetDialog() {
        // The confirm action requests the reset email and cancel does nothing; the dialog's
        // tv_title view is then centered horizontally.
        Tip.showConfirmCancelDialog(
                requireActivity(),
                getString(R.string.reset_fund_password_title),
                getString(R.string.reset_fund_password_message),
                { resetPasswordByEmail() },
                {}
        )
                .findViewById<TextView>(R.id.tv_title)
                .gravity = Gravity.CENTER_HORIZONTAL
    }

    private fun resetPasswordByEmail() {
        // Unlike the login requests, this one shows no loading indicator, and its errors go to
        // EmptyErrorConsumer instead of the retry dialog.
        userLoader.resetFundPasswordByEmail()
                .compose(bindToLifecycle())
                .subscribe(
                        EmailSentObserver(this@FundPwdLoginFragment),
                        EmptyErrorConsumer
                )
    }


    /**
     * Shows the error text in a dialog whose callback opens the shared customer-service dialog.
     */
    private fun showErrorAndRetry(message: String) {
        Tip.showFunPwdLoginTipDialog(activity, message) { showDialogAfterError() }
    }

    private fun showDialogAfterError() {
        getTipDialog().show()
    }

    private fun showErrorMessage(msg: String) {
        showErrorAndRetry(msg)
    }

    private fun onLoginSucceeded() {
        loadUserInfo()
    }

    /**
     * Runs after both login paths: it fetches the aggregated user info before the host is closed.
     */
    private fun loadUserInfo() {
        userLoader.userInfoAggregation
                .compose(WithLoading(activity))
                .compose(bindToLifecycle())
                .subscribe(Consumer<Any> { resp ->
                    resp as BaseResponse<*>
                    if (resp.isSuccess) {
                        // The response data is cast to a nullable UserInfoResponse, so a success
                        // without data still reaches saveUserInfo.
                        SingleManager.getUserInfo().saveUserInfo(
                            resp.data as UserInfoResponse?
                        )
                        // Posts the event class itself so that subscribers to UserChangeEvent
                        // reload for the new user.
                        SingleManager.getRxBus().post(UserManager.UserChangeEvent::class.java)
                        // Only the standalone login activity closes, returning RESULT_OK; when
                        // hosted in MainActivity the fragment stays in place.
                        if(activity is FundPwdLoginActivity){
                            activity?.setResult(Activity.RESULT_OK)
                            activity?.finish()
                        }
                    } else {
                        showErrorMessage(resp.msg)
                    }
                })
    }

    /**
     * Handles the trade-login response; on success it stores the encrypted password, marks trade
     * as unlocked and sets the trade-login flag before the toast and the user-info reload.
     */
    private class TradeLoginObserver(
            private val password: String,
            private val fragment: FundPwdLoginFragment
    ) : Consumer<Any> {

        override fun accept(t: Any) {
            val response = t as BaseResponse<*>
            if (response.isSuccess) {
                SecureManager.setTradePassword(password)
                SecureManager.markTradeUnlocked()
                SingleManager.getUserInfo().setTradeLogin(true)
                Tip.showToastRes(R.string.login_success)
                fragment.onLoginSucceeded()
            } else {
                fragment.showErrorMessage(response.msg)
            }
        }
    }

    /**
     * Toasts a fixed "email sent" text on success, and the server's own message when the response
     * is not successful.
     */
    private class EmailSentObserver(
            private val fragment: FundPwdLoginFragment
    ) : Consumer<Any> {
        override fun accept(t: Any) {
            val response = t as BaseResponse<*>
            if (response.isSuccess) {
                Tip.showToastText(
                        fragment.getString(R.string.email_sent_tip)
                )
            } else {
                Tip.showToastText(response.msg)
            }
        }
    }

    /**
     * A stateless singleton, so every reset request shares one error handler.
     */
    private object EmptyErrorConsumer : Consumer<Throwable> {
        // Errors of the reset request are shown as a toast.
        override fun accept(t: Throwable) {
            Tip.showToastRes(R.string.network_error_try_again)
        }
    }
}
