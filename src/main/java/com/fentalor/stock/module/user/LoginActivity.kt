/*
 * Hosts the login screen: a pager of login pages chosen by feature switches, a title-bar back
 * action, a customer-service dialog and an optional hand-off to BiometricLoginActivity.
 * initBaseView runs setupViewPager first, then checkBiometricLogin, then
 * DomainManager.fetchConfig, whose callback publishes configLoaded. Callers start it through the
 * companion, either plainly or for a result, with extras that carry phone fields or pick the
 * starting tab. Every finish, whether from the back button or a successful biometric result, first
 * clears the token-illegal flag on BaseApplication.
 */
package com.fentalor.stock.module.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.MutableLiveData
import app.biometric.BiometricLoginManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityLoginBinding
import com.fentalor.stock.module.user.login.LoginForAccountPwdFragment
import com.fentalor.stock.module.user.login.LoginForPhonePwdFragment
import com.fentalor.stock.module.user.login.LoginForPhoneSmsFragment
import com.fentalor.stock.utils.OrganizationInfoUtil
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.DomainManager
import com.yx.basic.Organization
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseApplication
import com.yx.basic.base.BaseFragment
import com.yx.basic.base.OnActivityResultListener
import com.yx.basic.checkType
import com.yx.basic.common.feature.Feature
import feature.FeatureSwitch

class LoginActivity: BaseActivity() {

    private lateinit var binding: ActivityLoginBinding

    companion object navigator {

        /**
         * 带手机号打开登录页
         */
        @JvmStatic
        fun startForPhoneLogin(activity: BaseActivity?, areaCode: String?, tel: String?, listener: OnActivityResultListener<*>?) {
            // A null activity makes this a no-op; otherwise the phone and area code ride as extras
            // under intent_phone and intent_area_code, and the listener is handed to
            // BaseActivity's startActivityForResult.
            activity?.run {
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("intent_phone", tel)
                intent.putExtra("intent_area_code", areaCode)
                startActivityForResult(intent, listener)
            }
        }

        @JvmStatic
        fun start(context: Context?) {
            if (context != null) {
                context.startActivity(createIntent(context))
            }
        }

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }

