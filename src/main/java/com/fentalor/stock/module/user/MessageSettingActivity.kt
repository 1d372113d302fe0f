/*
 * Shows whether the app may post notifications and sends the user to the system app-details page
 * to change it. onResume calls updateNotificationState every time, so coming back from system
 * settings refreshes the row and swaps between the tip view and the notification content. The
 * title-bar message icon is bound to MessageBadgeManager in onCreate, unbound in onDestroy, and
 * opens the message center when tapped.
 */
package com.fentalor.stock.module.user

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import androidx.core.app.NotificationManagerCompat
import app.fcm.MessageBadgeManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityMessageSettingBinding
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseBindActivity

class MessageSettingActivity : BaseBindActivity<ActivityMessageSettingBinding>() {
    
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MessageSettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding.titleBar.setRightImg(R.drawable.ic_message_black)
        MessageBadgeManager.getInstance().bindView(mViewBinding.titleBar.rightView)
        mViewBinding.titleBar.rightView.setOnClickListener { view: View? ->
            MessageCenterActivity.openMessageCenter(this)
        }
        // Both description rows lose their right icon and get 12sp text in the third text colour.
        mViewBinding.descItem.rightIcon.visibility = View.GONE
        mViewBinding.descItem.messageTv.setTextColor(resources.getColor(R.color.textColorThird))
        mViewBinding.descItem.messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        mViewBinding.extraDescItem.rightIcon.visibility = View.GONE
        mViewBinding.extraDescItem.messageTv.setTextColor(resources.getColor(R.color.textColorThird))
        mViewBinding.extraDescItem.messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with bindView in onCreate on the same right view.
        MessageBadgeManager.getInstance().unbindView(mViewBinding.titleBar.rightView)
    }

    override fun onResume() {
        super.onResume()
        updateNotificationState()
    }

    private fun updateNotificationState() {
        // Both branches keep the right icon visible and the primary text colour; only the status
        // text and which of the tip or content view is shown differ.
        if (areNotificationsEnabled()) {
            mViewBinding.notificationItem.rightIcon.visibility = View.VISIBLE
            mViewBinding.notificationItem.setMessage(getString(R.string.message_open))
            mViewBinding.notificationItem.setMessageTextColor(ResourceUtil.getColorFromTop(R.color.textColorPrimary))
            mViewBinding.notificationTipView.visibility = View.GONE
            mViewBinding.notificationContentView.visibility = View.VISIBLE
        } else {
            mViewBinding.notificationItem.rightIcon.visibility = View.VISIBLE
            mViewBinding.notificationItem.setMessageTextColor(ResourceUtil.getColorFromTop(R.color.textColorPrimary))
            mViewBinding.notificationItem.setMessage(getString(R.string.go_to_open))
            mViewBinding.notificationTipView.visibility = View.VISIBLE
            mViewBinding.notificationContentView.visibility = View.GONE
        }
    }

    /*
     * 判断通知权限
     */
    private fun areNotificationsEnabled(): Boolean {
        // Reads the app-wide notification switch from NotificationManagerCompat afresh on every
        // call.
        return NotificationManagerCompat.from(this).areNotificationsEnabled()
    }

    fun onClick(view: View?) {
        // With notifications off, a top dialog explains first and its go_to_open action opens
        // settings, while cancel has no action; with them on, settings open directly.
        if (!areNotificationsEnabled()) {
            Tip.showTopDialog(this, getString(R.string.no_notification_permission_tip),
                getString(R.string.go_to_open), {
                    openAppSettings()
                },  getString(R.string.cancel), null)
        } else {
            openAppSettings()
        }
    }

    private fun openAppSettings() {
        val intent = Intent()
        // NEW_TASK starts the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // ACTION_APPLICATION_DETAILS_SETTINGS is given this app as a package URI built from
        // packageName, so the details page opens for it.
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

}
