package tradetag

import android.widget.TextView
import com.fentalor.stock.R

/** Order tags shown at the start of an order row's trade type. */
fun TextView.setConditionIcon() = setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trade_tag_condition, 0, 0, 0)

fun TextView.setOddLotIcon() = setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trade_tag_odd_lot, 0, 0, 0)

fun TextView.setNtIcon() = setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trade_tag_night, 0, 0, 0)
