/*
 * Holds the title, description and links of one share and builds the text that is shared or
 * copied. The text is the title on its own line, then the description followed by a blank line,
 * then one link. getLink chooses qrLink first, then pageLink, then shortLink, and returns an empty
 * string when none is set. webLink is stored but never read here. Every link setter turns each
 * ":///" into "://".
 */
package share

import android.content.Context
import android.text.TextUtils

import com.fentalor.stock.R
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.utils.Check
import com.yx.basic.utils.Utils

class ShareContent {
    private var description = ""
    private var title = ""
    private var webLink = ""
    private var shortLink = ""
    private var pageLink = ""
    private var qrLink = ""

    val shareText: String
        get() = buildShareText(getLink())

    fun copyToClipboard(context: Context) {
        if (Utils.CopyToClipboard(context, shareText))
            // The message is shown only when the copy call returns true.
            Tip.showErrorToast(context.resources.getString(R.string.copy_link_success))
    }

    /**
     * Empty parts and their line breaks are skipped. For example, title "A", description "B" and
     * link "L" give "A\nB\n\nL", and with no title or description the result is just the link,
     * which may be empty.
     */
    fun buildShareText(link: String): String {
        return StringBuilder().apply {
            if (!TextUtils.isEmpty(title)) {
                append(title)
                append("\n")
            }
            if (!TextUtils.isEmpty(description)) {
                append(description)
                append("\n\n")
            }
            append(link)
        }.toString()
    }

    fun getLink(): String {
        return when {
            Check.isNotEmpty(qrLink) -> qrLink
            Check.isNotEmpty(pageLink) -> pageLink
            Check.isNotEmpty(shortLink) -> shortLink
            else -> ""
        }
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setDescription(description: String) {
        this.description = description
    }

    fun setShortLink(value: String) {
        this.shortLink = value.replace(":///", "://")
    }

    fun setWebLink(value: String) {
        this.webLink = value.replace(":///", "://")
    }

    fun setPageLink(value: String) {
        this.pageLink = value.replace(":///", "://")
    }

    fun setQrLink(value: String) {
        this.qrLink = value.replace(":///", "://")
    }

}
