package share

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.viewpager2.widget.ViewPager2
import java.math.BigDecimal

/** The share helpers of ShareUtils.kt under one name. */
object ShareUtils {
    @JvmStatic
    fun shareLinkText(): String = share.shareLinkText()

    @JvmStatic
    fun pageSnapshot(viewPager2: ViewPager2, @IdRes idRes: Int?): Bitmap = share.pageSnapshot(viewPager2, idRes)

    @JvmStatic
    fun createPlShareView(context: Context, parent: ViewGroup?, qrCodeUrl: String?, description: String?): View =
        share.createPlShareView(context, parent, qrCodeUrl, description)

    /** The footer of a profit share: its QR code leads to the first link, warning is the line beside it. */
    @JvmStatic
    fun createPlShareView(context: Context, parent: ViewGroup?, itemsList: List<String>?, warning: String?): View =
        share.createPlShareView(context, parent, itemsList?.firstOrNull(), warning)

    /** The share footer with the logo shown. */
    @JvmStatic
    fun createShareContentViewWithDefaults(context: Context, parent: ViewGroup?, qrCodeUrl: String?, description: String?): View =
        createShareContentView(context, parent, qrCodeUrl, description)

    @JvmStatic
    fun getHoldBackground(profitRate: BigDecimal): Int = share.getHoldBackground(profitRate)

    @JvmStatic
    fun randomHoldText(profitRate: BigDecimal): String = share.randomHoldText(profitRate)

    /** The time as "yyyy.MM.dd". */
    @JvmStatic
    fun formatTimeWithDefault(time: Long): String = time.formatDate()
}
