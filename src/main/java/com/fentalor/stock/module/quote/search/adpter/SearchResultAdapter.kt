/*
 * Maps each search result class to its own row layout and fills that row through an IViewInjector,
 * with one bind routine per result kind. The only shared state is keyword, which setKeyword stores
 * and highlight reads whenever a row's text is bound, so matching parts of titles, names, codes
 * and contents get the accent colour. Every clickable row sends its data item and injector to the
 * OnItemActionListener given at construction. The like icon on symbol and fund rows calls
 * onOptionToggle instead, with the watch state the item had when it was bound.
 */
package com.fentalor.stock.module.quote.search.adpter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.fentalor.stock.R
import com.fentalor.stock.module.information.views.LoginActions
import com.fentalor.stock.module.quote.search.api.SearchResponse
import com.fentalor.stock.module.quote.search.bean.SearchItemTitle
import com.fentalor.stock.utils.ImageLoader
import com.fentalor.stock.utils.ResourceUtil
import com.fentalor.stock.utils.TradeStockUtil
import com.fentalor.stock.views.YLCircleImageView
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.utils.DateUtil

import java.util.regex.Matcher
import java.util.regex.Pattern

import listitem.ContactItem
import listitem.NoMoreDataItem
import listitem.ListItem

/**
 * The listener is held for the adapter's lifetime, and every click handler set in init and in the
 * bind methods calls into it.
 */
class SearchResultAdapter(private val listener: OnItemActionListener) : SlimAdapter() {

    /**
     * A null or empty keyword means no highlighting. A null keyword also makes highlight wrap the
     * text unchanged without the empty-text check.
     */
    private var keyword: String? = null

    /**
     * Only rows bound after this call use the new keyword. Rows already on screen keep their old
     * spans until they are bound again.
     */
    fun setKeyword(text: String?) {
        this.keyword = text
    }

    init {
        // The footer and the spacer row at the end of init register a layout with an empty binder,
        // so they show static content and take no clicks.
        register(R.layout.search_footer_layout, NoMoreDataItem::class.java) { data, injector ->
        }

        // Section headers are not highlighted. The iv_next arrow takes its visibility from the
        // item, and a tap on the whole header goes to onItemClick like any result.
        register(
            R.layout.search_item_title,
            SearchItemTitle::class.java
        ) { data: SearchItemTitle, injector: IViewInjector? ->
            injector!!.text(R.id.tv_title, data.title)
            injector.visibility(R.id.iv_next, data.visibility())
            injector.findViewById<View>(R.id.tv_title)
            injector.itemView().setOnClickListener { view: View? ->
                listener.onItemClick(
                    data,
                    injector
                )
            }
        }

        register(
            R.layout.search_item_symbol,
            SearchResponse.SymbolBean::class.java
        ) { data: SearchResponse.SymbolBean, injector: IViewInjector? ->
            bindSymbol(
                data,
                injector!!
            ) }

        register(
            R.layout.search_item_strategy,
            SearchResponse.StrategyBean::class.java
        ) { data: SearchResponse.StrategyBean, injector: IViewInjector? ->
            bindStrategy(
                data,
                injector!!
            ) }

        register(
            R.layout.search_item_etf,
            SearchResponse.OtcFundBean::class.java
        ) { data: SearchResponse.OtcFundBean, injector: IViewInjector? ->
            bindEtf(
                data,
                injector!!
            ) }

        register(
            R.layout.search_item_news,
            SearchResponse.NewsBean::class.java
        ) { data: SearchResponse.NewsBean, injector: IViewInjector? ->
            bindNews(
                data,
                injector!!
            ) }

        // Live rows set their text fields here and leave the cover, avatar, status tag, duration
        // and animation to bindLive. The title and speaker name are highlighted, but the date is
        // only formatted.
        register(
            R.layout.search_item_live,
            SearchResponse.LiveBean::class.java
        ) { data: SearchResponse.LiveBean, injector: IViewInjector? ->
            injector!!.text(R.id.tv_title, highlight(data.title))
            injector.text(R.id.tv_user_name, highlight(data.speakerName))
            injector.visibility(R.id.iv_auth, if (data.authUser) View.VISIBLE else View.GONE)
            injector.text(R.id.tv_date, DateUtil.newsDateFormat(data.dataStr))

            bindLive(
                data,
                injector
            )

            injector.itemView().setOnClickListener { view: View? ->
                listener.onItemClick(
                    data,
                    injector
                )
            }
        }

        register(
            R.layout.search_item_post,
            SearchResponse.PostBean::class.java
        ) { data: SearchResponse.PostBean, injector: IViewInjector? ->
            bindPost(
                data,
                injector!!
            ) }

        register(
            R.layout.search_item_user,
            SearchResponse.UserBean::class.java
        ) { data: SearchResponse.UserBean, injector: IViewInjector? ->
            bindUser(
                data,
                injector!!
            ) }

        register(
            R.layout.search_item_help,
            SearchResponse.HelpBean::class.java
        ) { data: SearchResponse.HelpBean, injector: IViewInjector? ->
            bindHelp(
                data,
                injector!!
            ) }

        register(
            R.layout.search_item_question,
            SearchResponse.Question::class.java
        ) { data: SearchResponse.Question, injector: IViewInjector? ->
            bindQuestion(
                data,
                injector!!
            ) }
        register(R.layout.search_item_space, ContactItem::class.java) { data, injector ->
        }
    }

