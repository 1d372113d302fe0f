/*
 * Lets the user edit four preset order quantities for each enabled market and saves them per user.
 * The config is loaded when the activity is constructed, and its quantity arrays are placed, by
 * reference, into a list that alternates a market title with that market's array. The adapter
 * turns titles into header rows and arrays into rows of four inputs. Each input's watcher writes
 * the parsed value straight back into its array, so the shared config collects every edit, and
 * confirming serializes it to shared preferences.
 */
package com.fentalor.stock.module.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityCustomQuantityBinding
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.SlimInjector
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.SharedPrefsUtils

import feature.FeatureSwitch

import java.text.DecimalFormat

class CustomQuantityActivity : BaseBindActivity<ActivityCustomQuantityBinding>() {

    private lateinit var adapter: SlimAdapter
    /**
     * Read during construction, before onCreate, so the current user must already be available to
     * build the key; edits change this instance until confirm saves it.
     */
    private val config = loadConfig()
    /**
     * Holds String titles and LongArray rows in display order; the adapter picks a layout by each
     * element's class.
     */
    private val labels = mutableListOf<Any>()
    /**
     * Tracks the watcher attached to each input view, so a recycled view can drop the one bound to
     * its previous row's array.
     */
    private val watchers = mutableMapOf<EditText, TextWatcher>()
    /**
     * Groups digits with no decimals, e.g. 12345 becomes 12,345.
     */
    private val quantityFormat = DecimalFormat("#,###")

    // Reformats the typed digits with grouping separators and reports the parsed value
    private fun addQuantityWatcher(text: EditText, callback: (Long) -> Unit): TextWatcher {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                val value = text.text.toString()
                // Clearing the field reports 0 and leaves the empty text as it is.
                if (value.isEmpty()) {
                    callback(0)
                    return
                }
                // Detached while the text is rewritten, because setText would otherwise call this
                // method again and again.
                text.removeTextChangedListener(this)
                // Strips separators and any other non-digit; a value too large for Long parses to
                // null and becomes 0, while typing 1,2345 gives 12345 and is shown as 12,345.
                val newValue = value.replace("\\D".toRegex(), "").toLongOrNull() ?: 0
                val newStr = quantityFormat.format(newValue)
                text.setText(newStr)
                // Cursor goes to the end, since inserted separators shift positions.
                text.setSelection(newStr.length)
                callback(newValue)
                text.addTextChangedListener(this)
            }
        }
        text.addTextChangedListener(watcher)
        return watcher
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding.titleBar.rightView.setOnClickListener { onConfirmClick() }
        if (FeatureSwitch.isEnabled(Feature.TRADE_ACCOUNT_HK)) {
            labels.add(getString(R.string.hk_stock))
            // plusAssign with a LongArray adds the array itself as one element, so the row and
            // config share it.
            labels += config.hkQuantity
        }
        if (FeatureSwitch.isEnabled(Feature.TRADE_ACCOUNT_US)) {
            labels.add(getString(R.string.us_stock))
            labels += config.usQuantity
        }
        if (FeatureSwitch.isEnabled(Feature.TRADE_ACCOUNT_CN)) {
            labels.add(getString(R.string.a_gu))
            labels += config.hsQuantity
        }
        if (FeatureSwitch.isEnabled(Feature.OPTION_ACCOUNT_OPEN)) {
            labels.add(getString(R.string.us_option))
            labels += config.usOptionQuantity
        }
        mViewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        // A String element binds the title layout and a LongArray element binds the four-input
        // layout.
        this.adapter = SlimAdapter.create()
            .register(R.layout.item_custom_quality_title, String::class.java) { data, injector -> bindTitle(data, injector) }
            .register(R.layout.item_custom_quantity_input, LongArray::class.java, SlimInjector<LongArray> { data, injector -> bindQuantityInputs(data, injector) })
            .attachTo(mViewBinding.recyclerView)
            .updateData(labels)
    }

    private fun onConfirmClick() {
        // Only this path saves; leaving the screen any other way keeps the stored config
        // unchanged.
        writeConfig(config)
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun bindTitle(data: String, injector: IViewInjector) {
        injector.text(R.id.tv_title, data)
    }

    private fun bindQuantityInputs(data: LongArray, injector: IViewInjector) {
        // Each input's position here matches index 0 to 3 of the row's array.
        val ids = arrayOf(R.id.et_input_1, R.id.et_input_2, R.id.et_input_3, R.id.et_input_4)
        ids.forEach {
            val text = injector.findViewById<EditText>(it)
            // A recycled view still carries the watcher from its earlier binding; removing it
            // stops edits landing in another market's array.
            if (watchers.containsKey(text)) {
                text.removeTextChangedListener(watchers[text])
            }
            // The callback writes into the array of the row being bound, at the position of this
            // input's id.
            watchers[text] = addQuantityWatcher(text) { newValue ->
                data[ids.indexOf(it)] = newValue
            }
        }
        data.forEachIndexed { index, value ->
            if (value > 0) {
                injector.text(ids[index], value.toString())
            } else {
                injector.text(ids[index], "")
            }
        }
    }

    /**
     * Serialized whole to JSON; each quantity array defaults to zeros and holds one value per
     * input box.
     */
    data class CustomQualityConfig(
        val typeCheck: TypeCheck = TypeCheck(),
        val hkQuantity: LongArray = longArrayOf(0, 0, 0, 0),
        val usQuantity: LongArray = longArrayOf(0, 0, 0, 0),
        val hsQuantity: LongArray = longArrayOf(0, 0, 0, 0),
        val usOptionQuantity: LongArray = longArrayOf(0, 0, 0, 0)
    ) {

        /**
         * Persisted with the quantities; this screen neither reads nor changes these flags.
         */
        data class TypeCheck(
            var cashCheck: Boolean = true,
            var holdCheck: Boolean = true,
            var maxCheck: Boolean = true,
            var shortCheck: Boolean = true
        )

    }

    companion object {

        fun createIntent(context: Context) = Intent(context, CustomQuantityActivity::class.java)

        // Stored per user
        private fun configKey(): String {
            // Includes the user's uuid, so each signed-in user keeps a separate config.
            return "CUSTOM_QUALITY_CONFIG_JSON:${SingleManager.getUserInfo().uuid}"
        }

        private fun writeConfig(config: CustomQualityConfig) {
            val json = Gson().toJson(config)
            SharedPrefsUtils.getTools().saveString(configKey(), json)
        }

        fun loadConfig(): CustomQualityConfig {
            // Any failure, such as a missing value hitting !! or malformed JSON, is swallowed and
            // falls through to the default config.
            runCatching {
                val json = SharedPrefsUtils.getTools().getString(configKey())!!
                // An empty stored string also yields the default.
                if (json.isNotEmpty()) {
                    val config = Gson().fromJson(json, CustomQualityConfig::class.java)
                    // Returns from loadConfig itself, which the inline runCatching allows.
                    return config
                }
            }
            return CustomQualityConfig()
        }

    }

}
