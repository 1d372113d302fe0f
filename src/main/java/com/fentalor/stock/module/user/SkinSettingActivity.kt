/*
 * Lets the user pick one of three skin modes and marks the choice with a highlighted icon: 0 is
 * white (the else branch), 1 is night and 2 is follow-system. A tap resets all three icons, then
 * selectSkinMode sends the mode down a day or a night path. Each path either saves the mode at
 * once, when ThemeManager already reports the matching skin, or loads a skin pack through
 * SkinLoader and saves the mode only on success. The icons are rebuilt from the mode SkinUtil has
 * stored.
 */
package com.fentalor.stock.module.user

import android.content.Context
import android.content.Intent
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivitySkinSettingBinding
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.setOnClickDebounced
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.bean.SkinChangedEvent
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.SkinUtil
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.log.YXLog
import skin.SkinLoader
import theme.ThemeManager
import callback.SkinLoadCallback

class SkinSettingActivity : BaseBindActivity<ActivitySkinSettingBinding>() {
    
    companion object {
        /**
         * 启动皮肤设置页面
         * @param context 上下文
         */
        fun launch(context: Context) {
            val intent = Intent(context, SkinSettingActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * 启动皮肤设置页面（兼容 Java 调用，等同于 launch）
         * @param context 上下文
         */
        @JvmStatic
        fun start(context: Context) {
            launch(context)
        }
    }

    override fun initBaseView() {
        super.initBaseView()
        // Highlights the stored mode when the page opens.
        updateSelectedIcon(SkinUtil.getSkinMode())
        // Each handler resets every icon to unselected first, because updateSelectedIcon only sets
        // the chosen icon and never clears the others.
        mViewBinding.tcd.setOnClickDebounced {
            setSkinIcons()
            selectSkinMode(2)
        }

        mViewBinding.sio.setOnClickDebounced {
            setSkinIcons()
            selectSkinMode(1)
        }

        mViewBinding.hfq.setOnClickDebounced {
            setSkinIcons()
            selectSkinMode(0)
        }
    }

    override fun onSkinChanged(isChanged: Boolean) {
        super.onSkinChanged(isChanged)
        // Re-reads the stored mode instead of using isChanged, so the highlight follows whatever
        // the load or an apply method saved.
        val currentMode = SkinUtil.getSkinMode()
        updateSelectedIcon(currentMode)
    }



    /**
     * 加载皮肤包，成功后保存模式并发送换肤事件
     * @param eventMode 换肤事件携带的值
     * @param loaderType 皮肤加载方式
     */
    private fun downloadSkin(packName: String, eventMode: Int, loaderType: Int, modeToSave: Int) {
        // The mode is written only in onSuccess, so a failed load keeps the previous mode.
        // eventMode and modeToSave are separate values: for example, night mode 1 posts event 0
        // and saves 1.
        SkinLoader.getInstance().loadSkin(packName, object : SkinLoadCallback {
            override fun onStart() {
                YXLog.i(TAG, "load skin start.")
            }

            override fun onSuccess() {
                YXLog.i(TAG, "load skin success.")
                SkinUtil.saveSkinMode(modeToSave)
                SingleManager.getRxBus().post(SkinChangedEvent(eventMode))
            }

            override fun onFailed(errMsg: String) {
                YXLog.e(TAG, "load skin failed: $errMsg")
                // The tap already reset all icons, so this restores the old highlight from the
                // unchanged stored mode, on the UI thread because it touches views.
                runOnUiThread { updateSelectedIcon(SkinUtil.getSkinMode()) }
            }
        }, loaderType)
    }



    private fun setSkinIcons() {
        mViewBinding.tcd.setImageDrawable(ResourceUtil.getTopDrawable(R.drawable.ic_follow_sys_skin))
        mViewBinding.sio.setImageDrawable(ResourceUtil.getTopDrawable(R.drawable.ic_night_skin))
        mViewBinding.hfq.setImageDrawable(ResourceUtil.getTopDrawable(R.drawable.ic_white_skin))
    }

    private fun updateSelectedIcon(currentMode: Int) {
        // Any value other than 1 or 2, including 0, highlights the white icon.
        when (currentMode) {
            1 -> {
                mViewBinding.sio.setImageDrawable(ResourceUtil.getTopDrawable(R.drawable.ic_night_skin_selected))
            }
            2 -> {
                mViewBinding.tcd.setImageDrawable(ResourceUtil.getTopDrawable(R.drawable.ic_follow_sys_skin_selected))
            }
            else -> {
                mViewBinding.hfq.setImageDrawable(ResourceUtil.getTopDrawable(R.drawable.ic_white_skin_selected))
            }
        }
    }

    private fun selectSkinMode(skinMode: Int) {
        when (skinMode) {
            1 -> {
                applyNightSkin(skinMode)
            }
            2 -> {
                // Follow-system is resolved to a concrete skin now. For example, mode 2 with the
                // device in dark mode goes through applyNightSkin but still saves 2.
                if (UIUtil.isDarkMode(this)) {
                    applyNightSkin(skinMode)
                } else {
                    applyDaySkin(skinMode)
                }
            }
            else -> {
                applyDaySkin(skinMode)
            }
        }

    }
    

    private fun applyDaySkin(skinMode: Int) {
        val themeManager = ThemeManager.getInstance()
        // A default skin counts as the day skin already being active, so only the mode is saved.
        // Otherwise a pack load runs with an empty pack name and loader type -1.
        val isCurrentlyDefault = themeManager.isDefaultSkin()
        if (isCurrentlyDefault) {
            SkinUtil.saveSkinMode(skinMode)
            updateSelectedIcon(skinMode)
            return
        }
        downloadSkin("", 1, -1, skinMode)
    }

    private fun applyNightSkin(skinMode: Int) {
        val themeManager = ThemeManager.getInstance()
        val isCurrentlyDefault = themeManager.isDefaultSkin()
        // Any non-default skin counts as night already being active; night.skin is loaded only
        // when the default skin is current.
        if (!isCurrentlyDefault) {
            SkinUtil.saveSkinMode(skinMode)
            updateSelectedIcon(skinMode)
            return
        }
        downloadSkin("night.skin", 0, 0, skinMode)

    }


}
