/*
 * Shows a screen of app functions: a draggable top grid of the items chosen for the home area,
 * section grids filled from one sorted function list by section code range, and a grid fed by a
 * system-config request. HoldFunctionModel supplies the data through live data and the sorted
 * list. The home adapter's contents are the shared state: every section grid checks them through
 * containsItem to decide whether each item shows an add icon or a remove icon. The title bar
 * switches all grids into and out of edit mode together. Leaving edit mode either saves the home
 * order or reloads it.
 */
package com.fentalor.stock.module.trade.hold

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fentalor.stock.R
import com.fentalor.stock.bean.ISortIconLabel
import com.fentalor.stock.databinding.ActivityMoreFunctionsBinding
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse.MoreFunction
import com.fentalor.stock.module.trade.hold.adapter.MoreFunctionAdapter
import com.fentalor.stock.module.trade.hold.model.HoldFunctionModel
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.setPaddingLeft
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.utils.SkinUtil
import menu.OperationItem
import router.AppRouter

class MoreActivity : BaseBindActivity<ActivityMoreFunctionsBinding>() {


    /**
     * Set in initBaseData from the KEY_MARKET extra. It stays null when the extra is missing.
     */
    private var market: String? = null

    /**
     * Lazy, so the market is read on first use. If that use came before initBaseData,
     * currentMarket() would be null and "hk" would be passed instead.
     */
    private val activityModel by lazy(LazyThreadSafetyMode.NONE) {
        HoldFunctionModel(this,  currentMarket() ?: "hk",
            intent.getBooleanExtra(EXTRA_FROM_MULTI_ASSET_PAGE, false))
    }
    /**
     * Computed once for the activity's lifetime. All section grids are split from this single
     * list, so refreshFunctions does not change them.
     */
    private val functionsList by lazy(LazyThreadSafetyMode.NONE) {
        activityModel.getSortedFunctions()
    }
    /**
     * The home grid adapter. It is built with show = true, so it is the only draggable adapter and
     * the only one whose title shows tvDesc in edit mode.
     */
    private val adapter by lazy {
        createAdapter(true)
    }




    override fun initBaseData() {
        super.initBaseData()
        market = intent.getStringExtra(KEY_MARKET)
    }


    override fun initBaseView() {
        super.initBaseView()
        mViewBinding.run {
            titleBar.run {
                setLeftViewOnClickListener { finish() }
                setTitle(ResUtils.getStringFromTop(R.string.all_functions))
                rightView.setText(R.string.edit)
                rightView.setOnClickListener {
                    // The right button toggles edit mode. Leaving edit mode this way passes cancel
                    // = false, so a changed order is saved.
                    setEditMode(!isEditMode(), false)
                }
                leftRightView.setPaddingLeft(resources.getDimensionPixelSize(R.dimen.common_margin))
                leftRightView.setTextColor(ContextCompat.getColor(context, R.color.textColorThird))
                // The left "cancel" button only appears in edit mode. It leaves edit mode with
                // cancel = true, which discards a changed order by reloading it.
                leftRightView.setOnClickListener {
                    setEditMode(false, true)
                }
            }
            // A zero remove duration makes a removed home item vanish at once instead of fading
            // out.
            rvHomeFunctions.itemAnimator?.removeDuration = 0
            rvHomeFunctions.layoutManager = FunLayoutManager(this@MoreActivity, 5)
            // setHasStableIds throws once the adapter has observers, so it must run before the
            // adapter is attached on the next line.
            adapter.setHasStableIds(true)
            rvHomeFunctions.adapter = adapter
            adapter.dragHelper.attachToRecyclerView(rvHomeFunctions)
            activityModel.getSectionLive().observe(this@MoreActivity) {
                val header = listOf<Any>(ResUtils.getStringFromTop(R.string.home_function))
                val data = mutableListOf<Any>()
                // The title row is added only when there are items, so an empty or null list
                // clears the grid completely instead of leaving a lone header.
                if (!it.isNullOrEmpty()) {
                    data.addAll(header)
                    data.addAll(it)
                }
                adapter.updateData(data)
            }


            // Every section grid uses four columns and a non-draggable adapter. The home grid uses
            // five.
            listOf<RecyclerView>(rvTrade, rvFund, rvStock, rvAccounts, rvEquity, rvOtherFunctions).forEach {
                it.layoutManager = FunLayoutManager(this@MoreActivity, 4)
                it.adapter = createAdapter(false)
            }
            // The functions are requested before the sections are filled. observeFunctions runs
            // last and starts the config request.
            reloadData()
            updateTradeSection()
            updateFundSection()
            updateStockSection()
            updateAccountsSection()
            updateEquitySection()
            observeFunctions()
        }
    }


