/*
 * Shows a tip screen whose Next button opens SecurityCodeSettingActivity for the account passed
 * in. Once that screen reports success, this one closes itself with RESULT_OK. Callers build the
 * launch intent with createIntent, which stores the account under INTENT_ACCOUNT for onCreate to
 * read back.
 */
package com.fentalor.stock.module.user.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fentalor.stock.databinding.ActivityTokenOpenTipsBinding
import com.fentalor.stock.module.user.SecurityCodeSettingActivity
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.rx.NextObserver
import binding.ViewClicks
import java.util.concurrent.TimeUnit

class TokenOpenTipsActivity : BaseActivity() {
    private lateinit var viewBinding: ActivityTokenOpenTipsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityTokenOpenTipsBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // May be null when the extra is missing, and it is passed on unchanged.
        val account = intent?.getStringExtra(INTENT_ACCOUNT)

        // ignore repeated clicks within 500 ms
        ViewClicks.clicks(viewBinding.tvNext).throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Unit>() {
                override fun onNext(unit: Unit) {
                    // Any result other than RESULT_OK leaves this screen open so the user can tap
                    // Next again.
                    SecurityCodeSettingActivity.start(this@TokenOpenTipsActivity, account) { _, _, resultCode, _ ->
                        if (resultCode == Activity.RESULT_OK) {
                            this@TokenOpenTipsActivity.setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                }
            })
    }

    companion object {
        const val INTENT_ACCOUNT = "key_account"
        /**
         * fundAccount may be null, in which case onCreate reads a null account.
         */
        fun createIntent(context: Context, fundAccount: String?): Intent {
            val intent = Intent(context, TokenOpenTipsActivity::class.java)
            intent.putExtra(INTENT_ACCOUNT, fundAccount)
            return intent
        }
    }
}
