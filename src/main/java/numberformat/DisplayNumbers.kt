package numberformat

import java.math.BigDecimal

/** The number as plain text without trailing zeros, e.g. 12.50 -> "12.5", 1E+3 -> "1000". */
fun Double.toDisplayString(): String = BigDecimal.valueOf(this).stripTrailingZeros().toPlainString()
