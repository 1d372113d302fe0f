/*
 * Runs the deal statistics screen for one stock and keeps its filters in params, an object taken
 * from the activity-scoped TickDealViewModel. initBaseView reads params, sets its period type from
 * the session argument, shows the price section and wires the filter views. onViewCreated then
 * loads the static days, and their observed list builds the date popup. Each filter choice is
 * written into params and followed by reloadStatics, which has the view model watch the statistics
 * again.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentDealStaticsBinding
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseBindModelFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.log.YXLog
import dealstatics.DealStaticsParams as ContactItem
import dealstatics.LoadingDialog

class DealStaticsFragment : BaseBindModelFragment<FragmentDealStaticsBinding, TickDealViewModel>() {

    /**
     * Assigned only in initBaseView, and the lazy popups read it, so they must not be built before
     * that call.
     */
    private lateinit var params: ContactItem

    /**
     * Built lazily on first click. Choosing index i stores it as the direction and publishes
     * LoadingDialog with the mapped direction list, the current filter type, and 1 when the
     * direction is 0 or 2 otherwise. For example, i=4 sends listOf(1, 2) with 2.
     */
    private val directionPopup by lazy {
        FilterPopup(requireContext(),ResUtils.getStringArrayFromTop(R.array.deal_directions).toList()){ i, s ->
            mViewBinding.tvDirection.setText(s)
            params.setDirection(i)
            // Directions handed to the exchange statistics for the selected option
            val directions: List<Int> = when(i){
                1-> listOf(2, 3)
                2-> listOf(1, 3)
                3-> listOf(3)
                4-> listOf(1, 2)
                else-> emptyList()
            }
            mViewModel.dealExchangeFlag.value = LoadingDialog(directions,params.getFilterType(),if(params.getDirection()==0) 1 else 2)
            reloadStatics()
        }
    }
    /**
     * US and HK offer four period types and other markets three, and timeType[i] turns an option
     * index into a period type, so option 1 gives type 0. The first option is selected first and
     * then replaced by the option matching the current period type, so type 2 on HK selects
     * list[3].
     */
    private val periodPopup by lazy {
        val list = when (mViewModel.stock.market) {
            "us" -> {
                ResUtils.getStringArrayFromTop(R.array.deal_period_us)
            }
            "hk" -> {
                ResUtils.getStringArrayFromTop(R.array.deal_period_hk)
            }
            else -> {
                ResUtils.getStringArrayFromTop(R.array.deal_period_hs)
            }
        }
        val showAllPeriod = (mViewModel.stock.market == "us" || mViewModel.stock.market == "hk" )
        // Period types in the order of the period options
        val timeType = if(showAllPeriod) arrayOf(3, 0, 1, 2) else arrayOf(3, 0, 1)
        FilterPopup(requireContext(), list.toList()) { i, s ->
            mViewBinding.tvPeriod.setText(s)
            params.setPeriodType(timeType[i])
            reloadStatics()
        }.apply {
            setSelectedType(list[0])
            timeType.indices.forEach { t ->
                if(timeType[t] == params.getPeriodType()){
                    setSelectedType(list[t])
                }
            }
        }
    }

    companion object {

        /**
         * Stores the session type under the key that initBaseView reads back.
         */
        fun newInstance(sessionType: Int) =
            DealStaticsFragment().apply {
                arguments = Bundle().apply {
                    putInt("key_session_type", sessionType)
                }
            }
    }

    private fun tagForSection(section: Int): String {
        return when (section) {
            1 -> "statics_exchange"
            else -> "statics_price"
        }
    }

    private fun createSectionFragment(section: Int): Fragment {
        return when (section) {
            1 -> DealStaticsExchangeFragment.create()
            else -> DealStaticsPriceFragment.create()
        }
    }

    /**
     * Hides every child fragment, then shows the fragment tagged for this section or adds it into
     * R.id.content on first use. Each section is therefore created once and keeps its state
     * between switches. The commit runs at once, even after state is saved.
     */
    private fun showSection(section: Int) {
        val fm = childFragmentManager
        val tx = fm.beginTransaction()
        fm.fragments.forEach { existing ->
            tx.hide(existing)
        }
        val tag = tagForSection(section)
        val existing = fm.findFragmentByTag(tag)
        if (existing != null) {
            tx.show(existing)
        } else {
            tx.add(R.id.content, createSectionFragment(section), tag)
        }
        tx.commitNowAllowingStateLoss()
    }

    private fun initFilterViews() {
        mViewBinding.tvDirection.setOnClickListener {
            directionPopup.showAsDropDown(it)
        }
        // Uses the same market arrays as periodPopup, so the label starts on the first period
        // option.
        val list = when (mViewModel.stock.market) {
            "us" -> {
                ResUtils.getStringArrayFromTop(R.array.deal_period_us)
            }
            "hk" -> {
                ResUtils.getStringArrayFromTop(R.array.deal_period_hk)
            }
            else -> {
                ResUtils.getStringArrayFromTop(R.array.deal_period_hs)
            }
        }
        mViewBinding.tvPeriod.setText(list[0])
        mViewBinding.tvPeriod.setOnClickListener {
            periodPopup.showAsDropDown(it)
        }
    }

    /**
     * The exchange data is requested only for US stocks, while the statistics are always reloaded.
     */
    private fun reloadStatics() {
        if (mViewModel.stock.isUSStock) {
            mViewModel.watchDealExchange()
        }
        mViewModel.watchDealStatics()
    }

    private fun onTimeSelected(time: Long, dateText: String){
        mViewBinding.tvDate.setText(dateText)
        params.setDate(time)
        reloadStatics()
    }
    override fun initViewModel(): TickDealViewModel {
        // Scoped to mActivity, so other fragments that obtain the view model this way share the
        // same instance and params.
        return ViewModelProvider(mActivity).get(TickDealViewModel::class.java)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        YXLog.d(TAG, "onViewCreated")
        mViewModel.loadStaticDays()
        // Null lists are ignored, and each non-null list builds a new date popup.
        mViewModel.staticDays.observe(viewLifecycleOwner) {
            index -> if (index != null) showTimePopup(index)
        }
    }

    /**
     * Each timestamp is reformatted from yyyyMMddHHmmssSSS to yyyy-MM-dd. Picking option i passes
     * index[i] on, so the second date sends index[1]. The first date is preselected and shown, and
     * the click listener keeps the popup alive.
     */
    private fun showTimePopup(index: List<Long>){
        val list = index.map {
            DateUtil.changeDateFormat(it.toLong().toString(),"yyyyMMddHHmmssSSS","yyyy-MM-dd")
        }
        FilterPopup(requireContext(),list){ i: Int, s: String ->
            onTimeSelected(index.get(i),s)
        }.apply {
            setSelectedType(list[0])
        }.also { popup ->
            mViewBinding.tvDate.setText(list[0])
            mViewBinding.tvDate.setOnClickListener {
                popup.showAsDropDown(it)
            }
        }
    }
    override fun initBaseView(v: View) {
        super.initBaseView(v)
        params = mViewModel.dealStaticsParams
        // Maps the session type argument to a period type
        arguments?.getInt("key_session_type")?.let {
            // Session 2 gives period type 1. A missing key reads as 0 and gives type 3, and
            // without arguments the period type is left unchanged.
            val type  = when(it){
                0 -> 3
                1 -> 0
                2 -> 1
                3 -> 2
                else -> 3
            }
            params.setPeriodType(type)
        }
        if(mViewModel.stock.isUSStock && SingleManager.getUserInfo().isAllUSQuoteAccess){
            mViewBinding.rgStaticsType.visibility = View.VISIBLE
        }else{
            mViewBinding.rgStaticsType.visibility = View.GONE
        }
        mViewBinding.rgStaticsType.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.radio_price) {
                showSection(0)
            } else {
                showSection(1)
            }
        }
        // The price section is shown first, whether or not the radio group is visible.
        showSection(0)
        initFilterViews()
    }
}
