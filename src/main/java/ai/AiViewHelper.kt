package ai

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import com.fentalor.stock.module.ai.AiLoader
import com.fentalor.stock.module.information.dialog.NewsAiSummaryDialog
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.log.YXLog
import feature.FeatureSwitch

/**
 * The AI assistant entries: an entry view shows only while the AI feature is on, and opens the
 * assistant (the AI center site) when tapped; a news item's entry opens its AI summary.
 */
object AiViewHelper {
    @JvmStatic
    val instance: AiViewHelper get() = this

    @get:JvmName("aiEnabled")
    val isAiEnabled: Boolean get() = FeatureSwitch.isEnabled(Feature.AI_ACCESS)

    @JvmStatic
    fun isAiEnabled(): Boolean = isAiEnabled

    @JvmStatic
    fun isEnabled(): Boolean = isAiEnabled

    /** Shows the entry view while AI is on; tapping it opens the assistant. */
    @JvmStatic
    fun bindView(view: View?) {
        view ?: return
        view.visibility = if (isAiEnabled) View.VISIBLE else View.GONE
        view.setOnClickListener { openAi(it.context) }
    }

    @JvmStatic
    fun setup(view: View?) = bindView(view)

    @JvmStatic
    fun bind(view: View?) = bindView(view)

    /** A news item's entry: tapping it loads the AI summary of that article and opens it. */
    @JvmStatic
    fun bind(view: View?, fragment: Fragment, newsId: Any?) {
        view ?: return
        view.visibility = if (isAiEnabled && newsId != null) View.VISIBLE else View.GONE
        view.setOnClickListener {
            AiLoader().getInformationSummary(newsId.toString()).subscribe({
                if (it.isSuccess && fragment.isAdded) {
                    NewsAiSummaryDialog.show(fragment.childFragmentManager, newsId.toString(), it.data?.content)
                }
            }, { YXLog.e("AiViewHelper", it) })
        }
    }

    @JvmStatic
    fun openAi(context: Context) = openCenter(context, null, null)

    /** Opens the assistant with a question already asked. */
    fun showQuestion(context: Context, question: String?) = openCenter(context, "keyword", question)

    /** Opens the assistant about one article. */
    @JvmStatic
    fun askAboutArticle(context: Context, artId: String) = openCenter(context, "artId", artId)

    private fun openCenter(context: Context, key: String?, value: String?) {
        val base = GlobalSettingManager.get().serverUrls?.aiCenter?.url ?: return
        val builder = Uri.parse(base).buildUpon()
        if (key != null && !value.isNullOrEmpty()) builder.appendQueryParameter(key, value)
        CommonWebViewActivity.start(context, "", builder.build().toString())
    }
}
