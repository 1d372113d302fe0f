/*
 * Shows a fixed market web page with a bare title bar and keeps the page in step with user and
 * skin changes. `initWebView` hides the title bar parts, then listens for user-change events on
 * the main thread until the fragment is destroyed. A skin change only raises a flag. The next time
 * the fragment becomes visible, the title bar is hidden again and the flag is cleared, so the work
 * runs once per skin change.
 */
package com.fentalor.stock.module.web

import com.fentalor.stock.utils.setVisible
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserManager
import com.yx.basic.common.rx.NextObserver
import com.trello.rxlifecycle4.android.FragmentEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class FundFragment : CommonWebViewFragment() {

    /**
     * Set by `onSkinChanged` and cleared in `onVisibleChange`, so several skin changes while
     * hidden cause a single re-hide.
     */
    private var needChanged = false
    override fun isImmersiveStatusBar(): Boolean {
        return true
    }

    override fun init() {
        super.init()
        url = HttpDomainPath.buildWebUrl("/hqzx/market/fund.html")
    }

    override fun initWebView() {
        super.initWebView()
        handleShowOrHideTitle()
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(this, UserManager.UserChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : NextObserver<UserManager.UserChangeEvent>(){
            override fun onNext(event: UserManager.UserChangeEvent) {
                //刷新当前页面
                mWebView.settings.userAgentString =
                    mWebView.defaultUserAgent + " " + mWebView.getUserAgentInfo(mActivity)
                // The user agent is rebuilt before the reload: the default agent plus one space
                // plus `getUserAgentInfo`, so the reloaded page gets the new account's info.
                mWebView.reload()
            }

        })
    }

    private fun handleShowOrHideTitle() {
        setCloseBtnVisible(false)
        mTitleBar.leftImageView.setVisible(false)
        mTitleBar.leftView.setVisible(false)
        mTitleBar.title = ""
    }

    override fun onSkinChanged(isDarkMode: Boolean) {
        super.onSkinChanged(isDarkMode)
        needChanged = true
    }


    override fun onVisibleChange(isVisibleToUser: Boolean) {
        super.onVisibleChange(isVisibleToUser)
        // Both conditions must hold: a skin change while visible waits for the next hide-and-show.
        if (isVisibleToUser && needChanged) {
            needChanged = false
            handleShowOrHideTitle()
        }
    }
}