    private fun observeFunctions() {
        activityModel.getHomeLiveData().observe(this) { configs ->
            if (configs.isNullOrEmpty()) {
                // A null or empty config list hides this grid. A non-empty list is shown as is,
                // with no title row.
                mViewBinding.rvOtherFunctions.visibility = View.GONE
            } else {
                mViewBinding.rvOtherFunctions.visibility = View.VISIBLE
                val adapter = mViewBinding.rvOtherFunctions.adapter as SlimAdapter
                adapter.updateData(configs)
            }
        }
        activityModel.requestSystemConfig(false)
    }

    fun currentMarket(): String? {
        return market
    }


    /**
     * edit says whether to enter edit mode. cancel only matters when leaving it. dirtiness is read
     * before any adapter state changes. Example: after a drag, pressing Cancel gives dirty = true
     * and cancel = true. The home adapter then gets setEditMode(false, false) and the data is
     * reloaded. Pressing Complete instead passes true and saves adapter.getData().
     */
    private fun setEditMode(edit: Boolean, cancel: Boolean) {
        activityModel.setLoading(edit)
        // Each section adapter switches mode too, so its add and remove icons appear or disappear
        // along with the home grid's.
        listOf<RecyclerView>(
            mViewBinding.rvTrade,
            mViewBinding.rvFund,
            mViewBinding.rvStock,
            mViewBinding.rvAccounts,
            mViewBinding.rvEquity,
            mViewBinding.rvOtherFunctions
        ).forEach {
            (it.adapter as MoreFunctionAdapter).setEditMode(edit)
        }
        val titleBar = mViewBinding.titleBar
        val dataAdapterChanged = adapter.isDirty()
        if (edit) {
            titleBar.rightView.setText(R.string.complete)
            titleBar.leftView.visibility = View.GONE
            titleBar.leftRightView.visibility = View.VISIBLE
            titleBar.leftRightView.setText(R.string.cancel)
            adapter.setEditMode(true, true)
        } else {
            titleBar.rightView.setText(R.string.edit)
            titleBar.leftView.visibility = View.VISIBLE
            titleBar.leftRightView.visibility = View.GONE
            // With no change there is nothing to save or restore, so cancel makes no difference
            // here.
            if (!dataAdapterChanged) {
                adapter.setEditMode(false, true)
            } else {
                adapter.setEditMode(false, !cancel)
                if (cancel) {
                    reloadData()
                } else {
                    activityModel.saveSortOrder(adapter.getData())
                }
            }
        }
    }

    private fun reloadData() {
        activityModel.refreshFunctions(false)

    }



    private fun isEditMode(): Boolean {
        return adapter.isEditMode()
    }


    /**
     * 添加选项
     */
    private fun addItem(item: ISortIconLabel) {
        // itemCount includes the title row, so 10 means the title plus 9 functions. That matches
        // the "up to 9" message.
        if (adapter.itemCount >= 10) {
            Tip.showErrorToast(getString(R.string.up_to_9_can_be_added))
            return
        }
        adapter.addItem(item)
        listOf<RecyclerView>(
            mViewBinding.rvTrade,
            mViewBinding.rvFund,
            mViewBinding.rvStock,
            mViewBinding.rvAccounts,
            mViewBinding.rvEquity,
            mViewBinding.rvOtherFunctions
        ).forEach {
            // The other grids are rebound in full, because an item's add or remove icon depends on
            // the home grid's contents, which just changed.
            val adapter = it.adapter as? MoreFunctionAdapter ?: return
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }

    }

    private fun removeItem(item: ISortIconLabel) {
        // 2 rows means the title plus one function. Removing that last one is refused.
        if (adapter.itemCount <= 2) {
            Tip.showErrorToast(getString(R.string.at_least_to_add_1))
            return
        }
        adapter.removeItem(item)
        listOf<RecyclerView>(
            mViewBinding.rvTrade,
            mViewBinding.rvFund,
            mViewBinding.rvStock,
            mViewBinding.rvAccounts,
            mViewBinding.rvEquity,
            mViewBinding.rvOtherFunctions
        ).forEach {
            val adapter = it.adapter as? MoreFunctionAdapter ?: return
            adapter.notifyItemRangeChanged(0, adapter.itemCount)

        }
    }

