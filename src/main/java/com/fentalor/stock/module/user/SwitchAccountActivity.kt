/*
 * Lists the logged-in accounts, one per uuid, and switches the current user or trading client when
 * a row is tapped; it can also open login to add an account or sign one in again. A switch first
 * makes the chosen user current and keeps the previous user as originalUser. It then calls the
 * server with token checking suppressed on the chosen user. onSwitchResponse either commits,
 * returning RESULT_OK to the caller and finishing, or makes originalUser current again. Row taps
 * are ignored while the title-bar edit toggle is on.
 */
package com.fentalor.stock.module.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivitySwitchAccountBinding
import com.fentalor.stock.module.user.adapter.LoginUsersAdapter
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.OnActivityResultListener
import com.yx.basic.bean.SwitchTradeAccountEvent
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserInfo
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.request.SwitchClientIdReq
import com.yx.basic.model.http.api.user.response.LoginResponse
import com.yx.basic.model.http.api.user.response.UserInfoResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import observer.ResponseObserver
import binding.ViewClicks
import java.util.concurrent.TimeUnit

class SwitchAccountActivity : BaseActivity() {

    private val userLoader by lazy { UserLoader() }

    private val adapter by lazy { LoginUsersAdapter(this) }

    /**
     * Flipped by onEditClicked; while true, row taps do not switch accounts.
     */
    private var isEditing = false

    private lateinit var binding: ActivitySwitchAccountBinding

    companion object {
        fun createIntent(context: BaseActivity): Intent {
            return Intent(context, SwitchAccountActivity::class.java)
        }

        /**
         * The listener gets this activity's result, which is set to RESULT_OK only after a
         * successful switch or login.
         */
        fun launchForResult(context: BaseActivity, listener: OnActivityResultListener<*>) {
            context.startActivityForResult(createIntent(context), listener)
        }

        @JvmStatic
        fun startForResult(activity: BaseActivity, listener: OnActivityResultListener<*>) {
            launchForResult(activity, listener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySwitchAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()
    }

    private fun initViews() {
        binding.hye.getRightView().setOnClickListener { onEditClicked(it) }
        // throttleFirst lets the first tap through and drops further taps for 500 ms, so a burst
        // opens login once. The null argument means a fresh login with nothing prefilled.
        ViewClicks.clicks(binding.sio)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Unit>() {
                override fun onNext(t: Unit) {
                    loginAccount(null)
                }
            })

        binding.tcd.layoutManager = LinearLayoutManager(this)
        binding.tcd.adapter = adapter
        binding.tcd.itemAnimator = null

        adapter.setDataList(getLoginUsers())
        // Switches only when the tap is not an edit action and the page is not in edit mode.
        adapter.setClientListener { userInfo, client, edit ->
            if (!edit && !isEditing) {
                switchAccount(userInfo, client)
            }
        }



        // Runs after the adapter has already received its list from getLoginUsers.
        SingleManager.getUserManager().filterNotLoginUserListToSave()
    }

    private fun getLoginUsers(): MutableList<UserInfo> {
        val users = SingleManager.getUserManager().getUserList()
            .filter { it.isLogin() }
        
        // Keeps the first user for each uuid, in list order: uuids 7, 7, 9 yield the first 7 and
        // the 9. Users with a null uuid also collapse to the first such user.
        val uniqueUsers = mutableSetOf<Any?>()
        val distinctUsers = mutableListOf<UserInfo>()
        
        for (user in users) {
            if (uniqueUsers.add(user.uuid)) {
                distinctUsers.add(user)
            }
        }
        
        return distinctUsers
    }

    private fun switchAccount(userInfo: UserInfo, client: LoginResponse.Client?) {
        // A user who is no longer logged in goes to login instead of a server switch.
        if (!userInfo.isLogin()) {
            loginAccount(userInfo)
            return
        }

        val oldUserInfo = SingleManager.getUserInfo()
        // For the same account, only a different client sends a request; tapping the current
        // client, or passing a null client, does nothing.
        if (userInfo.uuid == oldUserInfo.uuid) {
            if (client != null && client.clientId != oldUserInfo.clientId) {
                switchClientId(userInfo, client, oldUserInfo)
            }
            return
        }

        // The chosen user becomes current before the request is made. On an error or a failed
        // response, the callbacks make oldUserInfo current again.
        setCurrentUser(userInfo, true)
        // A client switch is sent only for a multi-client user whose tapped client differs from
        // its stored clientId; in every other case the profile is fetched through
        // getUserInfoAggregation.
        if (client != null && !adapter.isSingleClient(userInfo) && client.clientId != userInfo.clientId) {
            switchClientId(userInfo, client, oldUserInfo)
        } else {
            switchWithoutClient(userInfo, oldUserInfo)
        }
    }

    private fun loginAccount(userInfo: UserInfo?) {
        // A successful login is passed up to this activity's caller and closes it. Any other
        // result reloads the list from the user manager.
        val listener = OnActivityResultListener<BaseActivity> { _, _, resultCode, _ ->
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                finish()
            } else {
                adapter.setDataList(getLoginUsers())
            }
        }
        if (userInfo == null) {
            startActivityForResult(LoginActivity.navigator.createIntent(this), listener)
            return
        }

        val areaCode = userInfo.areaCode
        val phoneNumber = userInfo.phoneNumber
        // Phone login needs both fields to be non-empty. Otherwise the prefilled account is the
        // first non-empty value among loginInputAccount and clientId, then the first client's
        // clientId, which may be null.
        if (!areaCode.isNullOrEmpty() && !phoneNumber.isNullOrEmpty()) {
            LoginActivity.navigator.startForPhoneLogin(
                this,
                userInfo.areaCode,
                userInfo.phoneNumber,
                listener
            )
            return
        }

        val accountFromLogin = userInfo.loginInputAccount?.takeIf { it.isNotEmpty() }
        val accountFromClientId = userInfo.clientId?.takeIf { it.isNotEmpty() }
        val accountFromList = userInfo.userClientInfolist?.firstOrNull()?.clientId
        val account = accountFromLogin
            ?: accountFromClientId
            ?: accountFromList
        LoginActivity.navigator.startWithAccount(this, account, listener)
    }