    /**
     * Both the title and the body are highlighted, so a keyword that only appears in the content
     * is still coloured.
     */
    private fun bindHelp(data: SearchResponse.HelpBean, injector: IViewInjector) {
        injector.text(R.id.tv_title, highlight(data.title))
        injector.text(R.id.tv_content, highlight(data.content))
        injector.itemView().setOnClickListener { view: View? ->
            listener.onItemClick(
                data,
                injector
            )
        }
    }

    /**
     * Every view touched here has its visibility set in every branch. Because of that, the view's
     * state depends only on the current item's liveStatus, not on whatever item it showed before.
     */
    private fun bindLive(data: SearchResponse.LiveBean, injector: IViewInjector) {

            // The cover is set to circle mode before loading, so the placeholder and the loaded
            // image are both clipped the same way.
            val icon = injector.findViewById(R.id.iv_live_cover) as YLCircleImageView
            val avatar = injector.findViewById(R.id.iv_avatar) as ImageView
            icon.setCircle(true)
            ImageLoader.loadWithResourcePlaceholder(
                icon.context, data.coverImg,
                R.drawable.placeholder_disscuss_white, icon
            )
            ImageLoader.loadWithPlaceholder(avatar.context, data.speakerAvatar,
                avatar, R.drawable.placeholder_avatar)

            val status = data.liveStatus
            val llLiveState = injector.findViewById(R.id.ll_live_state) as LinearLayout
            val tvState = injector.findViewById(R.id.tv_state) as TextView
            llLiveState.visibility = View.VISIBLE
            // 1: preview, 5: playback, 4: finished, 2 and 3: playing
            when (status) {
                1 -> {
                    injector.visibility(R.id.ll_live_state, View.VISIBLE)
                    tvState.text = ResourceUtil.getStringFromTop(R.string.live_preview)
                    llLiveState.setBackgroundResource(R.drawable.bg_announce_tag)
                }
                5 -> {
                    injector.visibility(R.id.ll_live_state, View.VISIBLE)
                    tvState.text = ResourceUtil.getStringFromTop(R.string.playback)
                    llLiveState.setBackgroundResource(R.drawable.bg_feed_play_back)
                }
                4 -> {
                    injector.visibility(R.id.ll_live_state, View.VISIBLE)
                    tvState.text = ResourceUtil.getStringFromTop(R.string.live_finish)
                    llLiveState.setBackgroundResource(R.drawable.bg_feed_play_back)
                }
                2, 3 -> {
                    injector.visibility(R.id.ll_live_state, View.VISIBLE)
                    tvState.text = ResourceUtil.getStringFromTop(R.string.playing)
                    llLiveState.setBackgroundResource(R.drawable.bg_playing_tag)
                }
                else -> {
                    // Any status outside 1 to 5 hides the tag completely, even though it was made
                    // visible just above.
                    llLiveState.visibility = View.GONE
                }
            }
            val tvDuration = injector.findViewById(R.id.tv_live_duration) as TextView
            // Only playback (status 5) shows a duration.
            if (data.liveStatus == 5) {
                tvDuration.visibility = View.VISIBLE
                tvDuration.text = data.durationText
            } else {
                tvDuration.visibility = View.GONE
            }

            val lottieAnimationView = injector.findViewById(R.id.lottie_play) as LottieAnimationView
            // Statuses 2 and 3 both mean playing, so they share the running animation. Every other
            // status hides it and cancels it, which stops an animation started for an earlier
            // item.
            if (data.liveStatus == 2) {
                lottieAnimationView.visibility = View.VISIBLE
                lottieAnimationView.playAnimation()
            } else if (data.liveStatus == 3) {
                lottieAnimationView.visibility = View.VISIBLE
                lottieAnimationView.playAnimation()
            } else {
                lottieAnimationView.visibility = View.GONE
                lottieAnimationView.cancelAnimation()
            }
    }

