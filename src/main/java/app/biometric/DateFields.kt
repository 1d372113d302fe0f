package app.biometric

import java.util.Calendar
import java.util.Date

/** One calendar field (a Calendar constant, e.g. 6 = DAY_OF_YEAR) of the date, in the default zone. */
internal fun getDateField(date: Date, field: Int): Int =
    Calendar.getInstance().apply { time = date }.get(field)
