/*
 * Shows a list of Topic rows, binding each one through TopicHolder and opening its detail page in
 * CommonWebViewActivity on tap.
 */
package com.fentalor.stock.module.information.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Consumer
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.information.api.response.Topic
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.yx.basic.common.HttpDomainPath

class TopicAdapter(
    private val context: Context,
    private val topics: List<Topic>,
    private val clickListener: Consumer<Any>
) : RecyclerView.Adapter<TopicHolder>() {

    private fun openTopic(holder: TopicHolder, view: View) {
        // The position is read at click time, not bind time. getOrNull turns NO_POSITION or an
        // index past the list into null, so such taps do nothing.
        val pos = holder.adapterPosition
        val topic = topics.getOrNull(pos)
        if (topic != null) {
            val topicId = topic.topic_id
            // A topic_id of 42 gives /hqzx/smart/topic.html#/detail/42, which buildWebUrl turns
            // into the full page address, opened with an empty title.
            val topicUrl = String.format("/hqzx/smart/topic.html#/detail/%s", topicId)
            CommonWebViewActivity.launch(context, "", HttpDomainPath.buildWebUrl(topicUrl))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false)
        // clickListener is handed to the holder, and this adapter itself does not call it.
        val holder = TopicHolder(clickListener, view)
        // The listener is attached once per created view and resolves the topic on each click, so
        // recycled holders open the right topic.
        view.setOnClickListener { openTopic(holder, it) }
        return holder
    }

    override fun onBindViewHolder(holder: TopicHolder, position: Int) {
        holder.bind(topics[position])
    }

    override fun getItemCount(): Int {
        return topics.size
    }
}