    /**
     * Builds the code label before highlighting, so a keyword that includes the market suffix can
     * match. For example, symbol "AAPL" with market "us" gives "AAPL.US". When isUSStockOpt is
     * true, the bare symbol is shown instead.
     */
    private fun bindSymbol(data: SearchResponse.SymbolBean, injector: IViewInjector) {
        injector.text(R.id.tv_stock_name, highlight(data.name))
        val symbolText =
            if (data.isUSStockOpt()) data.symbol else String.format(
                "%s%s%s",
                data.symbol,
                ".",
                data.market.uppercase()
            )
        injector.text(R.id.tv_stock_code, highlight(symbolText))
        // The filled or outline heart reflects isOpt at bind time. The toggle handler below passes
        // that same value, and the listener decides what to change.
        injector.image(
            R.id.iv_like,
            if (data.isOpt) R.drawable.ic_search_like else R.drawable.ic_search_like_normal
        )
        // The heart has its own click handler, so a tap on it reports onOptionToggle rather than
        // opening the item.
        injector.clicked(R.id.iv_like) { listener.onOptionToggle(data.isOpt, data) }
        injector.itemView().setOnClickListener { listener.onItemClick(data, injector) }
    }

    private fun bindEtf(
        data: SearchResponse.OtcFundBean,
        injector: IViewInjector
    ) {
        injector.text(R.id.tv_etf_name, highlight(data.name))
        injector.text(R.id.tv_etf_code, highlight(data.symbol))
        injector.image(
            R.id.iv_like,
            if (data.isOpt) R.drawable.ic_search_like else R.drawable.ic_search_like_normal
        )
        // The fund type label is hidden only when otcFundName is null. Any non-null value, even an
        // empty one, keeps the label visible.
        val tvType = injector.findViewById(R.id.tv_etf_type) as TextView
        if (data.otcFundName == null) {
            tvType.visibility = View.GONE
        } else {
            tvType.visibility = View.VISIBLE
            tvType.text = data.otcFundName
        }
        injector.itemView().setOnClickListener { view: View? ->
            listener.onItemClick(
                data,
                injector
            )
        }
        injector.clicked(R.id.iv_like) { view: View? ->
            listener.onOptionToggle(
                data.isOpt,
                data
            )
        }
    }


    private fun bindNews(data: SearchResponse.NewsBean, injector: IViewInjector) {
        injector.text(R.id.tv_news_title, highlight(data.title))
        // The source line joins the source name and the formatted timestamp with a middle dot.
        // Neither part is highlighted.
        injector.text(
            R.id.tv_news_source,
            data.source + " · " + DateUtil.newsDateFormat(data.getTimestamp())
        )
        injector.itemView().setOnClickListener { view: View? ->
            listener.onItemClick(
                data,
                injector
            )
        }
    }

    /**
     * Only the nickname is highlighted. The avatar falls back to the shared avatar placeholder
     * until the image loads, or if it fails.
     */
    private fun bindUser(data: SearchResponse.UserBean, injector: IViewInjector) {
        injector.text(R.id.tv_user_name, highlight(data.nickname))
        val avatar = injector.findViewById(R.id.iv_avatar) as ImageView
        ImageLoader.loadWithPlaceholder(
            avatar.context,
            data.avatar,
            avatar,
            R.drawable.placeholder_avatar
        )
        injector.itemView().setOnClickListener { view: View? ->
            listener.onItemClick(
                data,
                injector
            )
        }
    }