    /**
     * Matching uses getItemId, not object identity, so a MoreFunction and its copy in the home
     * grid count as the same item. The String title row is skipped.
     */
    private fun containsItem(item: ISortIconLabel): Boolean {
        val list = adapter.getData()
        list.forEach {
            if (it is ISortIconLabel) {
                if (it.getItemId() == item.getItemId()) {
                    return true
                }
            }
        }
        return false
    }



    /**
     * show 为 true 时（首页功能区）编辑模式下所有项都显示编辑图标；
     * 其他分区只对尚未添加的项显示。
     */
    private fun createAdapter(show: Boolean): MoreFunctionAdapter {
        val adapter = SlimAdapter.create(MoreFunctionAdapter::class.java)
            .setDragEnabled(show)
            .register(R.layout.item_more_title, String::class.java) { data, injector ->
                bindTitleItem(show, data, injector)
            }
            .register(R.layout.item_operation, OperationItem::class.java) { data, injector ->
                bindOperationItem(show, data, injector)
            }
            .register(R.layout.item_operation, MoreFunction::class.java) { data, injector ->
                bindFunctionItem(show, data, injector)
            }
        return adapter as MoreFunctionAdapter
    }

    private fun bindTitleItem(show: Boolean, data: String, injector: IViewInjector) {
        // The description under the title shows only on the home grid and only in edit mode.
        val isEdit = show && isEditMode()
        injector.text(R.id.tv_title, data)
            .findViewById<TextView>(R.id.tvDesc).visibility =
                 if (isEdit) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
    }

    private fun bindOperationItem(
        show: Boolean,
        data: OperationItem,
        injector: IViewInjector
    ) {
        val imageView = injector.findViewById<android.widget.ImageView>(R.id.iv_img)
        val textView = injector.findViewById<TextView>(R.id.tv_desc)
        imageView.setImageResource(data.getIconRes())
        textView.text = data.getName()
        // The listener is cleared when there is none, so a recycled row does not keep the previous
        // item's click handler.
        if (data.getClickListener() != null) {
            injector.itemView().setOnClickListener(data.getClickListener())
        } else {
            injector.itemView().setOnClickListener(null)
        }
        val editImage = injector.findViewById<android.widget.ImageView>(R.id.ivEdit)
        bindEditIcon(editImage, data, show)
    }

    private fun bindFunctionItem(
        show: Boolean,
        data: MoreFunction,
        injector: IViewInjector
    ) {
        val imageView = injector.findViewById<android.widget.ImageView>(R.id.iv_img)
        val textView = injector.findViewById<TextView>(R.id.tv_desc)
        // Skin mode 1 prefers getLogoDarkMode and falls back to getLogo when that is null or
        // empty. Every other mode uses getLogo.
        when (SkinUtil.getSkinMode()) {
            1 -> {
                if (data.getLogoDarkMode().isNullOrEmpty()) {
                    Glide.with(imageView).load(data.getLogo()).into(imageView)
                } else {
                    Glide.with(imageView).load(data.getLogoDarkMode()).into(imageView)
                }
            }
            else -> {
                Glide.with(imageView).load(data.getLogo()).into(imageView)
            }
        }

        textView.text = data.getName()
        injector.itemView().setOnClickListener {
           onFunctionClick(data, it)
        }
        val editImage = injector.findViewById<android.widget.ImageView>(R.id.ivEdit)
        bindEditIcon(editImage, data, show)
    }

