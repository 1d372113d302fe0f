/*
 * Formats nullable Doubles as display strings and inspects their decimal digits. The grouped and
 * fixed formatters each build a DecimalFormat pattern from a digit count and pass it to
 * formatWithPattern. formatWithPattern turns a null value into "--" and otherwise formats
 * BigDecimal.valueOf(d), so what gets rounded is the double's shortest decimal string rather than
 * its raw binary value. The truncated and default functions only fix arguments of those
 * formatters, while formatScaled rounds with BigDecimal.setScale instead of a pattern.
 */
package mod

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Counts digits after the point in Double.toString written without exponent, ignoring trailing zeros. For example, 1.50
 * prints as "1.5", giving 1; 2.0 gives 0; null gives 0.
 */
fun countDecimals(d: Double?): Int {
    if (d == null) return 0
    if (d.isNaN() || d.isInfinite()) return 0
    // toPlainString avoids exponent form: 1e-5 becomes "0.000010", and trimming the zeros leaves
    // "00001", so the result is 5.
    val str = BigDecimal.valueOf(d).toPlainString()
    val parts = str.split(".")
    val decimalPart = parts.getOrNull(1)
    return decimalPart?.trimEnd('0')?.length ?: 0
}

fun isZero(d: Double?): Boolean {
    return d == null || d == 0.0
}

fun formatWithPattern(d: Double?, pattern: String, roundingMode: RoundingMode): String {
    if (d == null) {
        return "--"
    }
    // A new DecimalFormat is built on every call, so no formatter instance is shared between
    // threads.
    return DecimalFormat(pattern).apply {
        this.roundingMode = roundingMode
    }.format(BigDecimal.valueOf(d))
}

fun formatGrouped(d: Double?, decimals: Int = 4, roundingMode: RoundingMode = RoundingMode.DOWN): String {
    // The "#" decimals are optional, so trailing zeros drop out. For example,
    // formatGrouped(1234.5, 2) uses "###,##0.##" and gives "1,234.5", and DOWN cuts 1.239 to
    // "1.23".
    val pattern = if (decimals > 0) {
        "###,##0.".let { prefix -> buildString {
            append(prefix)
            repeat(decimals) {
                append("#")
            }
        }}
    } else {
        "###,##0"
    }
    return formatWithPattern(d, pattern, roundingMode)
}

fun formatGroupedFixed(d: Double?, decimals: Int, roundingMode: RoundingMode = RoundingMode.HALF_UP): String {
    // The "0" decimals are mandatory and padded. For example, formatGroupedFixed(1234.5, 2) gives
    // "1,234.50", and HALF_UP turns 1.235 into "1.24".
    val pattern = if (decimals > 0) {
        "###,##0.".let { prefix -> buildString {
            append(prefix)
            repeat(decimals) {
                append("0")
            }
        }}
    } else {
        "###,##0"
    }
    return formatWithPattern(d, pattern, roundingMode)
}

fun formatFixed(d: Double?, decimals: Int = 4, roundingMode: RoundingMode = RoundingMode.DOWN): String {
    // There is no grouping separator here: formatFixed(1234.56789) uses "0.####" and DOWN, giving
    // "1234.5678".
    val pattern = if (decimals > 0) {
        "0.".let { prefix -> buildString {
            append(prefix)
            repeat(decimals) {
                append("#")
            }
        }}
    } else {
        "0"
    }
    return formatWithPattern(d, pattern, roundingMode)
}

fun formatTruncated(d: Double?, decimals: Int): String {
    // The rounding mode stays at formatGrouped's default of DOWN, so extra digits are cut off, not
    // rounded.
    return formatGrouped(d, decimals)
}

fun formatFixedTruncated(d: Double?, decimals: Int): String {
    return formatFixed(d, decimals)
}

fun formatPriceDefault(d: Double?): String {
    // Uses four optional decimals, grouped and rounded DOWN.
    return formatGrouped(d)
}

fun formatFixedDefault(d: Double?): String {
    return formatFixed(d)
}

// roundingMode takes the BigDecimal.ROUND_* values; 4 is ROUND_HALF_UP
fun formatScaled(d: Double?, scale: Int, roundingMode: Int = 4): String {
    return if (d == null) {
        "--"
    } else if (d.isNaN() || d.isInfinite()) {
        // BigDecimal cannot hold NaN or infinities, so these are returned as "NaN", "Infinity" or
        // "-Infinity".
        d.toString()
    } else {
        // The value is parsed from d.toString(), and toPlainString keeps the padded zeros. For
        // example, formatScaled(1.5, 3) gives "1.500", and formatScaled(2.5, 0) gives "3".
        BigDecimal(d.toString()).setScale(scale, roundingMode).toPlainString()
    }
}
