/*
 * Shows a bottom sheet that lists the trade and web domains from DomainManager, probes each one,
 * and lets the user pick the active domain of each type. On start, loadDomains clears the shared
 * items list and waits for the fetchConfig callback. That callback fills the list with pending
 * entries and then calls checkDomains. Each probe changes its DomainItem and refreshes the
 * adapter, whose binder reads status, latency and code to draw the row. Tapping a row writes that
 * domain into DomainManager, and onStop disposes the running probes.
 */
package com.fentalor.stock.module.config.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fentalor.stock.R
import com.fentalor.stock.databinding.DialogDomainSwitchBinding
import com.fentalor.stock.databinding.ItemDomainSwitchBinding
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.views.dialog.BaseBottomSheetDialogFragment
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.DomainManager
import com.yx.basic.base.BaseActivity
import com.google.gson.JsonParser
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * 域名切换底部弹窗
 */
class DomainSwitchBottomDialog : BaseBottomSheetDialogFragment() {
    /**
     * Set in onCreateView; the row click handler reads it to refresh the list.
     */
    private lateinit var viewBinding: DialogDomainSwitchBinding

    /**
     * Changed in place by loadDomains and checkDomains, and each change is followed by
     * notifyDataSetChanged.
     */
    private val items: MutableList<DomainItem> = ArrayList()

    private val adapter: SlimAdapter = SlimAdapter.create()
        .register(R.layout.item_domain_switch, DomainItem::class.java) { it, injector ->
            val titleBinding = ItemDomainSwitchBinding.bind(injector.itemView())
            titleBinding.itemTvTitle.text = it.title
            titleBinding.itemTvDesc.text = it.desc

            // 显示域名响应码
            titleBinding.itemTvCode.text = String.format("HTTP %s", it.code)
            // The HTTP label stays hidden until a probe stores a response code: an empty code
            // hides it, and "200" shows "HTTP 200".
            titleBinding.itemTvCode.visibility = if (it.code.isNotEmpty()) View.VISIBLE else View.GONE

            // 根据状态设置颜色和文字：0 成功，1 检测中，2 失败，3 超时
            when (it.status) {
                0 -> {
                    // A latency of 300 ms or more uses the danger colour and anything lower uses
                    // the rise colour, so 299 ms is rise and 300 ms is danger.
                    val color = if (it.latency >= 300) ResUtils.getColorFromTop(R.color.risk_danger) else ResUtils.getColorFromTop(R.color.rise)
                    titleBinding.itemTvStatus.text = "${it.latency}ms"
                    titleBinding.itemTvStatus.setTextColor(color)
                }
                1 -> {
                    titleBinding.itemTvStatus.text = getString(R.string.domain_status_pending)

                    titleBinding.itemTvStatus.setTextColor(ResUtils.getColorFromTop(R.color.textColorSecond))
                }
                2 -> {
                    titleBinding.itemTvStatus.text = getString(R.string.domain_status_fail)

                    titleBinding.itemTvStatus.setTextColor(ResUtils.getColorFromTop(R.color.fall))
                }
                3 -> {
                    titleBinding.itemTvStatus.text = getString(R.string.domain_status_timeout)

                    titleBinding.itemTvStatus.setTextColor(ResUtils.getColorFromTop(R.color.risk_warning))
                }
            }

            // 设置选中状态：1 交易域名，2 网页域名
            when (it.type) {
                1 -> {
                    // The checkmark shows only when DomainManager.isSameDomain matches this row
                    // with the current domain of the row's type.
                    titleBinding.itemCheck.visibility = if (DomainManager.isSameDomain(it.domain, DomainManager.brokerJyDomain)) View.VISIBLE else View.GONE
                }
                2 -> {
                    titleBinding.itemCheck.visibility = if (DomainManager.isSameDomain(it.domain, DomainManager.webDomain)) View.VISIBLE else View.GONE
                }
            }
            // The row's selected state mirrors the checkmark visibility.
            titleBinding.itemRoot.isSelected = titleBinding.itemCheck.visibility == View.VISIBLE

            // 点击事件处理
            injector.clicked(R.id.item_root) { _ ->
                when (it.type) {
                    // After the domain is stored, resetDomain is called and every row rebinds, so
                    // the checkmark moves to the tapped row.
                    1 -> DomainManager.brokerJyDomain = it.domain
                    2 -> DomainManager.webDomain = it.domain
                }
                DomainManager.resetDomain()
                viewBinding.recyclerView.adapter?.notifyDataSetChanged()
            }
        }.updateData(items)

