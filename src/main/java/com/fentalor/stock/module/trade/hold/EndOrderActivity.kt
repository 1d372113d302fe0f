/*
 * Shows a paged list of settlement statements filtered by account type, settlement period and date
 * range, and opens a chosen statement as a PDF. Picker and date-popup callbacks update the filter
 * fields and call refreshPage, which sets the page and asks EndOrderModel for records. The
 * observer on the model's resultLiveData marks month headers and fills the shared records list,
 * which both the adapter and the month-title decoration read. Tapping a row opens a cached PDF
 * from the settle folder, or first downloads it over FTP through TradeLoader or from COS with an
 * MD5 check against the ETag.
 */
package com.fentalor.stock.module.trade.hold

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.base.PdfActivity
import com.fentalor.stock.databinding.ActivityEndOrderBinding
import com.fentalor.stock.module.config.api.ConfigLoader
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.EndOrderRecordResp
import com.fentalor.stock.module.trade.api.response.SystemConfigResponse
import com.fentalor.stock.module.trade.hold.model.EndOrderModel
import com.fentalor.stock.module.trade.views.DateFilterPopup
import com.fentalor.stock.module.trade.views.TickTitleDecoration
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.TradeUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.dialog.YXDialog
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLDownloadTask
import com.tencent.cos.xml.utils.DigestUtils
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.Global
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.FileUtils
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.cos.CosManager
import com.yx.basic.utils.log.YXLog
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.schedulers.Schedulers
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * The activity is its own click listener and refresh/load-more listener. initPickers reads
 * accountItems and settleItems, so initBaseData must fill them before initBaseView builds the
 * pickers.
 */
