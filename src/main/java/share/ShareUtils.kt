/*
 * Helpers for share screens. They capture the visible ViewPager2 page as a bitmap, draw a QR code
 * with a logo into an ImageView, and inflate two bottom share views that pair a QR code with a
 * description. They also pick a background and a random text from the sign of a profit rate. Both
 * view builders call generateQrCode and then hide the QR image when the url is null or empty,
 * because generateQrCode then returns without changing the view.
 */
package share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.IdRes
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2

import com.fentalor.stock.R
import com.fentalor.stock.databinding.ShareContentBottomViewBinding
import com.fentalor.stock.databinding.SharePlBottomViewBinding
import com.fentalor.stock.utils.ConfigRepository
import com.fentalor.stock.utils.ResUtils
import com.yx.basic.base.BaseApplication
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.log.YXLog

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import qrcode.QrCodeEncoder

/**
 * Empty when the organization info has no share link.
 */
fun shareLinkText(): String = ConfigRepository.getOrganizationInfo().shareLink ?: ""

/**
 * The pager's first child is treated as its RecyclerView, and the holder at currentItem gives the
 * visible page. The capture is the view with idRes inside that page when given and found,
 * otherwise the page, otherwise the pager itself.
 */
fun pageSnapshot(viewPager2: ViewPager2, @IdRes idRes: Int?): Bitmap {
    var screenShotView: View = viewPager2
    try {
        val child = viewPager2.getChildAt(0)
        val recyclerView = child as? androidx.recyclerview.widget.RecyclerView
        // Null when the page has no laid-out holder, which makes the code fall back to the pager.
        val vh = recyclerView?.findViewHolderForAdapterPosition(viewPager2.currentItem)
        screenShotView = idRes?.let { vh?.itemView?.findViewById<View>(it) }
            ?: vh?.itemView ?: viewPager2
    } catch (e: Exception) {
        // on failure the pager itself is captured
    }
    return SingleManager.getSnapshotTools().snapshot(screenShotView)
}

/**
 * size defaults to the share_qrcode_size dimension in pixels.
 */
fun generateQrCode(imageView: ImageView, url: String?, size: Int = imageView.context.getQrCodeSize()) {
    if (url.isNullOrEmpty()) {
        YXLog.d("ShareKt", "QRCode url is empty or null")
        return
    }
    // Resized only when the view has a parent; an attached view with no layout params throws.
    if (imageView.parent != null) {
        val params = imageView.layoutParams ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
        params.width = size
        params.height = size
        imageView.layoutParams = params
    }

    // The round logo is passed to the encoder with UTF-8 text, the highest error correction level
    // and no margin; a null result leaves the image unchanged.
    val bitmap = QrCodeEncoder.encode(
        url,
        size,
        BitmapFactory.decodeResource(imageView.resources, com.fentalor.stock.R.mipmap.logo_round),
        mapOf(
            com.google.zxing.EncodeHintType.CHARACTER_SET to "utf-8",
            com.google.zxing.EncodeHintType.ERROR_CORRECTION to com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.H,
            com.google.zxing.EncodeHintType.MARGIN to 0
        )
    ) ?: return

    imageView.setImageBitmap(bitmap)
}

fun createPlShareView(context: Context, parent: ViewGroup?, qrCodeUrl: String?, description: String?): View {
    val binding = SharePlBottomViewBinding.inflate(LayoutInflater.from(context), parent, false).apply {
        nickname.text = SingleManager.getUserInfo().nickname
        // Uses formatDate's default yyyy.MM.dd pattern.
        timeText.text = System.currentTimeMillis().formatDate()
        mQrCode.apply {
            generateQrCode(this, qrCodeUrl)
            // Set after generation, so an empty url leaves the image hidden as well as blank.
            isVisible = !qrCodeUrl.isNullOrEmpty()
        }
        this.description.text = description
    }
    return binding.root
}

fun createShareContentView(context: Context, parent: ViewGroup?, qrCodeUrl: String?, description: String?, isLogoVisible: Boolean = true): View {
    val binding = ShareContentBottomViewBinding.inflate(LayoutInflater.from(context), parent, false).apply {
        // The logo is visible unless the caller passes false.
        ivLogo.isVisible = isLogoVisible
        mQrCode.apply {
            generateQrCode(this, qrCodeUrl)
            isVisible = !qrCodeUrl.isNullOrEmpty()
        }
        this.description.text = description
    }
    return binding.root
}

private fun Context.getQrCodeSize(): Int = resources.getDimensionPixelSize(R.dimen.share_qrcode_size)

/**
 * Resolved again from application resources on every read.
 */
val logoLayoutHeight: Int
    get() = BaseApplication.get().resources.getDimensionPixelSize(R.dimen.share_logo_layout_height)

/**
 * compareTo ignores scale, so 0.00 counts as flat; equals would treat 0.00 and 0 as different and
 * fall through to the loss branch.
 */
fun getHoldBackground(profitRate: BigDecimal): Int {
    return when {
        profitRate.compareTo(BigDecimal.ZERO) == 0 ->
            R.drawable.share_hold_flat_bg
        profitRate > BigDecimal.ZERO ->
            R.drawable.share_hold_win_bg
        else ->
            R.drawable.share_hold_loss_bg
    }
}

fun randomHoldText(profitRate: BigDecimal): String {
    val texts = when {
        profitRate.compareTo(BigDecimal.ZERO) == 0 -> ResUtils.getStringArrayFromTop(R.array.share_hold_flat_array)
        profitRate > BigDecimal.ZERO -> ResUtils.getStringArrayFromTop(R.array.share_hold_gain_array)
        else -> ResUtils.getStringArrayFromTop(R.array.share_hold_loss_array)
    }
    // random() throws when the chosen array is empty.
    return texts.random()
}

/**
 * The epoch-millisecond value is formatted in the default time zone; an invalid pattern throws
 * inside runCatching and goes to the fallback.
 */
fun Long.formatDate(pattern: String = "yyyy.MM.dd"): String = runCatching {
    SimpleDateFormat(pattern, Locale.CHINA).format(Date(this))
}.getOrElse {
    // a failed format yields the text of String's companion object
    String.toString()
}
