/*
 * Abstract vertical base for holding lists: it inflates a sortable title row and an HVS recycler
 * view, and subclasses supply the adapter and react to sort changes. setSortEnable turns the sort
 * titles on or off, resets their state and registers this layout as the change listener only when
 * enabled. The sort fields and the two lists are kept for subclasses.
 */
package com.fentalor.stock.module.trade.hold.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.databinding.LayoutCommonHoldBinding
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer.TitleStateListener
import com.fentalor.stock.module.trade.api.response.HoldInfo
import com.fentalor.stock.utils.RecyclerStyler
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter
import com.fentalor.stock.views.hvscroll.HVSRecyclerView

abstract class CommonHoldRecordLayout @JvmOverloads
constructor
    (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), TitleStateListener {

    // Property initializers run before the init block, so viewBinding is ready when init
    // configures the recycler.
    protected val viewBinding =
        LayoutCommonHoldBinding.inflate(LayoutInflater.from(context), this)

    // Starts at -1 and 0, the same pair setSortEnable passes to reSetChildState.
    protected var sortType: Int = -1
    protected var currentSort: Int = 0
    protected var isHide = false

    val datas = ArrayList<HoldInfo>()
    protected val sortDatas = ArrayList<HoldInfo>()

    init {
        orientation = VERTICAL

        viewBinding.recyclerView.let {
            RecyclerStyler.applyStyle(it)
            it.layoutManager = LinearLayoutManager(context)
            // getHVSAdapter is called during base construction, before any subclass properties are
            // initialized, so an override must not read its own fields.
            it.adapter = getHVSAdapter()
        }

        viewBinding.titleLayout.titleContainer.apply {
            addExternalView(viewBinding.titleLayout.externalView)
            viewBinding.titleLayout.titleContainer.registerListener()
        }
    }


    abstract fun getHVSAdapter(): HVSRecyclerAdapter<Any>

    fun setSortEnable(enable: Boolean) {
        viewBinding.titleLayout.run {
            firstSortTitle.isEnabled = enable
            secondSortTitle.isEnabled = enable
            thirdSortTitle.isEnabled = enable
            fourthSortTitle.isEnabled = enable
            // this column is never sortable
            fifthSortTitle.isEnabled = false
            sixthSortTitle.isEnabled = enable
            seventhSortTitle.isEnabled = enable
            eighthSortTitle.isEnabled = enable
            // Any chosen sort is cleared whenever sorting is toggled.
            titleContainer.reSetChildState(-1, 0)
            // When disabled, null is passed instead of this, so onStateChanged is not registered
            // for title changes.
            titleContainer.setChangeListener(if (enable) this@CommonHoldRecordLayout else null)
        }
    }

    abstract override fun onStateChanged(oldState: Int, newState: Int)
}
