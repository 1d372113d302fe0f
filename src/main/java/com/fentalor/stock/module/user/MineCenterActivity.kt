/*
 * Shows MineFragment as a full screen of its own. initBaseView places the fragment in the
 * container with a boolean argument set to true. It then listens on the app RxBus for
 * LanguageChangeEvent and recreates the activity when one arrives.
 */
package com.fentalor.stock.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fentalor.stock.R
import com.yx.basic.base.BaseActivity
import com.yx.basic.bean.LanguageChangeEvent
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class MineCenterActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MineCenterActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_center
    }

    override fun isImmersiveStatusBar(): Boolean {
        return false
    }

    override fun initBaseView() {
        super.initBaseView()
        val fragment: Fragment = MineFragment().apply {
            arguments = Bundle().apply {
                putBoolean("key_intent_activity", true)
            }
        }
        // commitNowAllowingStateLoss attaches the fragment synchronously, before the subscription
        // below is made, and it does not throw if the activity state has already been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_view, fragment)
            .commitNowAllowingStateLoss()

        // Rebuild the screen when the app language changes
        SingleManager.getRxBus().toAutoLifecycleObservable(
            this, LanguageChangeEvent::class.java
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<LanguageChangeEvent>() {
                override fun onNext(t: LanguageChangeEvent) {
                    // recreate() destroys and rebuilds this activity, so its views are inflated
                    // again with the new locale's resources.
                    recreate()
                }
            })
    }



}
