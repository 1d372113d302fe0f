/*
 * Shows a stock's tick detail and deal statistics as pages of a ViewPager, switched by a radio
 * group. `launch` packs the stock and its options into intent extras, which `initBaseView` reads
 * back to set up an activity-scoped `TickDealViewModel` before any page is built. The radio group
 * and the pager keep each other in sync. The pager's scroll state decides which data feed the view
 * model runs: ticks while page 0 is at rest, deal statistics while page 1 is at rest, and neither
 * while a swipe is in progress. The realtime quote subscription is started in `onResume` and
 * cancelled in `onPause`.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityTickDealBinding
import com.yx.basic.base.BaseBindActivity
import com.yx.quote.domainmodel.model.Stock

class TickDealActivity : BaseBindActivity<ActivityTickDealBinding>() {
    companion object {
        @JvmStatic
        fun launchDefault(
            context: Context, stock: Stock, position: Int, greyType: Int, marketStatus: Int
        ) {
            // Same as `launch`, with `sessionType` left at its default of 0.
            launch(context, stock, position, greyType, marketStatus)
        }

        @JvmStatic
        fun launch(
            context: Context,
            stock: Stock,
            position: Int = 0,
            greyType: Int = 1,
            marketStatus: Int = 0,
            sessionType: Int = 0
        ) {
            // These keys must match the ones read in `initViewModel` and `setupPages`. The
            // defaults used there (1 for grey type, 0 for the rest) match this method's defaults.
            val intent = Intent(context, TickDealActivity::class.java)
            intent.putExtra("key_stock", stock)
            intent.putExtra("key_position", position)
            intent.putExtra("key_grey_type", greyType)
            intent.putExtra("key_market_status", marketStatus)
            intent.putExtra("key_session_type", sessionType)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned only in `initViewModel`, so nothing may read it before `initBaseView` has run.
     */
    lateinit var viewModel: TickDealViewModel

    protected override fun getLayoutId(): Int {
        return R.layout.activity_tick_deal
    }

    protected override fun initBaseView() {
        super.initBaseView()
        // Without a stock the activity closes before any listener or page is set up, because
        // `setupPages` reads `viewModel.stock`.
        if (!initViewModel()) {
            finish()
            return
        }
        mViewBinding.ivBack.setOnClickListener { view -> onBackClicked(view) }
        setupPages()
    }

    private fun initViewModel(): Boolean {
        val stock: Stock? = intent.getParcelableExtra("key_stock")
        if (stock == null) {
            return false
        }
        val greyType: Int = intent.getIntExtra("key_grey_type", 1)
        // Scoped to this activity, so `TickDetailAdapter`, which calls `ViewModelProvider` on its
        // `FragmentActivity` context, gets this same instance when created with this activity.
        viewModel = ViewModelProvider(this).get(TickDealViewModel::class.java)
        viewModel.setupStock(stock, greyType)
        mViewBinding.viewModel = viewModel
        mViewBinding.lifecycleOwner = this
        return true
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun setupPages() {
        // US stock options get only the tick page. The deal tab is hidden, and the method returns
        // before any radio or page listener is registered.
        if (viewModel.stock.isUSStockOpt()) {
            mViewBinding.rbDeal.visibility = View.GONE
            val fragments: List<Fragment> = listOf(TickDetailFragment())
            mViewBinding.viewPager.adapter = TickDealAdapter(supportFragmentManager, fragments)
            return
        }

        // HS stocks use a different label for the tick tab.
        mViewBinding.rbTick
            .setText(if (viewModel.stock.isHSStock) R.string.tick_detail_hs else R.string.tick_detail)

        // The market status goes only to the tick page, while the session type goes to both pages.
        val sessionType: Int = intent.getIntExtra("key_session_type", 0)
        val marketStatus: Int = intent.getIntExtra("key_market_status", 0)
        val fragments: List<Fragment> = listOf(
            TickDetailFragment.newInstance(marketStatus, sessionType),
            DealStaticsFragment.newInstance(sessionType)
        )
        mViewBinding.viewPager.adapter = TickDealAdapter(supportFragmentManager, fragments)

        // Tab clicks move the pager here, and page changes re-check the tab in `onPageSelected`.
        // Checking an already checked button does not notify the listener again, so this two-way
        // sync settles.
        mViewBinding.radioGroup.setOnCheckedChangeListener { group, checkedId ->
            onTabChecked(
                group,
                checkedId
            )
        }
        // A position of 1 checks the deal tab, and `onTabChecked` then moves the pager to page 1.
        // The page listener is added only afterwards, so it does not see this first move.
        val initialPosition: Int = intent.getIntExtra("key_position", 0)
        if (initialPosition == 1) {
            mViewBinding.radioGroup.check(R.id.rb_deal)
        }

        mViewBinding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Receives the raw ViewPager scroll state constant.
                viewModel.dealCount = state
                // Only at rest does a feed start. Page 0 stops deal watching and reloads ticks,
                // any other page cancels tick watching and watches deal statistics, and a drag or
                // settle cancels both.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (mViewBinding.viewPager.currentItem == 0) {
                        viewModel.stopWatching()
                        viewModel.loadTicks()
                    } else {
                        viewModel.cancelTickWatch()
                        viewModel.watchDealStatics()
                    }
                } else {
                    viewModel.cancelTickWatch()
                    viewModel.stopWatching()
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The selected tab is drawn at 16sp and the other at 14sp.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    mViewBinding.rbTick.setTextSize(16f)
                    mViewBinding.rbDeal.setTextSize(14f)
                    mViewBinding.radioGroup.check(R.id.rb_tick)
                } else {
                    mViewBinding.rbTick.setTextSize(14f)
                    mViewBinding.rbDeal.setTextSize(16f)
                    mViewBinding.radioGroup.check(R.id.rb_deal)
                }
            }
        })
    }

    private fun onTabChecked(group: RadioGroup, checkedId: Int) {
        val binding: ActivityTickDealBinding = mViewBinding
        // This only stops the other page's feed. Starting the new page's feed is left to the
        // scroll-state callback once the pager comes to rest.
        binding.viewPager.setCurrentItem(if (checkedId == R.id.rb_tick) 0 else 1)
        if (checkedId == R.id.rb_tick) {
            viewModel.stopWatching()
            binding.rbTick.setTextSize(16f)
            binding.rbDeal.setTextSize(14f)
            binding.viewPager.setCurrentItem(0)
        } else if (checkedId == R.id.rb_deal) {
            viewModel.cancelTickWatch()
            binding.rbTick.setTextSize(14f)
            binding.rbDeal.setTextSize(16f)
            binding.viewPager.setCurrentItem(1)
        }
    }

    /**
     * Realtime quotes run only while the activity is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        viewModel.watchRealtime()
    }

    override fun onPause() {
        super.onPause()
        viewModel.cancelQuoteInfo()
    }
}