    /**
     * Posts of type 5 show their parsed content in the title view, limited to three lines, and
     * hide the separate content view. All other types show a highlighted title and a highlighted
     * content view.
     */
    private fun bindPost(data: SearchResponse.PostBean, injector: IViewInjector) {
        val tvTitle = injector.findViewById(R.id.tv_title) as TextView
        if (data.postType == 5) {
            tvTitle.text = TradeStockUtil.parseContent(data.content)
            LoginActions.applyLineLimit(tvTitle, 3)
            injector.visibility(R.id.tv_content,View.GONE)
        } else {
            tvTitle.text = highlight(data.title)
            // Resets the line cap that the type-5 branch may have applied to this same view on an
            // earlier bind. Without it, a long title could stay cut to three lines.
            tvTitle.maxLines = Int.MAX_VALUE
            injector.visibility(R.id.tv_content,View.VISIBLE)
            injector.text(R.id.tv_content, highlight(data.content))
        }
        injector.text(R.id.tv_date, DateUtil.newsDateFormat(data.dataStr))
        injector.text(R.id.tv_user_name, highlight(data.creatorNick))
        val avatar = injector.findViewById(R.id.iv_avatar) as ImageView
        ImageLoader.loadWithPlaceholder(
            avatar.context,
            data.creatorAvatar,
            avatar,
            R.drawable.placeholder_avatar
        )
        injector.itemView().setOnClickListener { view: View? ->
            listener.onItemClick(
                data,
                injector
            )
        }
    }

    /**
     * Highlights both the strategy name and its brief, then opens the item on tap.
     */
    private fun bindStrategy(
        data: SearchResponse.StrategyBean,
        injector: IViewInjector
    ) {
        injector.text(R.id.tv_strategy_name, highlight(data.name))
        injector.text(R.id.tv_strategy_desc, highlight(data.brief))
        injector.itemView().setOnClickListener { view: View? ->
            listener.onItemClick(
                data,
                injector
            )
        }
    }


    /**
     * Questions have no title, so only the content is highlighted.
     */
    private fun bindQuestion(
        data: SearchResponse.Question,
        injector: IViewInjector
    ) {
        injector.text(R.id.tvContent, highlight(data.content))
        injector.itemView().setOnClickListener { view: View? ->
            listener.onItemClick(
                data,
                injector
            )
        }
    }

    /**
     * Returns a new builder holding org, with each case-insensitive match of keyword coloured with
     * colorAccent. Null or empty text gives an empty builder, and any exception while building
     * also gives an empty builder. Example: keyword "ap" over "Apple app" colours positions 0–2
     * ("Ap") and 6–8 ("ap").
     */
    private fun highlight(org: String?): SpannableStringBuilder {
        try {
            return if (keyword == null) {
                SpannableStringBuilder(org)
            } else if (TextUtils.isEmpty(org)) {
                SpannableStringBuilder("")
            } else {
                val result = SpannableStringBuilder(org)
                //不用替换
                if (TextUtils.isEmpty(keyword)) {
                    return result
                }
                // Pattern.quote makes the keyword match literally, so a keyword like "aapl.us"
                // matches only a real dot and characters such as "(" cannot break compilation.
                val pattern: Pattern =
                    Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE)
                val matcher: Matcher = pattern.matcher(result)
                // find() continues from the end of the previous match, so matches never overlap.
                // Each one gets its own span, so several occurrences are all coloured.
                while (matcher.find()) {
                    val pos: Int = matcher.start()
                    val len: Int = matcher.end()
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto text inserted
                    // at either edge of a match.
                    result.setSpan(
                        ForegroundColorSpan(ResourceUtil.getColorFromTop(R.color.colorAccent)), pos, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                result
            }
        } catch (e: Exception) {
        }
        return SpannableStringBuilder("")
    }

    /**
     * Implemented by the screen that owns this adapter. Both callbacks receive the bound item, and
     * onItemClick also receives the row's injector so the receiver can reach the row's views.
     */
    interface OnItemActionListener {
        fun onItemClick(
            data: ListItem, injector: IViewInjector
        )

        /**
         * The option argument is the item's isOpt as it was at bind time, not a flipped value.
         */
        fun onOptionToggle(
            option: Boolean, data: ListItem
        )
    }

}
