/*
 * Web fragment that loads the crypto account-opening page, built from the shared web domain. It
 * hides the inherited title layout and keeps a non-immersive status bar.
 */
package com.fentalor.stock.module.user.fund.fragment

import com.fentalor.stock.module.web.CommonWebViewFragment
import com.fentalor.stock.utils.setGone
import com.yx.basic.common.HttpDomainPath

class CryptosOpenAccountFragment : CommonWebViewFragment() {

    override fun init() {
        super.init()
        url = HttpDomainPath.buildWebUrl("/hqzx/market/open-account-crypto.html#/")
    }

    override fun initView() {
        super.initView()
        mTitleLayout.setGone()
    }

    override fun isImmersiveStatusBar(): Boolean {
        return false
    }
}
