/*
 * Formats a nullable date with the given pattern, returning null for null input.
 */
package mod

import java.text.SimpleDateFormat
import java.util.Date

object DateFormatter {
    @JvmStatic
    fun formatDate(date: Date?, pattern: String): String? {
        return date?.let { SimpleDateFormat(pattern).format(it) }
    }
}
