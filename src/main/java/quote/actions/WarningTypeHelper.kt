package quote.actions

import android.graphics.drawable.Drawable
import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.ResUtil

/**
 * What each stock alert condition type is: its name, icon, value unit and hint, the input's limit
 * and decimal places, and the factor between the typed value and the value the server keeps.
 * Price types 1-6 and order book types 50-56 take a value; event, signal and insight types 11-18
 * take none.
 */
object WarningTypeHelper {
    private const val PRICE = 0
    private const val PERCENT = 1
    private const val COUNT = 2
    private const val RATIO = 3
    private const val FORM = 4

    private class Type(val name: Int, val kind: Int, val icon: Int)

    private val types: Map<Int, Type> = mapOf(
        1 to Type(R.string.warning_type_price_up, PRICE, R.drawable.ic_warning_price),
        2 to Type(R.string.warning_type_price_down, PRICE, R.drawable.ic_warning_price),
        3 to Type(R.string.warning_type_day_rise, PERCENT, R.drawable.ic_warning_price),
        4 to Type(R.string.warning_type_day_fall, PERCENT, R.drawable.ic_warning_price),
        5 to Type(R.string.warning_type_five_min_rise, PERCENT, R.drawable.ic_warning_price),
        6 to Type(R.string.warning_type_five_min_fall, PERCENT, R.drawable.ic_warning_price),
        50 to Type(R.string.warning_type_turnover_rate, PERCENT, R.drawable.ic_warning_handicap),
        51 to Type(R.string.warning_type_volume, COUNT, R.drawable.ic_warning_handicap),
        52 to Type(R.string.warning_type_amount, COUNT, R.drawable.ic_warning_handicap),
        53 to Type(R.string.warning_type_bid_price, PRICE, R.drawable.ic_warning_handicap),
        54 to Type(R.string.warning_type_ask_price, PRICE, R.drawable.ic_warning_handicap),
        55 to Type(R.string.warning_type_volume_ratio, RATIO, R.drawable.ic_warning_handicap),
        56 to Type(R.string.warning_type_amplitude, PERCENT, R.drawable.ic_warning_handicap),
        15 to Type(R.string.warning_type_company_event, FORM, R.drawable.ic_warning_event),
        18 to Type(R.string.warning_type_announcement, FORM, R.drawable.ic_warning_event),
        16 to Type(R.string.warning_type_breakout_signal, FORM, R.drawable.ic_warning_signal),
        17 to Type(R.string.warning_type_support_signal, FORM, R.drawable.ic_warning_signal),
        11 to Type(R.string.warning_type_hk_short, FORM, R.drawable.ic_warning_insight),
        12 to Type(R.string.warning_type_us_short, FORM, R.drawable.ic_warning_insight),
        13 to Type(R.string.warning_type_fundamental, FORM, R.drawable.ic_warning_insight),
        14 to Type(R.string.warning_type_unusual_volume, FORM, R.drawable.ic_warning_insight)
    )

    private fun kind(type: Int): Int = types[type]?.kind ?: PRICE

    @JvmStatic
    fun getTypeName(type: Int): String =
        types[type]?.let { ResourceUtil.getStringFromTop(it.name) } ?: ""

    @JvmStatic
    fun getTypeIcon(type: Int): Drawable? = types[type]?.let { ResUtil.getDrawable(it.icon) }

    /** The name shown for condition [id] on a list opened for the condition [current]. */
    @JvmStatic
    fun getName(current: Int, id: Int): String = getTypeName(id)

    /** The icon of [type], dimmed when the type is one of [filter] (already set). */
    @JvmStatic
    @JvmOverloads
    fun getIcon(type: Int, filter: IntArray = IntArray(0)): Drawable? {
        val icon = getTypeIcon(type) ?: return null
        if (filter.contains(type)) {
            return icon.mutate().also { it.alpha = 0x66 }
        }
        return icon
    }

    @JvmStatic
    fun getConditionType(type: Int): String = getTypeName(type)

    /** How often a triggered alert is sent: 1 once, 2 once a day, 3 every time. */
    @JvmStatic
    fun getFrequencyText(notifyType: Int): String = ResourceUtil.getStringFromTop(
        when (notifyType) {
            2 -> R.string.warning_notify_daily
            3 -> R.string.warning_notify_always
            else -> R.string.warning_notify_once
        }
    )

    @JvmStatic
    fun getUnit(type: Int): String = when (kind(type)) {
        PERCENT -> "%"
        COUNT -> ResourceUtil.getStringFromTop(if (type == 51) R.string.warning_unit_shares else R.string.warning_unit_amount)
        else -> ""
    }

    @JvmStatic
    fun getHint(type: Int): String = ResourceUtil.getStringFromTop(
        when (kind(type)) {
            PERCENT -> R.string.warning_hint_percent
            COUNT -> R.string.warning_hint_count
            RATIO -> R.string.warning_hint_ratio
            else -> R.string.warning_hint_price
        }
    )

    @JvmStatic
    fun getMax(type: Int): Long = when (kind(type)) {
        PERCENT -> 1000L
        COUNT -> 999999999999L
        RATIO -> 1000L
        else -> 99999999L
    }

    @JvmStatic
    fun getDecimalPlaces(type: Int): Int = when (kind(type)) {
        PRICE -> 3
        COUNT -> 0
        else -> 2
    }

    /** Value input shown for types that take a value, gone for the others. */
    @JvmStatic
    fun getVisibility(type: Int): Int = if (kind(type) == FORM) View.GONE else View.VISIBLE

    /** The server keeps percentages in hundredths of a percent; other values as typed. */
    @JvmStatic
    fun getMultiplier(type: Int): Double = if (kind(type) == PERCENT) 100.0 else 1.0
}
