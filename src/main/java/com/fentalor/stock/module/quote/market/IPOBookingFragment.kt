/*
 * Lists IPO booking entries followed by media comments in one RecyclerView through a
 * ConcatAdapter, each section fed by LiveData from its own ViewModel scoped to the host activity.
 * Both adapters send clicks to handleEvent, which opens a web page or shows a message dialog.
 * refreshData reloads only the booking data; the comments section changes whenever the center
 * ViewModel's LiveData changes.
 */
package com.fentalor.stock.module.quote.market

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentIpocenterBookingBinding
import com.fentalor.stock.module.quote.market.adapter.IPOCenterBookingAdapter
import com.fentalor.stock.module.quote.market.adapter.IPOCenterCommentsAdapter
import com.fentalor.stock.module.quote.market.viewmodel.IPOBookingViewModel
import com.fentalor.stock.module.quote.market.viewmodel.IPOCenterViewModel
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseBindFragment

/**
 * This Fragment uses FragmentIpocenterBookingBinding
 */
class IPOBookingFragment : BaseBindFragment<FragmentIpocenterBookingBinding>(), Refreshable {
    /**
     * Activity scope lets other fragments of the same activity share this ViewModel; lazy delays
     * requireActivity until first use, after attach.
     */
    private val bookingViewModel by lazy { ViewModelProvider(requireActivity()).get(IPOBookingViewModel::class.java) }
    private val centerViewModel by lazy { ViewModelProvider(requireActivity()).get(IPOCenterViewModel::class.java) }
    /**
     * Both adapters are built with the fragment and outlive its view, so they stay the same across
     * view recreation.
     */
    private val bookingAdapter = IPOCenterBookingAdapter()
        .apply {
            setOnEventListener { event -> handleEvent(event) }
        }
    private val commentsAdapter = IPOCenterCommentsAdapter()
        .apply {
            setOnEventListener { event -> handleEvent(event) }
        }

    override fun initBaseView(rootView: View) {
        super.initBaseView(rootView)
        mViewBinding.recyclerView.let {
            it.layoutManager = LinearLayoutManager(context)
            it.addItemDecoration(
                SimpleListDividerDecorator(
                    ResourceUtil.getTopDrawable(R.drawable.line_divider), false
                )
            )
        }
        observeData()
    }

    override fun onDestroyView() {
        // The adapter is cleared before super so the RecyclerView lets go of the adapters, which
        // live longer than the view.
        mViewBinding.recyclerView.adapter = null
        super.onDestroyView()
        mViewBinding = null
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun refreshData() {
        bookingViewModel.refresh()
    }

    /**
     * Observers tied to viewLifecycleOwner are removed with the view, so each new view adds its
     * own pair without duplicates.
     */
    private fun observeData() {
        // 预约报名
        bookingViewModel.bookingItems
            .observe(viewLifecycleOwner, Observer { items ->
                bookingAdapter.setData(items)
            })
        // 媒体评论
        centerViewModel.centerItems
            .observe(viewLifecycleOwner, Observer { items ->
                commentsAdapter.setData(items)
            })
        // Booking rows come first and comment rows after them.
        val adapter = ConcatAdapter(bookingAdapter, commentsAdapter)
        mViewBinding.recyclerView.adapter = adapter
    }

    /**
     * A BookingUrlEvent with a null url is ignored; the dialog event shows only its message and a
     * confirm button, and events of any other type do nothing.
     */
    private fun handleEvent(event: Any?) {
        if (event is IPOBookingViewModel.BookingUrlEvent) {
            val url = event.url() ?: return
            CommonWebViewActivity.start(context, "", url)
        } else if (event is IPOBookingViewModel.BookingLinkEvent) {
            CommonWebViewActivity.start(context, "", event.url())
        } else if (event is IPOBookingViewModel.BookingDialogEvent) {
            Tip.showBasicDialog(
                requireActivity(),
                "",
                event.message(),
                ResourceUtil.getString(R.string.determine),
                null,
                "",
                null,
                true
            )
        } else if (event is IPOCenterViewModel.CenterUrlEvent) {
            CommonWebViewActivity.start(context, "", event.url())
        }
    }
}
