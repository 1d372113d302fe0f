/*
 * A base for bottom-sheet dialog fragments. Once the dialog starts, it gives the sheet a fixed
 * height: the screen height less a 50dp gap, or the subclass's getMaxSheetHeight() if that is
 * smaller. From Android 15 on, it also pads the content view's bottom by the window's stable
 * bottom inset.
 */
package com.fentalor.stock.views.dialog

import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fentalor.stock.utils.DensityUtils
import kotlin.math.min

open class BaseBottomSheetDialogFragment: BottomSheetDialogFragment()
{
    /**
     * Subclasses override this to cap the sheet lower. The default Int.MAX_VALUE lets the
     * screen-based limit win.
     */
    open fun getMaxSheetHeight(): Int
    {
        return Int.MAX_VALUE
    }

    override fun onStart()
    {
        super.onStart()
        // Any failure here is swallowed, such as the dialog not being a BottomSheetDialog. The `?:
        // return` leaves onStart early when the sheet view is absent.
        runCatching {
            val dialog = dialog as BottomSheetDialog
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
                ?: return
            // leave at least 50dp of the screen above the sheet
            val maxHeight =
                Resources.getSystem().displayMetrics.heightPixels - DensityUtils.dp2px(50f)
            val layoutParams = bottomSheet.layoutParams
            // Say the screen is 2400px and dp2px(50f) gives 150. With the default cap, the height
            // is min(2250, Int.MAX_VALUE) = 2250. That is an exact height, so a short sheet still
            // fills it.
            layoutParams.height = min(maxHeight, getMaxSheetHeight())
            bottomSheet.requestLayout()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // from Android 15 on, pad the bottom by the stable bottom inset
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            // The bottom padding is replaced on every inset dispatch. The insets are returned
            // unconsumed, so child views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                v.setPadding(
                    v.paddingLeft,
                    v.paddingTop,
                    v.paddingRight,
                    insets.stableInsetBottom
                )
                insets
            }
        }
    }
}