    /**
     * allowRemove is the adapter's show flag. In edit mode, home items always show their icon,
     * while section items show one only when they are not yet in the home grid. Outside edit mode
     * the icon is always hidden.
     */
    private fun bindEditIcon(image: ImageView, data: ISortIconLabel, allowRemove: Boolean) {
        val isAdd = containsItem(data)
        image.visibility = if (isEditMode() && (allowRemove || !isAdd)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The icon is chosen from membership at bind time. The click handler checks containsItem
        // again, so it acts on the current state rather than the state when the row was bound.
        image.setImageResource(if (isAdd) R.drawable.icon_remove else R.drawable.icon_add)
        image.setOnClickListener {
            if (containsItem(data)) {
                removeItem(data)
            } else {
                addItem(data)
            }
        }
    }

    /**
     * Clicks do nothing in edit mode. Otherwise the link goes to the browser if isJumpBrowser is
     * set, then to the native router if isJumpNative is set, and to the in-app web page in all
     * remaining cases.
     */
    private fun onFunctionClick(data: MoreFunction, v: View) {
        if (isEditMode()) {
            return
        }
        if (data.isJumpBrowser) {
            activityModel.openUrlIntent(this, data.getLink())
            return
        }
        if (data.isJumpNative) {
            AppRouter.navigate(this, data.getLink())
            return
        }
        activityModel.openWebUrl(this, data.getLink())
    }

    private fun updateTradeSection() {
        val data = mutableListOf<Any>()
        val title = ResUtils.getStringFromTop(R.string.trade)
        data.add(title)
        // Codes 100..199 go to trade, 200..299 to fund, 300..399 to stock, 400..499 to accounts
        // and 500..599 to equity. Codes outside these ranges appear in none of these grids.
        functionsList.filter { it.getSectionCode() in 100..199 }
            .forEach { data.add(it) }
        val adapter = mViewBinding.rvTrade.adapter as SlimAdapter
        // The trade grid is always filled, even when it holds only its title. The other sections
        // hide themselves in that case.
        adapter.updateData(data)
    }

    private fun updateFundSection() {
        val data = mutableListOf<Any>()
        val title = ResUtils.getStringFromTop(R.string.fund)
        data.add(title)
        functionsList.filter { it.getSectionCode() in 200..299 }
            .forEach { data.add(it) }
        // A size of 1 means only the title was added. For example, with no codes in 200..299 the
        // fund grid is set to GONE.
        if (data.size > 1) {
            mViewBinding.rvFund.visibility = View.VISIBLE
            val adapter = mViewBinding.rvFund.adapter as SlimAdapter
            adapter.updateData(data)
        } else {
            mViewBinding.rvFund.visibility = View.GONE
        }
    }


    private fun updateStockSection() {
        val data = mutableListOf<Any>()
        val stock = ResUtils.getStringFromTop(R.string.stock)
        data.add(stock)
        functionsList.filter { it.getSectionCode() in 300..399 }
            .forEach { data.add(it) }
        if (data.size > 1) {
            mViewBinding.rvStock.visibility = View.VISIBLE
            val adapter = mViewBinding.rvStock.adapter as SlimAdapter
            adapter.updateData(data)
        } else {
            mViewBinding.rvStock.visibility = View.GONE
        }
    }

    private fun updateEquitySection() {
        val data = mutableListOf<Any>()
        // This title comes from getString, while the other section titles use
        // ResUtils.getStringFromTop.
        data.add(getString(R.string.equity))
        functionsList.filter { it.getSectionCode() in 500..599 }
            .forEach { data.add(it) }
        if (data.size > 1) {
            mViewBinding.rvEquity.visibility = View.VISIBLE
            val adapter = mViewBinding.rvEquity.adapter as SlimAdapter
            adapter.updateData(data)
        } else {
            mViewBinding.rvEquity.visibility = View.GONE
        }
    }


    private fun updateAccountsSection() {
        val data = mutableListOf<Any>()
        val account = ResUtils.getStringFromTop(R.string.accounts)
        data.add(account)
        functionsList.filter { it.getSectionCode() in 400..499 }
            .forEach { data.add(it) }
        if (data.size > 1) {
            mViewBinding.rvAccounts.visibility = View.VISIBLE
            val adapter = mViewBinding.rvAccounts.adapter as SlimAdapter
            adapter.updateData(data)
        } else {
            mViewBinding.rvAccounts.visibility = View.GONE
        }
    }



    override fun onBackPressed() {
        // In edit mode, Back acts like the cancel button: it leaves edit mode with cancel = true
        // instead of closing the screen.
        if (isEditMode()) {
            setEditMode(false, true)
            return
        }
        super.onBackPressed()
    }

    companion object {
        private const val KEY_MARKET = "key_market"
        private const val EXTRA_FROM_MULTI_ASSET_PAGE = "FROM_MULTI_ASSET_PAGE"

        /**
         * The market is passed in KEY_MARKET and read back in initBaseData. The flag is read when
         * activityModel is first created.
         */
        fun launch(context: Context, market: String, fromMultiAssetPage: Boolean) {
            val intent = Intent(context, MoreActivity::class.java)
            intent.putExtra(KEY_MARKET, market)
            intent.putExtra(EXTRA_FROM_MULTI_ASSET_PAGE, fromMultiAssetPage)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        // Cancels the config request started in observeFunctions, before the base class tears
        // down.
        activityModel.cancelConfigRequest()
        super.onDestroy()
    }

    /**
     * Grid whose first row is the section title. Example: with 4 spans, position 0 takes 4 spans
     * and every later position takes 1, so the functions fill rows of four beneath it.
     */
    class FunLayoutManager(context: Context?, spanCount: Int) :
        GridLayoutManager(context, spanCount) {
        init {
            // the section title at position 0 spans the whole row
            spanSizeLookup = object : SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position > 0) 1 else spanCount
                }
            }
        }
    }
}
