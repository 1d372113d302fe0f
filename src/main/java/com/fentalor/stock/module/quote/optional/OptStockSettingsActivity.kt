/*
 * Builds the settings screen for the optional-stock list, covering line color, list mode,
 * name/code mode and smart sort. initViews wires the listeners and then paints the current stored
 * values with postEvent set to false, so opening the screen broadcasts no change events. Each
 * update method clears every option's selected flag and then selects exactly one, so only one
 * option is highlighted. User clicks pass postEvent as true, and the new value is posted on the
 * RxBus for other screens. For logged-in users, a line color change waits for a server request to
 * succeed before any local state changes.
 */
package com.fentalor.stock.module.quote.optional

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import app.stockui.OptStockSortManager
import app.ui.event.IntHolder
import app.ui.event.OptListModeChangeEvent
import app.ui.event.OptListNameCodeModeEvent
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityOptStockSettingsBinding
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.StockUtils2
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.request.UserConfigRequest
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.optstock.OptListAction
import observer.ResponseObserver

class OptStockSettingsActivity : BaseActivity() {
    /**
     * Created lazily, so a loader exists only once a logged-in user actually changes the line
     * color.
     */
    private val userLoader: UserLoader by lazy { UserLoader() }
    private lateinit var binding: ActivityOptStockSettingsBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOptStockSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
    }

    private fun initViews() {
        binding.lineColorOne.setOnClickListener { onLineColorOneClicked(it) }
        binding.lineColorTwo.setOnClickListener { onLineColorTwoClicked(it) }
        binding.listModeZero.setOnClickListener { onListModeZeroClicked(it) }
        binding.listModeOne.setOnClickListener { onListModeOneClicked(it) }
        binding.listModeTwo.setOnClickListener { onListModeTwoClicked(it) }
        binding.nameCodeModeZero.setOnClickListener { onNameCodeModeZeroClicked(it) }
        binding.nameCodeModeOne.setOnClickListener { onNameCodeModeOneClicked(it) }
        updateColorScheme()
        // The restore calls still write the mode back to storage, because both update methods save
        // regardless of postEvent; only the event is skipped.
        updateListMode(OptListAction.getOptListMode(), false)
        updateNameCodeMode(OptListAction.getOptListNameCodeMode(), false)
        binding.smartSortSwitch.thumbDrawable = ResUtils.getTopDrawable(R.drawable.selector_setting_switch_thumb)
        binding.smartSortSwitch.trackDrawable = ResUtils.getTopDrawable(R.drawable.selector_setting_switch_track)
        // The checked state is set before the listener is attached, so restoring it does not call
        // onSmartSortChanged.
        binding.smartSortSwitch.isChecked = SingleManager.getOptStockManager().isSmartSort
        binding.smartSortSwitch.setOnCheckedChangeListener {
                buttonView, isChecked -> onSmartSortChanged(buttonView, isChecked) }
    }
    private fun onLineColorOneClicked(view: View) {
        setLineColor(1)
    }
    private fun onLineColorTwoClicked(view: View) {
        setLineColor(2)
    }
    private fun setLineColor(color: Int) {
        // Choosing the color that is already active returns at once, which skips the server
        // request, the repaint and the IntHolder event.
        if (color == SingleManager.getUserInfo().lineColorHk) return
        // Both branches share this step: store the color, repaint the previews, then post the
        // stored value wrapped in IntHolder.
        val updateStatus: (Int) -> Unit = {
            SingleManager.getUserInfo().lineColorHk = it
            updateColorScheme()
            SingleManager.getRxBus().post(IntHolder(SingleManager.getUserInfo().lineColorHk))
        }
        if (!SingleManager.getUserInfo().isLogin) {
            updateStatus(color)
        } else {
            // Logged-in users store the setting on the server first
            val userConfig = UserConfigRequest()
            userConfig.setLineColorHk(color)
            // The request is bound to the activity lifecycle and shows a loading indicator;
            // updateStatus runs only through LineColorObserver after a successful response.
            userLoader.modifyUserConfig(userConfig)
                .compose(bindToLifecycle())
                .compose(WithLoading(this))
                .subscribe(LineColorObserver(updateStatus, color))
        }
    }
    /**
     * Keeps the requested color so the callback applies exactly what was sent. When the response
     * is unsuccessful it shows the server message, and the local color stays unchanged.
     */
    private class LineColorObserver(
        private val callback: (Int) -> Unit,
        private val color: Int
    ) : ResponseObserver<BaseResponse<*>>() {
        override fun onNext(response: BaseResponse<*>) {
            if (response.isSuccess) {
                callback(color)
            } else {
                Tip.showErrorToast(response.getMsg())
            }
        }
    }
    private fun onListModeZeroClicked(view: View) {
        updateListMode(0, true)
    }

    private fun onListModeOneClicked(view: View) {
        updateListMode(1, true)
    }

    private fun onListModeTwoClicked(view: View) {
        updateListMode(2, true)
    }

    private fun onNameCodeModeZeroClicked(view: View) {
        updateNameCodeMode(0, true)
    }

    private fun onNameCodeModeOneClicked(view: View) {
        updateNameCodeMode(1, true)
    }

    /**
     * Smart sort is written straight to the manager, with no server call and no RxBus event,
     * unlike the other settings.
     */
    private fun onSmartSortChanged(buttonView: CompoundButton, isChecked: Boolean) {
        SingleManager.getOptStockManager().isSmartSort = isChecked
    }

    /**
     * Any mode other than 1 highlights option zero, but the raw value is still saved and posted.
     * For example, mode 3 shows zero as selected while 3 is stored.
     */
    private fun updateNameCodeMode(mode: Int, postEvent: Boolean) {
        binding.nameCodeModeZero.isSelected = false
        binding.nameCodeModeZeroMark.isSelected = false
        binding.nameCodeModeOne.isSelected = false
        binding.nameCodeModeOneMark.isSelected = false

        when (mode) {
            1 -> {
                binding.nameCodeModeOne.isSelected = true
                binding.nameCodeModeOneMark.isSelected = true
            }
            else -> {
                binding.nameCodeModeZero.isSelected = true
                binding.nameCodeModeZeroMark.isSelected = true
            }
        }

        OptListAction.saveOptListNameCodeMode(mode)
        if (postEvent) {
            SingleManager.getRxBus().post(OptListNameCodeModeEvent(mode))
        }
    }

    /**
     * Reads the stored lineColorHk: 1 selects option one with the red chart preview, and any other
     * value selects option two with the green preview.
     */
    private fun updateColorScheme() {
        binding.lineColorOne.isSelected = false
        binding.lineColorOneMark.isSelected = false
        binding.lineColorTwo.isSelected = false
        binding.lineColorTwoMark.isSelected = false

        when (SingleManager.getUserInfo().lineColorHk) {
            1 -> {
                binding.lineColorOne.isSelected = true
                binding.lineColorOneMark.isSelected = true
                binding.lineColorPreview.setImageResource(R.drawable.icon_chart_simple_red)
            }
            else -> {
                binding.lineColorTwo.isSelected = true
                binding.lineColorTwoMark.isSelected = true
                binding.lineColorPreview.setImageResource(R.drawable.icon_chart_simple_green)
            }
        }

        // The preview colors and backgrounds are fetched again on every call, not set once at
        // creation, so each repaint after a color change fetches them again.
        binding.previewPriceText1.setTextColor(StockUtils2.getFallColor())
        binding.previewPriceBackground1.background = StockUtils2.getPriceBackground(1.0)
        binding.previewPriceText2.setTextColor(StockUtils2.getFallColor())
        binding.previewPriceBackground2.background = StockUtils2.getPriceBackground(1.0)
        binding.previewPriceText3.setTextColor(StockUtils2.getFallColor())
        binding.previewPriceBackground3.background = StockUtils2.getPriceBackground(1.0)
        binding.previewPriceText4.setTextColor(StockUtils2.getFallColor())
    }

    /**
     * Follows the same clear-then-select pattern as updateNameCodeMode, but with three options.
     * Any value outside 1 and 2 highlights option zero.
     */
    private fun updateListMode(mode: Int, postEvent: Boolean) {
        binding.listModeZero.isSelected = false
        binding.listModeZeroMark.isSelected = false
        binding.listModeOne.isSelected = false
        binding.listModeOneMark.isSelected = false
        binding.listModeTwo.isSelected = false
        binding.listModeTwoMark.isSelected = false

        when (mode) {
            1 -> {
                binding.listModeOne.isSelected = true
                binding.listModeOneMark.isSelected = true
            }
            2 -> {
                binding.listModeTwo.isSelected = true
                binding.listModeTwoMark.isSelected = true
            }
            else -> {
                binding.listModeZero.isSelected = true
                binding.listModeZeroMark.isSelected = true
            }
        }

        // List mode is stored through OptStockSortManager, while name/code mode goes through
        // OptListAction.
        OptStockSortManager.getInstance().setListMode(mode)
        if (postEvent) {
            SingleManager.getRxBus().post(OptListModeChangeEvent(mode))
        }
    }
}
