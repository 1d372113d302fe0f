/*
 * Lets the user pick between two quote display modes, stored as the boolean key_user_quote_type.
 * initBaseView shows pio when the value is true and hfq when it is false. The tcd and hye buttons
 * store false and true respectively, then close the screen.
 */
package com.fentalor.stock.module.user

import android.content.Context
import android.content.Intent
import android.view.View
import com.fentalor.stock.databinding.ActivityQuoteSettingBinding
import com.fentalor.stock.utils.setOnClickDebounced
import com.yx.basic.Organization
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.Global
import com.yx.basic.utils.SharedPrefsUtils

class QuoteSettingActivity : BaseBindActivity<ActivityQuoteSettingBinding>() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, QuoteSettingActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initBaseView() {
        super.initBaseView()
        // Defaults to true except for the FUCHANG app types
        if (SharedPrefsUtils.getTools().getBoolean(
                "key_user_quote_type",
                !arrayOf(
                    Organization.FUCHANG.appType,
                    Organization.FUCHANG_HS.appType
                ).contains(Global.getAppType())
            )
        ) {
            // Example: on a FUCHANG app with nothing stored, the default is false, so this branch
            // is skipped and hfq is shown instead.
            mViewBinding.pio.visibility = View.VISIBLE
            mViewBinding.hfq.visibility = View.GONE
        } else {
            mViewBinding.pio.visibility = View.GONE
            mViewBinding.hfq.visibility = View.VISIBLE
        }

        mViewBinding.tcd.setOnClickDebounced{
            SharedPrefsUtils.getTools()
                .saveBoolean("key_user_quote_type", false)
            finish()
        }


        mViewBinding.hye.setOnClickDebounced{
            // Once true is stored, the app-type default no longer applies, because getBoolean uses
            // its default only when the key is absent.
            SharedPrefsUtils.getTools()
                .saveBoolean("key_user_quote_type", true)
            finish()
        }
    }


}