    private fun setCurrentUser(userInfo: UserInfo, notify: Boolean = true) {
        SingleManager.getUserManager().setCurrentUser(userInfo, notify)
    }

    private fun switchClientId(
        userInfo: UserInfo,
        client: LoginResponse.Client,
        originalUser: UserInfo
    ) {
        // The flag is set before the request and cleared in both onError and onNext, so it is
        // reset on either outcome.
        userInfo.setNotCheckToken(true)
        userLoader.switchClientId(SwitchClientIdReq(client.clientId, client.clientName))
            .compose(WithLoading(this))
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    userInfo.setNotCheckToken(false)
                    setCurrentUser(originalUser, true)
                }

                override fun onNext(response: BaseResponse<*>) {
                    super.onNext(response)
                    userInfo.setNotCheckToken(false)
                    onSwitchResponse(response, userInfo, originalUser)
                }
            })
    }

    private fun switchWithoutClient(userInfo: UserInfo, originalUser: UserInfo) {
        userInfo.setNotCheckToken(true)
        // Unlike switchClientId, this request is also composed with bindToLifecycle().
        userLoader.getUserInfoAggregation()
            .compose(bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    userInfo.setNotCheckToken(false)
                    setCurrentUser(originalUser, true)
                }

                override fun onNext(response: BaseResponse<*>) {
                    super.onNext(response)
                    userInfo.setNotCheckToken(false)
                    onSwitchResponse(response, userInfo, originalUser)
                }
            })
    }

    private fun onSwitchResponse(
        response: BaseResponse<*>,
        userInfo: UserInfo,
        originalUser: UserInfo
    ) {
        if (response.isSuccess) {
            // Sets the user again without notifying. It then saves the response into the object
            // SingleManager.getUserInfo() returns after that call; a null data field skips the
            // save.
            setCurrentUser(userInfo, false)
            saveUserInfo(response.data as UserInfoResponse?)
            // The success toast is posted 100 ms later, while the activity finishes right away.
            SingleManager.getHandlerTools().postDelayToUi(
                { showSwitchSuccess() },
                100
            )
            SingleManager.getRxBus().post(SwitchTradeAccountEvent())
            setResult(RESULT_OK)
            finish()
        } else if (300101 == response.code) {
            //重新登录
            Tip.showToastRes(R.string.illegal_token)
            setCurrentUser(originalUser, true)
            userInfo.clearUserInfo()
            loginAccount(userInfo)
        } else {
            // Any other failure shows the server message and restores the original user.
            Tip.showToastText(response.msg)
            setCurrentUser(originalUser, true)
        }
    }

    private fun saveUserInfo(infoResponse: UserInfoResponse?) {
        val response = infoResponse ?: return
        val userInfo = SingleManager.getUserInfo()
        userInfo.saveUserInfo(response)
    }

    private fun showSwitchSuccess() {
        Tip.showToastRes(R.string.switched_successfully)
    }

    private fun onEditClicked(v: View) {
        // The label names the next action: entering edit mode shows complete, leaving it shows
        // edit. The adapter is then set to the new state.
        if (isEditing) {
            binding.hye.getRightView().setText(R.string.edit)
        } else {
            binding.hye.getRightView().setText(R.string.complete)
        }
        isEditing = !isEditing
        adapter.setEditMode(isEditing)
    }
}
