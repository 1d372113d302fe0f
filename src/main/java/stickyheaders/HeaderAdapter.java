package stickyheaders;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** An adapter whose rows fall into sections, each shown under a sticky header. */
public interface HeaderAdapter {
    /** The section of a row; rows of one section share the id, a negative id has no header. */
    long getHeaderId(int position);

    RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent);

    void bindHeader(RecyclerView.ViewHolder holder, int position);

    int getItemCount();
}