        /**
         * Asks for tab index 2 through argsTabIndex, which setupViewPager honours only when there
         * are at least three pages (account login shown as the third tab); with the single account
         * page the index is out of range and the pager stays on tab 0.
         */
        fun startWithAccount(activity: BaseActivity?, account: String?, listener: OnActivityResultListener<*>?) {
            activity?.run {
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("intent_account", account)
                intent.putExtra("argsTabIndex", 2)
                startActivityForResult(intent, listener)
            }
        }
    }

    /**
     * Built on the first customer-service click, then the same dialog is reused for later clicks.
     */
    private val tipDialog: YXDialog by lazy {
        Tip.showCustomerServiceDialog(this)
    }

    //config加载成功标记
    val configLoaded = MutableLiveData<Unit>()

    override fun initContentView() {
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Falls back to the app_name string when the organization info gives an empty app name.
        var appName = OrganizationInfoUtil.getInfo().appName()
        if (appName.isEmpty()) {
            appName = this.getString(R.string.app_name)
        }
        binding.appNameView.text = appName
    }

    override fun finish() {
        // Runs before super.finish on every exit path, so the flag is false whenever this screen
        // closes.
        BaseApplication.get().setTokenIllegal(false)
        super.finish()
    }

    override fun initBaseView() {
        // The back button hands result code -100 to the caller before closing.
        binding.titleBar.leftView.setOnClickListener { view ->
            setResult(-100)
            finish()
        }

        binding.customerServiceView.setOnClickListener { view ->
            tipDialog.show()
        }

        setupViewPager()

        // Check biometric login after setting up views
        checkBiometricLogin()

        //获取domain配置
        DomainManager.fetchConfig {
            // Observers of configLoaded get a Unit value each time fetchConfig invokes this
            // callback.
            configLoaded.value = Unit
        }

    }

    /**
     * With this behaviour flag only the visible page is moved to RESUMED; since pages is lazy,
     * each position keeps returning the same fragment instance for this adapter.
     */
    private class LoginPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * 获取Activity中页面展示配置
         */
        val pages: List<Pair<String, BaseFragment>> by lazy {
            val list = ArrayList<Pair<String, BaseFragment>>()

            // If either DIRECT_LOGIN or ACCOUNT_LOGIN is on, only the account-password page is
            // listed; otherwise SMS and phone-password come first, and the account page is
            // appended as a third tab unless ACCOUNT_HIDE_LOGIN is on.
            if (FeatureSwitch.isAnyEnabled(Feature.DIRECT_LOGIN, Feature.ACCOUNT_LOGIN)) {
                list.add(Pair(ResourceUtil.getStringFromTop(R.string.securities_account), LoginForAccountPwdFragment()))
            } else {
                list.add(Pair(ResourceUtil.getStringFromTop(R.string.captcha_login), LoginForPhoneSmsFragment()))
                list.add(Pair(ResourceUtil.getStringFromTop(R.string.pwd_login), LoginForPhonePwdFragment()))

                if (!FeatureSwitch.isEnabled(Feature.ACCOUNT_HIDE_LOGIN)) {
                    list.add(Pair(ResourceUtil.getStringFromTop(R.string.securities_account), LoginForAccountPwdFragment()))
                }
            }


            return@lazy list
        }

        override fun getCount(): Int {
            return pages.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return pages[position].first
        }

        override fun getItem(position: Int): BaseFragment {
            return pages[position].second
        }
    }

    private fun setupViewPager() {
        val adapter = LoginPagerAdapter(supportFragmentManager)
        binding.viewPager.adapter = adapter
        // The limit equals the page count, so every login page stays attached while switching
        // tabs.
        binding.viewPager.offscreenPageLimit = adapter.count
        binding.tabLayout.setViewPager(binding.viewPager)

        // binding.viewPager.currentItem default zero, set off smoothscroll
        binding.tabLayout.setSnapOnTabClick(true)
        // Without an argsTabIndex extra and when checkType holds for Organization.DIYISHANGHAI,
        // the account page is the target; indexOfFirst gives -1 when that page is absent, which
        // the range check below ignores.
        val targetIndex = if (!intent.hasExtra("argsTabIndex")
                && Organization.DIYISHANGHAI.checkType()) {
            val index = adapter.pages.indexOfFirst { it.second is LoginForAccountPwdFragment}
            index
        } else {
            getInitialTabIndex()
        }

        // Out-of-range or already-current targets change nothing, e.g. target 2 with only one
        // page, or target 0 while the pager is on its default item 0.
        if (targetIndex in 0 until adapter.count && binding.viewPager.currentItem != targetIndex) {
            binding.tabLayout.currentTab = targetIndex
        }
    }

    private fun getInitialTabIndex(): Int {
        // A missing extra defaults to the first tab.
        return intent.getIntExtra("argsTabIndex", 0)
    }

    private fun checkBiometricLogin() {
        val biometricManager = BiometricLoginManager

        // 检查是否已启用生物识别登录
        val isExpired = biometricManager.getLoginConfig()?.getPrimaryCredential().isNullOrEmpty() &&
            biometricManager.getLoginConfig()?.getSecondaryCredential().isNullOrEmpty()
        // isExpired is true only when both the primary and the secondary credential are null or
        // empty, so one stored credential is enough to launch biometric login when it is enabled.
        if (biometricManager.isLoginEnabled() && !isExpired) {
            // Launched after the tabs are built; any result other than RESULT_OK leaves this
            // screen open for manual login.
            val intent = Intent(this, BiometricLoginActivity::class.java)
            // 生物识别登录结果回调
            startActivityForResult(intent) { _, _, resultCode, _ ->
                if (resultCode == Activity.RESULT_OK) {
                    // 生物识别登录成功，设置结果并关闭页面
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }
}
