/*
 * Shows and changes the language setting through TradeLoader's queryEndOrderLangu and
 * modifyEndOrderLangu calls. On data init it fetches the saved language, and falls back to the
 * app's own language when the request fails or returns an error. Tapping the setting opens a
 * bottom list of three languages. Picking one dismisses the list and asks for confirmation. Only a
 * confirmed and successful modify call updates the label and languageName. languageName holds the
 * current display name and is passed to LanguageAdapter each time the list opens.
 */
package com.fentalor.stock.module.trade.hold

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityEndOrderPasswordBinding
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.EndOrderLanguageResp
import com.fentalor.stock.module.trade.hold.adapter.LanguageAdapter
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.TradeUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.Global
import com.yx.basic.utils.log.YXLog

class EndOrderPasswordActivity : BaseBindActivity<ActivityEndOrderPasswordBinding>(),View.OnClickListener {

    companion object {
        /**
         * Static entry point; it passes no extras, so the screen loads its state from the server.
         */
        fun start(context: Context) {
            val intent = Intent(context, EndOrderPasswordActivity::class.java)
            context.startActivity(intent)
        }
    }

    // 语言选择器
    private var dialog: YXDialog? = null

    // 当前语言
    private var languageName: String? = null

    /**
     * Obtained on first use, which is the initial query in initBaseData.
     */
    private val tradeLoader: TradeLoader by lazy {
        TradeLoader.get()
    }


    override fun initBaseData() {
        super.initBaseData()
        // Starts the initial fetch; the label stays empty until a result or fallback arrives.
        queryEndOrderLanguage()
    }

    override fun initBaseView() {
        super.initBaseView()
        mViewBinding.languageSettings.setOnClickListener(this)
        mViewBinding.languageTip.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.language_settings -> showLanguagePicker() // 语言选择
            R.id.language_tip -> Tip.showBasicDialog(this, ResUtils.getStringFromTop(R.string.language_dialog_title_text), getString(R.string.password_settings_dialog_tip), getString(R.string.common_ok), null, null, null,true)
        }
    }

    // 弹出语言选择对话框
    private fun showLanguagePicker() {
        // List order is traditional Chinese, simplified Chinese, English; showConfirmDialog relies
        // on this order to map positions to codes.
        dialog = Tip.showListDialog(
            this,"", LanguageAdapter(this,languageName,arrayOf<CharSequence>(getString(R.string.traditional_chinese),getString(R.string.simplified_chinese),getString(R.string.english))){
                onLanguageSelected(it)
            } ,
            1, Gravity.BOTTOM,true
        )
    }

    // 选择语言
    private fun onLanguageSelected(i:Int) {
        // The confirmation opens before the list is dismissed, using the stored dialog reference.
        showConfirmDialog(i)
        dialog?.dismiss()
    }

    private fun showConfirmDialog(i: Int) {
        // 列表位置转换为语言编码
        val name = when(i){
            // Position 0 becomes code 2, position 1 becomes code 1, and anything else (English,
            // position 2) becomes 3. This matches the app language codes checked in
            // showDefaultLanguage.
            0 -> 2
            1 -> 1
            else -> 3
        }
        val title = ResUtils.getStringFromTop(R.string.language_dialog_confirm_text)
        val message = String.format( getString(R.string.password_settings_dialog_confirm,TradeUtils.getLanguageName(name)) )

        Tip.showBasicDialog(this, title, message, getString(R.string.common_ok), {
            // The change is sent only when OK is tapped. bindToLifecycle ties the request to this
            // activity's lifecycle.
            tradeLoader.modifyEndOrderLangu(name).compose(bindToLifecycle()).subscribe({
                if (it.isSuccess) {
                    mViewBinding.languageSettings.text = TradeUtils.getLanguageName(name)
                    languageName = TradeUtils.getLanguageName(name)
                } else {
                    Tip.showToast(it.msg)
                }

            }, {
                YXLog.e(TAG, it.message)
            })
        }, getString(R.string.cancel), null,true)
    }

    @SuppressLint("CheckResult")
    private fun queryEndOrderLanguage() {
        tradeLoader.queryEndOrderLangu().compose(bindToLifecycle()).subscribe({
            if (it.isSuccess) {
                // A successful response with null data leaves the label unchanged and does not
                // fall back to the default.
                if (it.data!=null){
                    mViewBinding.languageSettings.text = TradeUtils.getLanguageName((it.data as EndOrderLanguageResp).languageStatement)
                    languageName = TradeUtils.getLanguageName((it.data as EndOrderLanguageResp).languageStatement)
                }
            } else {
                // Both an error response and a stream error fall back to the app language.
                showDefaultLanguage()
            }
        }, {
            showDefaultLanguage()
        })
    }

    private fun showDefaultLanguage() {
        // App language code 2 shows traditional Chinese and 1 shows simplified Chinese. Any other
        // value shows English.
        if (Global.getAppLangType() == 2) {
            mViewBinding.languageSettings.text = getString(R.string.traditional_chinese)
            languageName = getString(R.string.traditional_chinese)
        } else if (Global.getAppLangType() == 1) {
            mViewBinding.languageSettings.text = getString(R.string.simplified_chinese)
            languageName = getString(R.string.simplified_chinese)
        } else {
            mViewBinding.languageSettings.text = getString(R.string.english)
            languageName = getString(R.string.english)
        }
    }

}