    /**
     * 加载域名列表
     */
    private fun loadDomains() {
        // Clearing first keeps rows from being added twice when onStart runs again after a stop.
        items.clear()
        adapter.notifyDataSetChanged()

        // Rows are built only inside the fetchConfig callback; if the context is not a
        // BaseActivity, null is passed.
        DomainManager.fetchConfig(requireContext() as? BaseActivity) {

            // Trade entries come first and are numbered from 1, so a two-item list gives titles
            // ending in " 1" and " 2", both type 1 and pending.
            items.addAll(DomainManager.brokerJyDomainList.mapIndexed { index, domain ->
                DomainItem(
                    getString(R.string.domain_trade) + " ${index + 1}",
                    getString(R.string.domain_trade_desc),
                    1,
                    domain,
                    status = 1
                )
            })

            // Web entries follow the trade entries with their own numbering from 1, as type 2.
            items.addAll(DomainManager.webDomainList.mapIndexed { index, domain ->
                DomainItem(
                    getString(R.string.domain_web) + " ${index + 1}",
                    getString(R.string.domain_web_desc),
                    2,
                    domain,
                    status = 1
                )
            })

            adapter.notifyDataSetChanged()
            // Probing starts only after the list is filled, because checkDomains creates one probe
            // per current item.
            checkDomains()
        }
    }


    /**
     * 域名状态实体类
     */
    internal class DomainItem(
        val title: String,           // 域名标题
        val desc : String,           // 域名描述
        val type: Int,               // 域名类型：1 交易，2 网页
        val domain: String,          // 完整域名地址
        var latency: Long = 0,       // 延迟时间（毫秒），0表示未测试
        var status: Int,        // 域名状态：0 成功，1 检测中，2 失败，3 超时
        var code: String = ""        // 状态码
    ) {
        companion object
    }

    private val domainLoader by lazy { DomainManager.DomainLoader() }

    /**
     * Kept so that onStop can dispose the probes; each checkDomains call overwrites it.
     */
    private var subscription: Disposable? = null

    /**
     * 域名测速
     */
    private fun checkDomains() {
        // mergeDelayError subscribes to every probe and holds errors back, so one failing domain
        // does not cut off the others. The batches and errors reach empty consumers, so all
        // visible effects come from the doOn callbacks.
        subscription = Observable.mergeDelayError(
            items.map { item ->
                domainLoader.checkDomain(item.domain)
                    .timeout(5, TimeUnit.SECONDS)
                    .doOnSubscribe {
                        // Resetting on subscribe makes a repeated run show the row as pending
                        // again and hide the old code.
                        item.status = 1  // 初始状态设置为pending
                        item.code = ""
                        adapter.notifyDataSetChanged()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { error ->
                        // 如果是超时异常，设置特定状态
                        if (error is TimeoutException) {
                            // A probe that gives no result within 5 seconds fails with
                            // TimeoutException and shows as status 3; any other error shows as
                            // status 2.
                            item.status = 3
                        } else {
                            item.status = 2
                        }
                        adapter.notifyDataSetChanged()
                    }
                    .doOnNext { resp ->
                        if (resp.isSuccessful) {
                            // The rstcode field is read from the JSON body; any exception while
                            // reading or parsing gives null.
                            val code = try {
                                val str = resp.body()?.string()
                                val element = JsonParser.parseString(str)
                                val json = element.asJsonObject
                                json.get("rstcode").asString
                            } catch (e: Exception) {
                                null
                            }
                            // Success requires rstcode to equal a fixed constant. Any other value,
                            // including null, gives status 2 even when the HTTP response
                            // succeeded.
                            if ("4912c803196616d04bfc945ccbb6eb79" != code) {
                                item.status = 2
                            } else {
                                resp.raw().let {
                                    // Latency comes from the raw response timestamps: sent at 1000
                                    // and received at 1180 gives 180 ms.
                                    item.latency = it.receivedResponseAtMillis - it.sentRequestAtMillis
                                }
                                item.status = 0
                            }
                        } else {
                            item.status = 2
                        }
                        // The code is recorded for every response that arrives, so a failed row
                        // can still show, for example, HTTP 404.
                        item.code = resp.code().toString()
                        adapter.notifyDataSetChanged()
                    }
            }
        ).buffer(5)  // 结果每5个合并为一批，批次内容不使用
            .subscribe(Consumer { _ -> }, Consumer { _ -> })
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = DialogDomainSwitchBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onStart() {
        super.onStart()
        // The list is reloaded and probed on every start, which pairs with the disposal in onStop.
        loadDomains()
    }

    override fun onStop() {
        super.onStop()
        // Stops the pending probes so their callbacks no longer change the rows after the dialog
        // stops.
        subscription?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.recyclerView.adapter = adapter
    }
}
