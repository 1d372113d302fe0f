package stickyheaders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Gives the measured and laid-out header view of a row's section. */
public interface HeaderViewProvider {
    View getHeader(RecyclerView parent, int position);

    /** Drops the cached headers, e.g. after the data changed. */
    void invalidate();
}
