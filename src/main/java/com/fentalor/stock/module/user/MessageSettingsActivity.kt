/*
 * Lets the user turn two trade-password notices on or off and saves each change to the server.
 * Switches start from the 1/0 flags in SingleManager's user info, a click flips a switch, and its
 * check-change listener calls updateNotice with type 1 for reset or 2 for unlock. On success the
 * cached user info takes the new value; on a failed response or an error the switch is flipped
 * back with ignoreChange raised, so that revert sends no further request.
 */
package com.fentalor.stock.module.user

import android.content.Context
import android.content.Intent
import com.fentalor.stock.databinding.ActivityMessageSettingsBinding
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.request.UserConfigRequest
import com.yx.basic.model.http.engine.base.BaseResponse
import observer.ResponseObserver

/**
 * 消息通知页面
 */
class MessageSettingsActivity : BaseBindActivity<ActivityMessageSettingsBinding>() {
    
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MessageSettingsActivity::class.java))
        }
    }

    /**
     * Raised just before a switch is reverted, and cleared by the listener after each check
     * change.
     */
    private var ignoreChange = false

    override fun initBaseView() {
        super.initBaseView()
        // Initial states are set before the listeners are attached, so loading them sends no
        // request.
        mViewBinding.resetTradePasswordSwitch.isChecked = SingleManager.getUserInfo().resetTradePasswordNotice == 1
        mViewBinding.unlockTradePasswordSwitch.isChecked = SingleManager.getUserInfo().unlockTradePasswordNotice == 1
        // 重置交易密码消息通知开关状态
        mViewBinding.resetTradePasswordSwitch.setOnCheckChangeListener { _, isChecked ->
            if (!ignoreChange) {
                updateNotice(1, isChecked)
            }
            ignoreChange = false
        }

        // 解锁交易密码消息通知开关状态
        mViewBinding.unlockTradePasswordSwitch.setOnCheckChangeListener { _, isChecked ->
            if (!ignoreChange) {
                updateNotice(2, isChecked)
            }
            ignoreChange = false
        }

        val itemViews = arrayOf(
            mViewBinding.resetTradePasswordSwitch,
            mViewBinding.unlockTradePasswordSwitch,
        )

        // Clicking a switch flips it, and that change then reaches its check-change listener.
        itemViews.forEach { view ->
            view.setOnClickListener { clickedView ->
                view.isChecked = !view.isChecked
            }
        }
    }

    /**
     * 更新消息通知开关状态
     * @param type 消息通知类型
     * @param isChecked 开关状态
     */
    private fun updateNotice(type: Int, isChecked: Boolean) {
        val req = UserConfigRequest()

        // Each request carries only the field for its type, as 1 for on and 0 for off; any other
        // type returns without sending a request.
        when (type) {
            1 -> {
                req.setResetTradePasswordNotice(if (isChecked) 1 else 0);
            }

            2 -> {
                req.setUnlockTradePasswordNotice( if (isChecked) 1 else 0);
            }

            else -> return
        }

        // The subscription is tied to the activity lifecycle through bindToLifecycle and wrapped
        // in WithLoading for this activity.
        UserLoader().modifyUserConfig(req).compose(bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe(object : ResponseObserver<BaseResponse<*>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Example: turning the reset switch on fails, so it is set back to off, and
                    // the listener sees ignoreChange, skips updateNotice and clears the flag.
                    ignoreChange = true
                    when (type) {
                        1 -> {
                            mViewBinding.resetTradePasswordSwitch.isChecked = !isChecked
                        }
                        2 -> {
                            mViewBinding.unlockTradePasswordSwitch.isChecked = !isChecked
                        }
                        else -> {}
                    }
                }

                override fun onNext(baseResponse: BaseResponse<*>) {
                    if (baseResponse.isSuccess) {
                        when (type) {
                            1 -> {
                                // Updating the cached flag makes initBaseView start from the saved
                                // value the next time this page opens.
                                SingleManager.getUserInfo().resetTradePasswordNotice = if (isChecked) 1 else 0
                            }
                            2 -> {
                                SingleManager.getUserInfo().unlockTradePasswordNotice = if (isChecked) 1 else 0
                            }
                        }
                    } else {
                        // A rejected response shows the server message and reverts the switch the
                        // same way as onError.
                        Tip.showErrorToast(baseResponse.msg)
                        ignoreChange = true
                        when (type) {
                            1 -> {
                                mViewBinding.resetTradePasswordSwitch.isChecked = !isChecked
                            }
                            2 -> {
                                mViewBinding.unlockTradePasswordSwitch.isChecked = !isChecked
                            }
                        }
                    }
                }
            })
    }
}
