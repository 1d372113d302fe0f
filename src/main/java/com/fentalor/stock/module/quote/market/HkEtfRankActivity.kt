/*
 * Hosts the HK ETF ranking as a three-page ViewPager with a tab strip: all, leveraged positive and
 * leveraged negative. Each page is an HkEtfRankFragment built for type 0, 1 or 2, and the tab
 * titles are matched to the pages by position.
 */
package com.fentalor.stock.module.quote.market

import android.content.Context
import android.content.Intent
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityHkEtfBinding
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.module.information.adapter.FragmentAdapter
import com.yx.basic.base.BaseBindActivity

/**
 * This Activity uses ActivityHkEtfBinding.
 */
class HkEtfRankActivity : BaseBindActivity<ActivityHkEtfBinding>() {

    override fun initBaseView() {
        super.initBaseView()
        val binding = mViewBinding
        val vp = binding.viewPager
        // Fragment order must stay in step with the title array below; index 0 is type 0, which
        // createInstance maps to the full list.
        vp.setAdapter(
            FragmentAdapter(
                supportFragmentManager,
                arrayOf(
                    HkEtfRankFragment.createInstance(0),
                    HkEtfRankFragment.createInstance(1),
                    HkEtfRankFragment.createInstance(2)
                )
            )
        )
        // The tab strip takes the pager and its titles, so switching tabs turns the pager pages.
        binding.tabLayout.setViewPager(
            vp, arrayOf(
                ResourceUtil.getString(R.string.all),
                ResourceUtil.getString(R.string.lever_positive),
                ResourceUtil.getString(R.string.lever_negative)
            )
        )
    }

    companion object {
        /**
         * 启动 HK ETF 排行页
         *
         * @param context 上下文
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, HkEtfRankActivity::class.java))
        }
    }
}
