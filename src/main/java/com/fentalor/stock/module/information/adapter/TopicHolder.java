/*
 * Shows a topic's title and cover in a row. Only the cover is clickable, and a click hands the
 * bound Topic to the listener given at construction.
 */
package com.fentalor.stock.module.information.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fentalor.stock.R;
import com.fentalor.stock.module.information.api.response.Topic;

import androidx.core.util.Consumer;

/** A topic's row: its cover and title; a click on the cover goes to the listener. */
public class TopicHolder extends RecyclerView.ViewHolder {

    private final Consumer<Object> listener;
    private final TextView titleView;
    private final ImageView coverView;

    public TopicHolder(Consumer<Object> listener, @NonNull View itemView) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(R.id.topic_title_tv);
        coverView = itemView.findViewById(R.id.topic_cover_iv);
    }

    public void bind(Topic topic) {
        titleView.setText(topic.getTitle());
        Glide.with(coverView).load(topic.getCover()).into(coverView);
        // The click listener is replaced on every bind, so a recycled holder reports the topic it
        // shows now. The Topic reaches the listener as Object, so the listener has to cast it.
        coverView.setOnClickListener(v -> listener.accept(topic));
    }
}
