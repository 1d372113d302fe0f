package mod

import java.math.RoundingMode

/** The number formats of NumberFormatUtil.kt under one name, for Java and Kotlin callers. */
object NumberFormatUtil {
    @JvmStatic
    fun isZero(d: Double?): Boolean = mod.isZero(d)

    @JvmStatic
    fun formatWithPattern(d: Double?, pattern: String, roundingMode: RoundingMode): String =
        mod.formatWithPattern(d, pattern, roundingMode)

    @JvmStatic
    fun formatFixedTruncated(d: Double?, decimals: Int): String = mod.formatFixedTruncated(d, decimals)

    @JvmStatic
    fun formatPriceDefault(d: Double?): String = mod.formatPriceDefault(d)

    @JvmStatic
    fun formatFixedDefault(d: Double?): String = mod.formatFixedDefault(d)

    @JvmStatic
    @JvmOverloads
    fun formatScaled(d: Double?, scale: Int, roundingMode: Int = 4): String = mod.formatScaled(d, scale, roundingMode)

    /** Scaled to the given decimals, rounding half up. */
    @JvmStatic
    fun formatScaleDefault(d: Double?, scale: Int): String = mod.formatScaled(d, scale)
}