class EndOrderActivity : BaseBindActivity<ActivityEndOrderBinding>(), View.OnClickListener,
    OnRefreshLoadMoreListener {

    companion object {
        /**
         * This folder under the app directory holds the downloaded statement PDFs. The cache
         * lookup in openRecord, both downloads and the MD5 check all resolve files inside it.
         */
        private val settleDirPath = Global.APP_DIR + "settle/"

        fun start(context: Context) {
            context.startActivity(Intent(context, EndOrderActivity::class.java))
        }

    }

    /**
     * Selected account type, 1 to 4, matching the types in accountItems. It is sent with every
     * request, and bindRecordItem reads it to draw every row's icon and account name.
     */
    private var accountType = 1


    /**
     * 结算期限
     * 0：全部  1：日结  2：月结
     */
    private var deadlineType = 0

    /**
     * 查询日期类型，9 为自定义
     * */
    private var dateType = 1

    /**
     * This File is the same folder as settleDirPath. verifyFileMd5 resolves names against it, and
     * downloadDir is taken from its absolute path.
     */
    private val settleDir = File(settleDirPath)


    private var accountItems = ArrayList<AccountOptionPicker.OptionItem>()

    private var settleItems = ArrayList<AccountOptionPicker.OptionItem>()

    /**
     * Target directory handed to the COS download; it is the folder that openRecord checks for
     * cached files.
     */
    private val downloadDir by lazy { settleDir.absolutePath }


    /**
     * Created lazily through ViewModelProvider, so it is scoped to this activity. initRecyclerView
     * observes its resultLiveData, and requestRecords calls endOrder on it.
     */
    val endOrderModel by lazy {
        ViewModelProvider(this).get(
            EndOrderModel::class.java
        )
    }
    /**
     * pageSize stays fixed at 15. page is 1-based: refreshPage resets it to 1 or adds 1, and
     * appendRecords replaces the list only when page is 1.
     */
    private val pageSize = 15
    private var page = 1


    /**
     * Today's date as yyyyMMdd, set in initAccountItems and passed to the date popup as its range
     * text.
     */
    private var today: String? = null

    /**
     * Last custom range picked in the popup, used to restore its selection. Picking a preset
     * period does not clear these values, unlike startTime and endTime.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null

    /**
     * Epoch milliseconds of a custom range start. It is reset to 0 whenever a preset period is
     * chosen, and it is sent as is to the request.
     */
    private var startTime = 0L

    private var endTime = 0L

    /**
     * The TickTitleDecoration keeps this same list instance. The list is therefore changed in
     * place with clear and addAll, so the headers and rows stay in step.
     */
    private var records: MutableList<EndOrderRecordResp.EndOrderRecordItem> = ArrayList()
    private var adapter: SlimAdapter? = null


    /**
     * These are the default bucket and region. extractBucket and extractRegion return them when a
     * record's cosUrl is empty or does not match.
     */
    private val bucket by lazy {
        CosManager.getConfigBucket()
    }
    private val region by lazy {
        CosManager.getDefaultRegion()
    }


    override fun initBaseData() {
        super.initBaseData()
        initAccountItems()
        initSettleItems()

    }

    /**
     * Builds the views, pickers and list, then sends the first request with page 1 and the initial
     * filters: account 1, deadline 0 and date type 1.
     */
    override fun initBaseView() {
        super.initBaseView()
        initViews()
        initPickers()
        initRecyclerView()
        requestRecords()
    }


    /**
     * 初始化界面
     * */
    private fun initViews() {

        // The settings icon that opens EndOrderPasswordActivity is added only when the
        // ORDER_STATEMENT_LANGUAGE feature is not supported.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_STATEMENT_LANGUAGE)) {
            mViewBinding.titleBar.setRightLeftImg(R.drawable.icon_end_order_settings)
            mViewBinding.titleBar.rightLeftView.setOnClickListener {
                openPasswordSettings(it)
            }
        }
        mViewBinding.tvSettleAccount.setOnClickListener(this)
        mViewBinding.tvSettleDeadline.setOnClickListener(this)
        mViewBinding.tvSettleDate.setOnClickListener(this)
        mViewBinding.tvLookOrder.setOnClickListener(this)
        mViewBinding.tvLookOrder.visibility = View.INVISIBLE


        // Fetches a system config, bound to the lifecycle. The filter drops responses that are not
        // successful, and the empty error handler means a failed fetch leaves the message row
        // untouched.
        ConfigLoader().requestSystemConfig("statement-code")
            .compose(bindToLifecycle())
            .filter(Predicate { t: BaseResponse<SystemConfigResponse> -> t.isSuccess() })
            .subscribe({
                val tips = it.data.pwdRuleTips
                // Null or empty tip text skips this block, so the message row is shown and wired
                // to the tip dialog only when there is text to display.
                if ((tips?.length ?: 0) > 0) {
                    mViewBinding.layoutMessage.visibility = View.VISIBLE
                    mViewBinding.layoutMessage.setOnClickListener {
                        Tip.showCustomDialog(
                            this,
                            "",
                            "${getString(R.string.warm_prompt2)}\n${tips}",
                            ResUtils.getStringFromTop(R.string.confirm),
                            null,
                            "",
                            null,
                            Gravity.NO_GRAVITY,
                            true,
                            Gravity.START
                        )
                    }
                }

            }, {})
    }


    private var accountPicker: AccountOptionPicker? = null
    private var deadlinePicker: AccountOptionPicker? = null
    private var dateFilterPopup: DateFilterPopup? = null


    private fun initAccountItems(){
        // Formatted with the device's default locale and time zone.
        today = SimpleDateFormat("yyyyMMdd").format(Date())

        // Only the first entry is passed true, which matches the initial accountType of 1.
        accountItems.add(
            AccountOptionPicker.OptionItem(
                ResUtils.getStringFromTop(R.string.financial_account_text),
                1, true
            )
        )

        accountItems.add(
            AccountOptionPicker.OptionItem(
                ResUtils.getStringFromTop(R.string.intraday_financial_account_text),
                2, false
            )
        )

        accountItems.add(
            AccountOptionPicker.OptionItem(
                ResUtils.getStringFromTop(R.string.option_account_text),
                3, false
            )
        )
        accountItems.add(
            AccountOptionPicker.OptionItem(
                ResUtils.getStringFromTop(R.string.fully_authorize_account_text),
                4, false
            )
        )

    }
    private fun initSettleItems(){
        // Types 0, 1 and 2 match the deadlineType values: all, daily and monthly. Only the "all"
        // entry, type 0, is passed true.
        settleItems.add(
            AccountOptionPicker.OptionItem(
                ResUtils.getStringFromTop(R.string.all_settlement_text), 0, true
            )
        )
        settleItems.add(
            AccountOptionPicker.OptionItem(
                ResUtils.getStringFromTop(R.string.daily_settlement_text), 1, false
            )
        )
        settleItems.add(
            AccountOptionPicker.OptionItem(
                ResUtils.getStringFromTop(R.string.month_settlement_text), 2, false
            )
        )
    }

    private fun initPickers() {
        // Picking an account updates the label and accountType, then reloads from page 1. isLeft
        // is false here, so type 1 is drawn in the plain style.
        accountPicker = AccountOptionPicker(
            this,
            accountItems
        ) { data ->
            // 点击切换账户
            mViewBinding.tvSettleAccount.text = data.name
            accountType = data.type

            setFilterTextStyle(mViewBinding.tvSettleAccount, data.type, false)

            refreshPage(true)
        }
        // Deadline picker. Its highlight rule uses isLeft true, so only type 0, "all", is drawn in
        // the plain style.
        deadlinePicker = AccountOptionPicker(
            this,
            settleItems
        ) { data ->
            mViewBinding.tvSettleDeadline.text = data.name
            deadlineType = data.type

            setFilterTextStyle(mViewBinding.tvSettleDeadline, data.type, true)

            // 月结不支持自定义日期，切回默认日期
            if (deadlineType == 2 && dateType == 9) {
                dateType = 1
                mViewBinding.tvSettleDate.text = TradeUtils.getPeriodName(dateType)
                setFilterTextStyle(mViewBinding.tvSettleDate, dateType, false)

                startTime = 0
                endTime = 0
            }

            refreshPage(true)
        }
    }

    private fun initRecyclerView() {
        // Reload from the error or status view shows the loading view and requests page 1 again.
        mViewBinding.statusLayout.setOnReloadListener {
            mViewBinding.statusLayout.showLoadingView()
            refreshPage(true)
        }
        mViewBinding.refreshLayout.setOnRefreshLoadMoreListener(this)
        mViewBinding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Draws a month title over the rows whose isTitleBar flag is set. It reads the shared
        // records list and formats statementDate with the year-month format string.
        mViewBinding.recyclerView.addItemDecoration(
            object : TickTitleDecoration<EndOrderRecordResp.EndOrderRecordItem>(
                this@EndOrderActivity,
                records,
                14f
            ) {
                override fun getTitle(entity: EndOrderRecordResp.EndOrderRecordItem?): String {
                    return DateUtil.changeDateFormat(
                        entity?.statementDate,
                        "yyyy-MM-dd",
                        ResUtils.getStringFromTop(R.string.date_format_ym)
                    )
                }

                override fun isTitleBar(entity: EndOrderRecordResp.EndOrderRecordItem?): Boolean {
                    return entity?.isTitleBar ?: false
                }
            }
        )

        adapter = SlimAdapter.create()
            .register(
                R.layout.end_order_item,
                EndOrderRecordResp.EndOrderRecordItem::class.java
            ) { data, injector ->
                bindRecordItem(data, injector)
            }
            .attachTo(mViewBinding.recyclerView)

        // A null response counts as a failure: it shows the error view and stops load-more. Any
        // non-null response re-enables load-more and goes to appendRecords, which decides between
        // an empty, replaced or appended list.
        endOrderModel.resultLiveData.observe(
            this
        ) { response ->
            if (null != response) {
                mViewBinding.statusLayout.showSuccessView()
                mViewBinding.refreshLayout.setEnableLoadMore(true)
                appendRecords(response)
            } else {
                mViewBinding.statusLayout.showErrorView()
                mViewBinding.refreshLayout.setEnableLoadMore(false)
            }
        }
    }

    /**
     * Binds one statement row. The header block is shown only for items that appendRecords marked
     * as the first of their month.
     */
    private fun bindRecordItem(data: EndOrderRecordResp.EndOrderRecordItem, injector: IViewInjector) {
        val accountView = injector.findViewById<TextView>(R.id.tv_account)
        val settleTypeView = injector.findViewById<TextView>(R.id.tv_settle_type)
        val settleTimeView = injector.findViewById<TextView>(R.id.tv_settle_time)
        val topTitle = injector.findViewById<ViewGroup>(R.id.item_top_title)
        val typeIcon = injector.findViewById<ImageView>(R.id.iv_type)
        val content = injector.findViewById<View>(R.id.layout_content)

        // The icon and account name come from the activity's current accountType, not from the
        // item. Every row rebound after a filter change therefore shows the newly selected
        // account.
        typeIcon.setImageResource(TradeUtils.getEndOrderIcon(accountType))
        accountView.text = TradeUtils.getAccountTypeName(accountType)
        topTitle.visibility = if (data.isTitleBar) View.VISIBLE else View.GONE

        if (topTitle.visibility == View.VISIBLE) {
            injector.text(
                R.id.title_date,
                DateUtil.changeDateFormat(
                    data.statementDate, "yyyy-MM-dd HH:mm:ss", ResUtils.getStringFromTop(R.string.date_format_ym)
                )
            )
        }
        // statementType 1 is labelled daily, and any other value, including unknown ones, is
        // labelled monthly.
        when (data.statementType) {
            1 -> settleTypeView.text = ResUtils.getStringFromTop(R.string.daily_settlement_text)

            else -> settleTypeView.text = ResUtils.getStringFromTop(R.string.month_settlement_text)
        }

        // Daily statements show the full day, and other statements show only year and month. The
        // input is parsed with the pattern yyyy-MM-dd.
        settleTimeView.text = DateUtil.changeDateFormat(
            data.statementDate,
            "yyyy-MM-dd",
            if (data.statementType == 1) "yyyy-MM-dd" else "yyyy-MM"
        )


        content.setOnClickListener {
            openRecord(data)
        }
    }

    /**
     * Sets each item's isTitleBar by comparing its year-month with the item before it. For
     * example, page 1 items in months A, A, B get true, false, true. If page 2 then starts with
     * another B item, that item gets false because it is compared with the last record already
     * shown.
     */
    private fun appendRecords(response: EndOrderRecordResp) {
        val list = response.getList()
        if (page == 1) {
            // A new first page clears any earlier "no more data" state, so load-more works again
            // after a refresh.
            mViewBinding.refreshLayout.setNoMoreData(false)
            // An empty first page shows the empty view and disables load-more. The records shown
            // before are kept in the list.
            if (null == list || list.isEmpty()) {
                mViewBinding.statusLayout.showEmptyView()
                mViewBinding.refreshLayout.setEnableLoadMore(false)
            } else {

                // The list is cleared in place rather than replaced, so the decoration keeps
                // reading the same instance.
                records.clear()
                list.forEachIndexed { index, item ->
                    if (index == 0) {
                        item.isTitleBar = true
                    } else {
                        item.isTitleBar = DateUtil.changeDateFormat(
                            item.statementDate,
                            "yyyy-MM-dd HH:mm:ss",
                            "yyyyMM"
                        ) != DateUtil.changeDateFormat(
                            list[index - 1].statementDate,
                            "yyyy-MM-dd HH:mm:ss",
                            "yyyyMM"
                        )
                    }
                }

                records.addAll(list)
                adapter?.updateData(records)

            }
        } else {
            // An empty later page ends paging. page has already been incremented by refreshPage,
            // so the next load-more asks for the page after it.
            if (null == list || list.isEmpty()) {
                mViewBinding.refreshLayout.finishLoadMoreWithNoMoreData()
            } else {


                // records.size minus 1 is the index of the last row already shown. The first new
                // item is compared with that row.
                val lastListPos = records.size

                list.forEachIndexed { index, item ->
                    if (index == 0) {
                        item.isTitleBar =
                            DateUtil.changeDateFormat(
                                records[lastListPos - 1].statementDate,
                                "yyyy-MM-dd HH:mm:ss",
                                "yyyyMM"
                            ) != DateUtil.changeDateFormat(
                                list[index].statementDate,
                                "yyyy-MM-dd HH:mm:ss",
                                "yyyyMM"
                            )
                    } else {
                        item.isTitleBar =
                            DateUtil.changeDateFormat(
                                list[index].statementDate,
                                "yyyy-MM-dd HH:mm:ss",
                                "yyyyMM"
                            ) != DateUtil.changeDateFormat(
                                list[index - 1].statementDate,
                                "yyyy-MM-dd HH:mm:ss",
                                "yyyyMM"
                            )
                    }
                }
                records.addAll(list)
                adapter?.updateData(records)
            }
        }
    }

    /**
     * The refresh animation is finished at once, before the request returns. The list updates
     * later through the resultLiveData observer.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mViewBinding.refreshLayout.finishRefresh()
        refreshPage(true)
    }

    /**
     * The load-more spinner is finished immediately, and the next page is requested with
     * refreshPage(false).
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mViewBinding.refreshLayout.finishLoadMore()
        refreshPage(false)
    }

    /**
     * Opens the filter dropdowns 1dp below their labels, or shows the lock dialog for
     * tv_look_order. initViews makes that view INVISIBLE.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_settle_account -> {
                accountPicker?.showAsDropDown(
                    mViewBinding.tvSettleAccount, 0, UIUtil.dip2px(1f)
                )
            }

            R.id.tv_settle_deadline -> {
                deadlinePicker?.showAsDropDown(
                    mViewBinding.tvSettleDeadline, 0, UIUtil.dip2px(1f)
                )
            }

            R.id.tv_settle_date -> {
                showDateFilter()
            }

            R.id.tv_look_order -> {
                showLockDialog()
            }
        }
    }


    /**
     * The popup is rebuilt on every tap. It lists preset periods from end_order_date_filter plus a
     * custom option that limits a range to 180 days, and the confirm callback routes to
     * onDateSelected.
     */
    private fun showDateFilter() {
        dateFilterPopup =
            DateFilterPopup.Builder(this)
                .setBackground(R.color.colorForeground)
                .setTitle(
                    ResUtils.getStringFromTop(R.string.time_select_text),
                    16f, R.color.dark_default_text_color, true
                )
                .setItems(
                    3, listOf(*resources.getStringArray(R.array.end_order_date_filter))
                )
                .setItemStyle(R.color.selector_color_text_focus_state, 14f, R.drawable.selector_order_select_tv)
                .setDiy(getString(R.string.diy), 16f, R.color.dark_default_text_color, true)
                .setTip(getString(R.string.end_order_date_filter_tips), 12f, R.color.textColorSecond)
                .setTextStyle(14f, R.color.selector_color_text_focus_state, R.drawable.selector_order_select_tv)
                .setDefaultLabel(ResUtils.getStringFromTop(R.string.date))
                .setMaxRange(180, TimeUnit.DAYS)
                .setPickerStyle(16f, R.color.selector_textcolor_date_dark, 1, ResUtils.getColorFromTop(R.color.dividerColor))
                .setCancelButton(
                    getString(R.string.cancel), 16f, R.color.textColorSecond, R.drawable.shape_btn_negative
                )
                .setConfirmButton(
                    getString(R.string.confirm), 16f, R.color.white, R.drawable.shape_btn_positive
                ) { type, label, start, end ->
                    onDateSelected(type, label, start, end)
                }
                .build()

        dateFilterPopup?.setDateRangeText(null, today, false)

        // Restores the current dateType and the last custom dates before the popup is shown.
        dateFilterPopup?.applySelection(dateType, startDate, endDate)
            ?.showAsDropDown(mViewBinding.tvSettleDate, 0, UIUtil.dip2px(1f))
    }


    /**
     * A non-null label means a preset was picked. Picking the preset already active does nothing
     * and sends no request. A null label means a custom range: dateType becomes 9, and a null
     * start or end keeps the previous time in milliseconds.
     */
    private fun onDateSelected(type: Int, label: String?, start: Date?, end: Date?) {
        if (label != null) {
            // 预设选项：直接切换 dateType，清除自定义日期
            if (dateType != type) {
                mViewBinding.tvSettleDate.text =  TradeUtils.getPeriodName(type)
                dateType = type
                startTime = 0
                endTime = 0
                refreshPage(true)
            }
        } else {
            // DIY 自定义日期
            dateType = 9
            mViewBinding.tvSettleDate.text =  ResUtils.getStringFromTop(R.string.diy)

            if (start != null) startTime = start.time
            if (end != null) endTime = end.time

            startDate = start
            endDate = end

            refreshPage(true)
        }
        // This runs for both branches. Any date type other than 1, custom 9 included, is drawn
        // highlighted.
        setFilterTextStyle(mViewBinding.tvSettleDate, dateType, false)
    }

    /**
     * 点击查看对账单
     * */
    private fun showLockDialog() {
        val dialog = YXDialog.Builder(this)
            .setLayout(R.layout.dialog_end_order_lock)
            .setCancelable(false)
            .build()

        dialog.getView<TextView>(R.id.tv_ok).setOnClickListener { dismissDialog(dialog, it) }

        // Width is set to 285dp converted to pixels before show is called.
        dialog.window!!.attributes.width = UIUtil.dip2px(285f)

        dialog.show()

    }


    private fun dismissDialog(dialog: YXDialog, it: View) {
        dialog.dismiss()
    }

    private fun openPasswordSettings(v: View) {
        EndOrderPasswordActivity.start(this)
    }

    /**
     * A pathType "1" record with an empty cosUrl returns without any feedback. The cache file name
     * joins the user's uuid and the record id. A file already on disk opens directly, and only a
     * missing file starts a download: FTP for pathType "2", COS otherwise.
     */
    private fun openRecord(data: EndOrderRecordResp.EndOrderRecordItem) {
        val noAccountId = data.pathType == "1" && TextUtils.isEmpty(data.cosUrl)
        if (noAccountId) {
            return
        }

        val name = "${SingleManager.getUserInfo().uuid}-${data.id}.pdf"
        val settleFile = File(downloadDir, name)
        if (settleFile.exists()) {
            PdfActivity.start(this, "", settleFile.absolutePath)
            return
        }

        when (data.pathType) {
            "1" -> downloadFromCos(settleFile, data)
            "2" -> downloadFromFtp(settleFile, data)
            else -> downloadFromCos(settleFile, data)
        }

    }

    /**
     * The body is written on the io scheduler to a "_temp" file first and only then renamed to the
     * target name. An interrupted write therefore never leaves a partial PDF under the cached
     * name, which openRecord would open without checking.
     */
    private fun downloadFromFtp(
        settleFile: File,
        data: EndOrderRecordResp.EndOrderRecordItem
    ) {
        Tip.showDefaultLoading(this)

        TradeLoader.get().downloadEndOrderByFtp(data.id)
            .compose(bindToLifecycle())
            .observeOn(Schedulers.io())
            .subscribe(Consumer<ResponseBody> { responseBody ->
                // 先写入临时文件，完成后再替换目标文件
                val tempFile = File(settleFile.parent, settleFile.name + "_temp")
                FileUtils.generateFileByDeleteOldFile(tempFile)
                tempFile.sink().buffer().use { sink ->
                    responseBody.source().use { source ->
                        sink.writeAll(source)
                    }
                }
                FileUtils.generateFileByDeleteOldFile(settleFile)
                tempFile.renameTo(settleFile)
                // UI work returns to the main thread: the loading dialog is closed and the PDF
                // viewer opens.
                runOnUiThread {
                    Tip.dismissLoading()
                    PdfActivity.start(this, "", settleFile.absolutePath)
                }
            }, Consumer {
                // On any error the loading dialog is closed and a toast is shown. A target file,
                // if present, is deleted so that a later tap tries the download again.
                runOnUiThread {
                    Tip.dismissLoading()
                    Tip.showToastText(ResUtils.getStringFromTop(R.string.download_file_error_tip))
                    if (settleFile.exists()) {
                        settleFile.delete()
                    }
                }
            })

    }

    /**
     * Bucket and region are read from the record's URL, with the defaults used as fallback. The
     * COS listener callbacks post their dialog and navigation work to the UI thread.
     */
    private fun downloadFromCos(settleFile: File, data: EndOrderRecordResp.EndOrderRecordItem) {

        val cosUrl = data.cosUrl

        val bucket = extractBucket(cosUrl)
        val region = extractRegion(cosUrl)

        val manager = CosManager(bucket, region, "get")
        manager.downloadFileWithToken(
            this, data.cosUrl,
            downloadDir,
            settleFile.name,
            object : CosManager.TransferListener {
                override fun onTransStart() {
                    runOnUiThread {
                        Tip.createLoadingDialog(this@EndOrderActivity, false)
                    }
                }

                override fun onTransSuccess(cosResult: CosXmlResult?) {
                    // The result is cast to the download-task result to read the ETag. A file
                    // whose MD5 does not match the ETag is deleted, so the cache never keeps an
                    // unverified PDF.
                    val eTag = (cosResult as COSXMLDownloadTask.COSXMLDownloadTaskResult).eTag
                    val filePath = settleFile.name
                    if (verifyFileMd5(eTag, filePath)) {
                        runOnUiThread {
                            Tip.dismissLoading()
                            PdfActivity.start(this@EndOrderActivity, "", settleFile.absolutePath)
                        }
                    } else {
                        runOnUiThread {
                            Tip.dismissLoading()
                            Tip.showToastText(ResUtils.getStringFromTop(R.string.download_file_error_tip))
                            if (settleFile.exists()) {
                                settleFile.delete()
                            }
                        }
                    }

                }

                override fun onTransFail(
                    taskId: String?,
                    clientException: CosXmlClientException?,
                    serviceException: CosXmlServiceException?,
                    errorMessage: String?
                ) {
                    runOnUiThread {
                        Tip.dismissLoading()
                        Tip.showToastText(ResUtils.getStringFromTop(R.string.download_file_error_tip))
                        if (settleFile.exists()) {
                            settleFile.delete()
                        }
                    }

                }
            }
        )
        // The manager is kept in cosManager after the download has been started.
        cosManager = manager

    }

    private var cosManager: CosManager? = null
    /**
     * An empty URL returns the default bucket. Otherwise the text after "://" up to the last spot
     * where any character followed by "cos" appears is returned. For a host that starts with
     * bkt.cos and has no later "cos", that text is bkt.
     */
    private fun extractBucket(cosUrl: String): String {
        if (TextUtils.isEmpty(cosUrl)) {
            return bucket
        }
        // 正则表达式匹配 "://" 和 ".cos" 之间的字符
        val pattern = Pattern.compile("://(.+).cos")
        val matcher = pattern.matcher(cosUrl)

        return if (matcher.find()) {
            matcher.group(1) // 返回第一个捕获组的内容
        } else {
            bucket
        }
    }

    /**
     * filePath is only a file name, resolved against settleDir. If hashing throws
     * CosXmlClientException, the error is logged and the hash is null, which never equals the
     * ETag, so the result is false. The quotes that wrap the ETag are removed before the
     * comparison.
     */
    private fun verifyFileMd5(eTag: String, filePath: String): Boolean {
        val md5Value = try {
            DigestUtils.getMD5(File(settleDir, filePath).absolutePath)
        } catch (clientException: CosXmlClientException) {
            YXLog.e(TAG, clientException)
            null
        }

        return TextUtils.equals(md5Value, eTag.replace("\"", ""))
    }

    /**
     * An empty URL returns the default region. Otherwise the group between the first "cos" plus
     * any character and the last "myqcloud" is returned. For example, a host bkt.cos.rgn.myqcloud
     * gives rgn.
     */
    private fun extractRegion(cosUrl: String): String {
        if (TextUtils.isEmpty(cosUrl)) {
            return region
        }
        // 正则表达式匹配 "cos." 和 ".myqcloud" 之间的字符
        val pattern = Pattern.compile("cos.(.+).myqcloud")
        val matcher = pattern.matcher(cosUrl)

        return if (matcher.find()) {
            matcher.group(1) // 返回第一个捕获组的内容
        } else {
            region
        }
    }

    /**
     * These public setters only change the filter fields. They neither update the filter labels
     * nor send a request, so the new values apply to the next refreshPage.
     */
    fun setAccountType(type: Int) {
        this.accountType = type
    }

    fun getDateType(): Int {
        return dateType
    }

    fun setDateType(type: Int) {
        this.dateType = type
    }

    fun setDeadlineType(type: Int) {
        this.deadlineType = type
    }


    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    fun setEndTime(endTime: Long) {
        this.endTime = endTime
    }

    /**
     * reset true goes back to page 1, which replaces the list. reset false moves to the next page,
     * which appends to it.
     */
    private fun refreshPage(reset: Boolean) {
        if (reset) page = 1 else page += 1
        requestRecords()
    }

    /**
     * Sends the current filters and page. dateType is converted through
     * TradeUtils.getAccountTypeCode, and startTime and endTime are 0 unless a custom range is set.
     */
    private fun requestRecords() {
        endOrderModel.endOrder(
            accountType,
            deadlineType,
            TradeUtils.getAccountTypeCode(dateType),
            page,
            pageSize,
            startTime,
            endTime
        )
    }

    /**
     * 统一设置筛选文本样式
     * @param textView 筛选文本
     * @param type 当前选中的类型
     * @param isLeft true: 结算期限筛选，类型为 0 时不高亮；false: 账户或日期筛选，类型为 1 时不高亮
     */
    private fun setFilterTextStyle(textView: TextView, type: Int, isLeft: Boolean) {
        // For example, a deadline of 0 with isLeft true, or an account or date type of 1 with
        // isLeft false, gets the secondary colour and is not selected. Every other value is drawn
        // in the primary colour and selected.
        if (isLeft) {
            if (type != 0) {
                textView.setTextColor(ResUtils.getColorFromTop(R.color.textColorPrimary))
                textView.isSelected = true
            } else {
                textView.setTextColor(ResUtils.getColorFromTop(R.color.dark_second_text_color))
                textView.isSelected = false
            }
        } else {
            if (type != 1) {
                textView.setTextColor(ResUtils.getColorFromTop(R.color.textColorPrimary))
                textView.isSelected = true
            } else {
                textView.setTextColor(ResUtils.getColorFromTop(R.color.dark_second_text_color))
                textView.isSelected = false
            }
        }

    }


}
