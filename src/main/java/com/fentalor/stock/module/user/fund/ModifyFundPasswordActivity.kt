/*
 * Lets the user change a password by typing the old one, a new one and a confirmation, then
 * sending the old and new ones encrypted through the trade loader. The page extra, read in
 * setupViews, picks the title, description, old-password label and give-up dialog text. It also
 * chooses the endpoint: page 2 goes to the account-specific call with the intent's account, and
 * every other page goes to the trade-fund call. All three inputs share one listener that enables
 * submit only when none is empty, and onStart clears them. On success the account biometric lock
 * is turned off and the activity finishes with RESULT_OK.
 */
package com.fentalor.stock.module.user.fund

import com.yx.basic.BuildConfig
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.ActivityModifyFundPasswordBinding
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.request.UpdateTradeFundPwdRequest
import com.fentalor.stock.utils.ConfigRepository
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.SecurityUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.AuthInputView
import com.yx.basic.Organization
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.functions.Consumer

class ModifyFundPasswordActivity : BaseBindActivity<ActivityModifyFundPasswordBinding>(),
    AuthInputView.AfterTextChangeListener {
    /**
     * Read from "key_page" in setupViews and 0 when the extra is absent. newIntent gives 1 and
     * createWithAccount gives 2, and submitPasswordChange and showGiveUpDialog both branch on it.
     */
    private var page = 0
    /**
     * Only sent with the request when page is 2; a null value is sent as an empty string.
     */
    private var account: String? = null
    private val tradeLoader: TradeLoader by lazy { TradeLoader.get() }

    companion object {
        /**
         * Both public factories go through this builder, so the extra keys always match the ones
         * setupViews reads.
         */
        private fun buildIntent(context: Context, page: Int, account: String? = null): Intent =
            Intent(context, ModifyFundPasswordActivity::class.java).apply {
                putExtra("key_page", page)
                putExtra("args_account", account)
            }

        /**
         * Page 2: the screen shows account-password texts, and on success the user must confirm a
         * re-login dialog before the activity finishes.
         */
        fun createWithAccount(context: Context, account: String?): Intent = buildIntent(context, 2, account)

        /**
         * Page 1 shows the same account-password texts as page 2 but submits through
         * updateTradeFundPwd, because only page 2 takes the account branch.
         */
        @JvmStatic
        fun newIntent(context: Context): Intent = buildIntent(context, 1)
    }

    /**
     * 提交修改密码请求
     */
    private fun submitPasswordChange() {
        val old = mViewBinding.inputOldPassword.getInputString()
        val pwd = mViewBinding.inputNewPassword.getInputString()
        val re = mViewBinding.inputConfirmPassword.getInputString()
        // A mismatch stops here with a toast, before anything is encrypted or sent. Empty fields
        // cannot reach this point because the submit button is enabled only when all three inputs
        // are non-empty.
        if (!TextUtils.equals(pwd, re)) {
            Tip.showErrorToast(getString(R.string.twise_password_no_match))
            return
        }
        // Only the encrypted forms of the old and new passwords go into the request; the
        // confirmation is used only for the check above.
        val request = UpdateTradeFundPwdRequest().apply {
            oldPassword = SecurityUtil.encrypt(old)
            password = SecurityUtil.encrypt(pwd)
        }

        // page 2: 修改指定账户的密码
        if (page == 2) {
            request.account = account ?: ""
            tradeLoader.updateFundAccountPwd(request)
                .compose(bindToLifecycle())
                .compose(WithLoading(this))
                .subscribe(Consumer { response: BaseResponse<*> ->
                    if (response.isSuccess) {
                        SecureManager.setAccountBiometricLockEnabled(false)
                        // The activity stays open until the dialog button is tapped, and only that
                        // button sets RESULT_OK and finishes.
                        Tip.showDialogWithButton(this, getString(R.string.force_change_pwd_success),
                            {
                                setResult(RESULT_OK)
                                finish()
                            }, getString(R.string.re_login))
                    } else {
                        Tip.showErrorToast(response.msg)
                    }
                })
        } else {
            // Taken for page 0, page 1 and any other value, including a missing extra.
            tradeLoader.updateTradeFundPwd(request)
                .compose(bindToLifecycle())
                .compose(WithLoading(this))
                .subscribe(Consumer { response ->
                    if (response.isSuccess) {
                        SecureManager.setAccountBiometricLockEnabled(false)
                        // Unlike page 2, success finishes at once after the toast, with no
                        // confirmation step.
                        Tip.showErrorToast(getString(R.string.modify_success))
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        Tip.showErrorToast(response.msg)
                    }
                })
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title bar's back arrow opens the give-up confirmation instead of closing the screen
        // directly.
        mViewBinding.titleBar.getLeftView().setOnClickListener { view: View -> onBackClick(view) }
        // The activity is the shared listener, so a change in any field re-evaluates the submit
        // button from all three values.
        mViewBinding.inputOldPassword.setAfterTextChangeListener(this)
        mViewBinding.inputNewPassword.setAfterTextChangeListener(this)
        mViewBinding.inputConfirmPassword.setAfterTextChangeListener(this)
        mViewBinding.tvForgetPassword.setOnClickListener { view: View -> onForgetPasswordClick(view) }
        mViewBinding.btnSubmit.setOnClickListener { view: View -> onSubmitClick(view) }
        // Runs after the listeners are attached and is the point where page and account are loaded
        // from the intent.
        setupViews()
    }

    override fun onStart() {
        super.onStart()
        // 清除输入内容
        mViewBinding.inputOldPassword.editText.setText("")
        mViewBinding.inputNewPassword.editText.setText("")
        mViewBinding.inputConfirmPassword.editText.setText("")
    }
    /**
     * 初始化界面
     */
    private fun setupViews() {
        page = intent.getIntExtra("key_page", 0)
        account = intent.getStringExtra("args_account")

        // When SHIFU's appType is BuildConfig.APP_TYPE, the login-password texts are used and page is ignored.
        if (BuildConfig.APP_TYPE == Organization.SHIFU.appType) {
            mViewBinding.tvTitle.text = getString(R.string.modify_login_password)
            mViewBinding.tvDesc.visibility = View.GONE
            mViewBinding.inputOldPassword.setTitle(getString(R.string.old_login_pwd))
        } else {
            // Page values other than 0, 1 or 2 match neither branch, so the layout's own title and
            // labels stay in place.
            if (page == 0) {
                mViewBinding.tvTitle.text = getString(R.string.modify_trade_password)
                mViewBinding.tvDesc.visibility = View.VISIBLE
                mViewBinding.inputOldPassword.setTitle(getString(R.string.old_trade_password))
            } else {
                if (page == 1 || page == 2) {
                    mViewBinding.tvTitle.text = getString(R.string.modify_account_password)
                    // Only the text changes here, and the visibility stays as the layout sets it.
                    mViewBinding.tvDesc.text =  getString(R.string.force_change_pwd_hint)
                    mViewBinding.inputOldPassword.setTitle(getString(R.string.old_account_password))
                }
            }
        }
        val modifyPasswordHint =
            ConfigRepository.getOrganizationInfo().modifyAccPasswordHint()
        // The configured hint is used for both new-password fields unless it is null or blank.
        // In that case a built-in hint is shown.
        if (!modifyPasswordHint.isNullOrBlank()) {
            mViewBinding.inputNewPassword.setHintText(modifyPasswordHint)
            mViewBinding.inputConfirmPassword.setHintText(
                modifyPasswordHint
            )
        } else {
            // The fallback hint depends on the app type: YUANYU gets a fixed string resource, and
            // every other app type gets the value returned by ResourceUtil.getStringFromTop.
            if (BuildConfig.APP_TYPE == Organization.YUANYU.appType) {
                mViewBinding.inputNewPassword.setHintText(R.string.please_input_8_bit_number_and_word_password)
                mViewBinding.inputConfirmPassword.setHintText(R.string.please_input_8_bit_number_and_word_password)
            } else {
                mViewBinding.inputNewPassword.setHintText(ResourceUtil.getStringFromTop(R.string.modify_account_password_hint))
                mViewBinding.inputConfirmPassword.setHintText(
                    ResourceUtil.getStringFromTop(
                        R.string.modify_account_password_hint
                    )
                )
            }

        }
    }

    private fun onSubmitClick(view: View) {
        submitPasswordChange()
    }

    private fun onBackClick(view: View) {
        showGiveUpDialog()
    }

    private fun onForgetPasswordClick(view: View?) {
        Tip.showTipDialog(this, resources.getString(R.string.forget_fund_pwd_tip))
    }

    /**
     * 放弃修改弹窗
     */
    private fun showGiveUpDialog() {
        var title: String
        // Uses the same choice as setupViews: SHIFU always gets login-password wording. Otherwise
        // pages 1 and 2 get account-password wording, and page 0 or any other value gets
        // trade-password wording.
        title = if (BuildConfig.APP_TYPE == Organization.SHIFU.appType) {
            getString(R.string.give_up_modify_login_password)
        } else {
            if (page == 1 || page == 2) {
                getString(R.string.give_up_modify_account_password)
            } else {
                getString(R.string.give_up_modify_trade_password)
            }
        }
        // Choosing yes finishes the activity without submitting anything, and choosing no is
        // passed a null action.
        Tip.showTopDialog(
            this,
            title,
            getString(R.string.yes),
            { finish() },
            getString(R.string.no),
            null
        )
    }

    /**
     * oldPassword pwd rpwd 都不为空 按钮可点击
     */
    override fun afterTextChanged(text: Editable?) {
        val oldString = mViewBinding.inputOldPassword.getInputString()
        val primaryPwd = mViewBinding.inputNewPassword.getInputString()
        val confirmPwd = mViewBinding.inputConfirmPassword.getInputString()
        // Only emptiness is checked here. Whether the new password and its confirmation match is
        // checked later, in submitPasswordChange.
        val enabled =
            !TextUtils.isEmpty(oldString) && !TextUtils.isEmpty(primaryPwd) && !TextUtils.isEmpty(confirmPwd)
        mViewBinding.btnSubmit.setEnabled(enabled)
    }


}
