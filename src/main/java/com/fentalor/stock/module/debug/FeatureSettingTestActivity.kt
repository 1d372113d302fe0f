/*
 * Lets a tester switch each Feature on or off in a navigation config, then store the result and
 * restart the app. onCreate loads the current config into features. The search box filters those
 * entries into displayedFeatures, which is the list the adapter shows. Tapping a row flips its
 * item and writes the same value into debugConfig.function, while the title bar's right view
 * replaces debugConfig with the defaults. Leaving while hasChanges is set asks for confirmation,
 * and confirming serializes debugConfig to JSON, stores it and relaunches the app.
 */
package com.fentalor.stock.module.debug

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityFeatureSettingTestBinding
import com.fentalor.stock.module.config.bean.NavigationConfigResponse
import com.fentalor.stock.utils.AppConfigHolder
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.CommonNextItemSwitchView
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.base.BaseApplication
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.AppUtils
import com.yx.basic.utils.Check

class FeatureSettingTestActivity : BaseBindActivity<ActivityFeatureSettingTestBinding>() {
    private data class FeatureItem(
        val code: String,
        var checked: Boolean
    )

    private val defaultConfig: NavigationConfigResponse by lazy { AppConfigHolder.getDefaultNavigationConfig() }
    private val gson: Gson by lazy { Gson() }

    private lateinit var adapter: SlimAdapter
    /**
     * Holds one row per Feature value, and the same FeatureItem objects are shared with
     * displayedFeatures, so a toggled state survives refiltering.
     */
    private val features = arrayListOf<FeatureItem>()
    /**
     * Holds the subset of features that matches the search text. The adapter was given this exact
     * list instance, so it is cleared and refilled rather than replaced.
     */
    private val displayedFeatures = arrayListOf<FeatureItem>()
    /**
     * Set by any toggle or by resetting to defaults and never cleared, so once it is set every
     * exit goes through the restart dialog.
     */
    private var hasChanges: Boolean = false
    private lateinit var debugConfig: NavigationConfigResponse

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mViewBinding.titleBar.setRightViewOnClickListener(this::onSaveClick)
        mViewBinding.titleBar.leftView.setOnClickListener(this::onBackClick)

        mViewBinding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // do nothing
            }

            override fun afterTextChanged(s: Editable?) {
                val keyword = mViewBinding.etSearch.text.toString()
                onSearchTextChanged(keyword)
            }
        })
        mViewBinding.btnClear.setOnClickListener(this::onClearSearchClick)

        adapter = SlimAdapter.create()
            .register(R.layout.item_feature_setting_test, FeatureItem::class.java) { data, injector ->
                bindFeatureItem(data, injector)
            }
            .attachTo(mViewBinding.recyclerView)
            .updateData(displayedFeatures)
        mViewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        mViewBinding.recyclerView.adapter = adapter

        debugConfig = AppConfigHolder.getNavigationConfig()
        bindFeatures(debugConfig)
    }

    /**
     * Routes the system back action through the same unsaved-changes check as the title bar's back
     * view.
     */
    override fun onBackPressed() {
        mViewBinding.titleBar.leftView.performClick()
    }

    private fun onBackClick(view: View) {
        // The cancel action is null, so cancelling leaves the activity open with its edits intact.
        if (hasChanges) {
            Tip.showTopDialog(
                this,
                "确认更改功能配置，需要重启应用？",
                getString(R.string.ok),
                { saveConfigAndRestart() },
                getString(R.string.cancel),
                null
            )
            return
        }
        finish()
    }

    private fun onSearchTextChanged(keyword: String) {
        filterFeatures(keyword)
    }

    private fun onClearSearchClick(view: View) {
        mViewBinding.etSearch.setText("")
    }

    private fun onSaveClick(view: View) {
        hasChanges = true
        // Start over from a mutable copy of the default configuration
        debugConfig = defaultConfig.copy(function = defaultConfig.function.toMutableMap())
        bindFeatures(debugConfig)
    }

    private fun bindFeatures(navigationConfig: NavigationConfigResponse) {
        features.clear()
        val functionMap = navigationConfig.function
        // Rows come from the Feature values, not from the map. A code is on only when the map
        // holds exactly true, so a missing key or false shows as off, and map keys with no
        // matching Feature never appear.
        Feature.values().forEach { feature ->
            val code = feature.getCode()
            val checked = functionMap[code] == true
            features.add(FeatureItem(code, checked))
        }
        // Reapplies the current search text so that after a reset only matching rows stay visible.
        filterFeatures(mViewBinding.etSearch.text.toString())
    }

    private fun filterFeatures(keyword: String) {
        // Case-insensitive match of all space-separated words, in order
        val regex = "(?i).*" + keyword.split(" ").joinToString(".*") { Regex.escape(it) } + ".*"
        // For "ab cd" the pattern is (?i).* plus escaped ab, then .*, then escaped cd, then .*.
        // matches needs the whole code to match, hence the outer .*, so "xAByCD" passes and "CDAB"
        // fails. An empty keyword gives (?i).*.*, which shows every row.
        val keywordRegex = Regex(regex)
        displayedFeatures.clear()
        displayedFeatures.addAll(features.filter { keywordRegex.matches(it.code) })
        adapter.notifyDataSetChanged()
    }

    private fun bindFeatureItem(featureItem: FeatureItem, injector: IViewInjector) {
        // The position is captured when the row is bound and later used to refresh only that row.
        val position = injector.itemPosition
        (injector.findViewById<CommonNextItemSwitchView>(R.id.feature_switch)).also {
            it.setTitle(featureItem.code)
            it.setSwitchChecked(featureItem.checked)
        }

        injector.clicked(R.id.feature_click) { view ->
            onFeatureClick(featureItem, position, view)
        }
    }

    private fun onFeatureClick(featureItem: FeatureItem, position: Int, itemView: View) {
        // Flips the shared FeatureItem, then mirrors the new value into debugConfig so the saved
        // JSON matches what is displayed.
        val checked = !featureItem.checked
        featureItem.checked = checked
        setFeatureEnabled(featureItem.code, checked)
        adapter.notifyItemChanged(position)
    }

    private fun setFeatureEnabled(code: String, enabled: Boolean) {
        hasChanges = true
        // Writes into the function map of whichever config is current, including the mutable copy
        // made on reset.
        debugConfig.function[code] = enabled
    }

    private fun saveConfigAndRestart() {
        // Gson serializes the whole config, so the stored JSON holds every entry of the function
        // map, not just the edited ones.
        val config = gson.toJson(debugConfig)
        AppConfigHolder.saveDebugNavigationConfig(config)
        restartApp()
    }

    private fun restartApp() {
        // 结束所有页面
        val topActivity = BaseApplication.getTopActivity()
        // When there is no top activity nothing happens, not even the relaunch.
        if (topActivity != null) {
            val activityList = BaseApplication.get().liveActivityList
            if (Check.isNotEmpty(activityList)) {
                activityList.forEach {
                    // Only activities that are still alive are finished.
                    if (!it.isFinishing && !it.isDestroyed) {
                        it.finish()
                    }
                }
            }
            // 重启应用
            AppUtils.relaunchApp(this)
        }
    }
}
