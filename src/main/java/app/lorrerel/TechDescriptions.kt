package app.lorrerel

import com.fentalor.stock.R
import com.fentalor.stock.utils.ResourceUtil

import java.util.Locale

/**
 * Returns the localized description of a technical indicator, or an empty string for an unknown type.
 */
fun techDescription(techType: String): String {
    // Input is lowercased with locale-independent rules before matching, so "MACD" and "Macd"
    // both select the macd text. Unlisted types fall through to an empty string rather than
    // throwing.
    return when (techType.lowercase(Locale.ROOT)) {
        "ma" -> ResourceUtil.getString(R.string.ma_tech_desc)
        "ema" -> ResourceUtil.getString(R.string.ema_tech_desc)
        "dma" -> ResourceUtil.getString(R.string.dma_tech_desc)
        "emv" -> ResourceUtil.getString(R.string.emv_tech_desc)
        "mavol" -> ResourceUtil.getString(R.string.mavol_tech_desc)
        "macd" -> ResourceUtil.getString(R.string.macd_tech_desc)
        "kdj" -> ResourceUtil.getString(R.string.kdj_tech_desc)
        "rsi" -> ResourceUtil.getString(R.string.rsi_tech_desc)
        "boll" -> ResourceUtil.getString(R.string.boll_tech_desc)
        "sar" -> ResourceUtil.getString(R.string.sar_tech_desc)
        "wr" -> ResourceUtil.getString(R.string.wr_tech_desc)
        "iv" -> ResourceUtil.getString(R.string.iv_tech_desc)
        "cr" -> ResourceUtil.getString(R.string.cr_tech_desc)
        "arbr" -> ResourceUtil.getString(R.string.arbr_tech_desc)
        "zaldavex_channel" -> ResourceUtil.getString(R.string.zaldavex_channel_tech_desc)
        else -> ""
    }
}
