/*
 * Shows a share sheet from a ShareSheetController in a popup that slides from the bottom and dims
 * the host activity. bindContent takes the controller's current listener and installs a wrapper in
 * its place, so every item click or cancel first dismisses the popup and then goes to the captured
 * listener. itemSelected is cleared on each show and set on item click, and onDismiss reports
 * onCancel only when the popup closed without a selection. During construction,
 * registerDismissListener also changes the activity window's alpha and dim flag.
 */
package share

import android.app.Activity
import android.view.View
import android.view.WindowManager

import com.fentalor.stock.R
import com.fentalor.stock.views.DimmingPopupWindow

open class BottomShareDialog(private val activity: Activity, private val fullAlpha: Boolean) : DimmingPopupWindow(activity) {

    /**
     * True only between an item click and the next show; onDismiss reads it to decide whether a
     * cancel is reported.
     */
    private var itemSelected = false
    private var listener: ShareActionListener? = null
    private var contentProvider: ShareSheetController? = null

    init {
        registerDismissListener()
    }

    fun bindContent(provider: ShareSheetController?) {
        contentProvider = provider
        contentProvider?.let { dialogView ->
            listener = dialogView.listener
            dialogView.setListener(object : ShareActionListener {
                override fun onItemClick(item: ShareItem) {
                    // Set before dismiss so that onDismiss sees the selection and does not also
                    // report a cancel.
                    itemSelected = true
                    this@BottomShareDialog.dismiss()
                    listener?.onItemClick(item)
                }

                override fun onCancel() {
                    // The flag stays false here, so onDismiss forwards onCancel to the captured
                    // listener.
                    this@BottomShareDialog.dismiss()
                }
            })
            dialogView.show()
            // Read after show(), so the popup takes whatever view the controller has current once
            // shown.
            contentView = dialogView.getCurrentView()
        }
        // Runs even when provider is null, leaving the content view unchanged.
        setupWindow()
    }

    override fun setupWindow() {
        super.setupWindow()
        // Assigned after the base setup so this animation style is the one that stays.
        animationStyle = R.style.bottom_dialog_anim_style
    }

    override fun onDismiss() {
        super.onDismiss()
        if (!itemSelected) {
            listener?.onCancel()
        }
    }

    /**
     * Each show overload clears the flag after showing, so a selection from an earlier showing
     * cannot hide a cancel in this one.
     */
    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        itemSelected = false
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
        itemSelected = false
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        itemSelected = false
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        itemSelected = false
    }

    override fun registerDismissListener() {
        super.registerDismissListener()
        val window = activity.window
        val attributes = window.attributes
        // The activity window is drawn at 0.8 alpha unless fullAlpha is set; writing the
        // attributes back is what applies the change.
        attributes.alpha = if (fullAlpha) 1.0f else 0.8f
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes = attributes
    }
}
