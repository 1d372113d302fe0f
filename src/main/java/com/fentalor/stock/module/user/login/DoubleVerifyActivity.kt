/*
 * Runs the second step of a login. The companion's start or startByPhone packs a VerifyParams and
 * the offered channels into an intent. onCreate reads them back and puts the fragment of the first
 * channel into the container, or the SMS fragment when the list is empty. The params field is
 * shared state: each showType call replaces it with a copy that carries the chosen channel, and
 * chooseOtherWay uses that otpType to leave the current channel out of the picker. A "para" extra
 * in the launch intent or a later one is decrypted with the jump secret and posted to the
 * activity-scoped DoubleVerifyVM.
 */
package com.fentalor.stock.module.user.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.trade.token.decryptTokenPara
import app.trade.token.launchTokenApp
import com.fentalor.stock.databinding.ActivityDoubleVerifyBinding
import com.yx.basic.base.BaseActivity
import io.reactivex.rxjava3.functions.Consumer

/**
 * Second step of a login that needs a second factor. Shows the screen of the first offered channel
 * and lets the user switch to another one. The token app returns here (ReturnAction) with the
 * encrypted token in "para", which fills the token screen.
 */
class DoubleVerifyActivity : BaseActivity() {
    private lateinit var binding: ActivityDoubleVerifyBinding
    private lateinit var params: VerifyParams
    private var otpTypes: List<String> = emptyList()
    private var jumpSecretKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDoubleVerifyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.titleBar.leftView.setOnClickListener { finish() }
        // launch writes every key that fromBundle reads except key_otpType and
        // key_autoSendOtpCode, so otpType starts empty and autoSend false until showType sets
        // them.
        params = VerifyParams.fromBundle(intent.extras)
        // A missing list becomes empty, which hides the other-way link and makes showType fall
        // back to SMS.
        otpTypes = intent.getStringArrayListExtra(KEY_OTP_TYPES).orEmpty()
        jumpSecretKey = intent.getStringExtra(KEY_SECRET)
        // With a single channel there is nothing to switch to, and the filtered list would be
        // empty anyway, so SendTypeDialog.show would return without a dialog.
        binding.tvOtherWay.visibility = if (otpTypes.size > 1) View.VISIBLE else View.GONE
        binding.tvOtherWay.setOnClickListener { chooseOtherWay() }
        // The token-app button needs both a TOKEN channel and a non-empty site, because
        // launchTokenApp is given that site.
        binding.tvOpenTokenApp.visibility =
            if (otpTypes.contains(VerifyParams.TYPE_TOKEN) && !intent.getStringExtra(KEY_SITE).isNullOrEmpty()) View.VISIBLE else View.GONE
        binding.tvOpenTokenApp.setOnClickListener {
            launchTokenApp(intent.getStringExtra(KEY_ACC_CODE).orEmpty(), intent.getStringExtra(KEY_SITE).orEmpty(), jumpSecretKey.orEmpty())
        }
        // On recreation the fragment manager restores the shown fragment, so the first channel is
        // shown with autoSend true only on a fresh start.
        if (savedInstanceState == null) {
            showType(otpTypes.firstOrNull() ?: VerifyParams.TYPE_SMS, true)
        }
        // The launch intent is checked too, for the case where the token app starts this activity
        // fresh with "para".
        postTokenFrom(intent)
    }

    override fun onNewIntent(intent: Intent) {
        // setIntent is not called, so the extras read in onCreate stay those of the original
        // launch; only the token is taken from the new intent.
        super.onNewIntent(intent)
        postTokenFrom(intent)
    }

    private fun postTokenFrom(intent: Intent?) {
        // No "para" extra, or a null result from decryptTokenPara, ends here silently and nothing
        // is posted.
        val para = intent?.getStringExtra("para") ?: return
        val token = decryptTokenPara(para, jumpSecretKey) ?: return
        // ViewModelProvider(this) scopes the view model to the activity, so it outlives fragment
        // swaps, and any fragment asking with this activity as owner gets the same instance.
        ViewModelProvider(this).get(DoubleVerifyVM::class.java).postToken(token)
    }

    private fun chooseOtherWay() {
        val current = params.otpType
        // Example: with otpTypes [SMS, EMAIL, TOKEN] and current EMAIL, the picker lists SMS and
        // TOKEN, and the pick is shown with autoSend false.
        SendTypeDialog.show(this, otpTypes.filter { it != current }, Consumer { showType(it, false) })
    }

    private fun showType(type: String, autoSend: Boolean) {
        // params is replaced before the fragment is built, so the fragment's arguments and later
        // picker filtering both use the new channel.
        params = params.withOtpType(type, autoSend)
        // Any type that is not EMAIL, TOKEN or TOKEN_PWD, SMS included, gets the SMS fragment.
        val fragment: Fragment = when (type) {
            VerifyParams.TYPE_EMAIL -> DoubleVerifyEmailFragment.newInstance(params)
            VerifyParams.TYPE_TOKEN -> DoubleVerifyTokenFragment.newInstance(params)
            VerifyParams.TYPE_TOKEN_PWD -> DoubleVerifyTokenPwdFragment.newInstance(params)
            else -> DoubleVerifySMSFragment.create(params)
        }
        // The picker callback can run after the state is saved; a plain commit would then throw
        // IllegalStateException, while this one goes ahead but may be lost on restore.
        supportFragmentManager.beginTransaction().replace(binding.fragmentContainer.id, fragment).commitAllowingStateLoss()
    }

    companion object factory {
        private const val KEY_OTP_TYPES = "key_otp_types"
        private const val KEY_SECRET = "key_jump_secret"
        private const val KEY_SITE = "key_jump_site"
        private const val KEY_ACC_CODE = "key_client_acc_code"

        /** After a phone login: userType 1 when the phone login was for an institution account. */
        fun start(
            activity: BaseActivity, clientId: String?, areaCode: String?, phone: String?, encryptPassword: String?,
            email: String?, otpTypes: List<String>?, clientAccCode: String?, jumpSecretKey: String?, jumpSite: String?,
            isAccountLogin: Boolean
        ) {
            // Phone login: otpType and account are left empty, and userType becomes 1 only for an
            // institution-account login.
            val params = VerifyParams(VerifyParams.MODE_PHONE_LOGIN, "", clientId, areaCode, phone, "",
                encryptPassword, email, if (isAccountLogin) 1 else 0, false)
            launch(activity, params, otpTypes, clientAccCode, jumpSecretKey, jumpSite)
        }

        /** After a fund-account login whose account needs the phone's second factor. */
        fun startByPhone(
            activity: BaseActivity, clientId: String?, areaCode: String?, phone: String?, account: String?,
            encryptPassword: String?, email: String?, otpTypes: List<String>?, clientAccCode: String?,
            jumpSecretKey: String?, jumpSite: String?
        ) {
            // Fund-account login: account is kept for the fund-login handler, and userType is
            // always 0.
            val params = VerifyParams(VerifyParams.MODE_ACCOUNT_LOGIN, "", clientId, areaCode, phone, account,
                encryptPassword, email, 0, false)
            launch(activity, params, otpTypes, clientAccCode, jumpSecretKey, jumpSite)
        }

        private fun launch(
            activity: BaseActivity, params: VerifyParams, otpTypes: List<String>?, clientAccCode: String?,
            jumpSecretKey: String?, jumpSite: String?
        ) {
            val intent = Intent(activity, DoubleVerifyActivity::class.java)
            intent.putExtra("key_mode", params.mode)
            intent.putExtra("key_clientId", params.clientId)
            intent.putExtra("key_area_code", params.areaCode)
            intent.putExtra("key_phone", params.phone)
            intent.putExtra("key_account", params.account)
            intent.putExtra("key_entry_password", params.entryPassword)
            intent.putExtra("key_email", params.email)
            intent.putExtra("key_userType", params.userType)
            // putStringArrayListExtra needs an ArrayList, so the list is copied, and a null list
            // is stored as an empty one.
            intent.putStringArrayListExtra(KEY_OTP_TYPES, ArrayList(otpTypes.orEmpty()))
            intent.putExtra(KEY_ACC_CODE, clientAccCode)
            intent.putExtra(KEY_SECRET, jumpSecretKey)
            intent.putExtra(KEY_SITE, jumpSite)
            // The caller (the login screen) stays below and closes itself on RESULT_OK from its own flow.
            activity.startActivity(intent)
        }
    }
}
