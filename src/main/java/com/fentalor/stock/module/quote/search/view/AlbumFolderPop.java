/*
 * Builds a full-width popup holding a scrolling vertical list, one text row per album folder
 * labelled with its name and image count, and hands the tapped folder to the listener. The popup
 * does not dismiss itself on a tap, leaving that to the caller.
 */
package com.fentalor.stock.module.quote.search.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.yx.basic.common.album.data.AlbumFolder;
import com.yx.basic.utils.UIUtil;

import java.util.List;

/** Drop-down list of the albums, each with its image count; a tap picks that album. */
public class AlbumFolderPop extends PopupWindow {

    public interface OnFolderSelectListener {
        void onFolderSelected(AlbumFolder folder);
    }

    public AlbumFolderPop(Context context, List<AlbumFolder> folders, OnFolderSelectListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(ContextCompat.getColor(context, R.color.search_sticky_bg));
        int pad = UIUtil.dip2px(16f);
        for (AlbumFolder folder : folders) {
            TextView row = new TextView(context);
            // A folder with no file list counts as 0, so its row reads "Name (0)" rather than
            // failing.
            int count = folder.getAlbumFiles() == null ? 0 : folder.getAlbumFiles().size();
            row.setText(folder.getName() + " (" + count + ")");
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setOnClickListener(v -> listener.onFolderSelected(folder));
            list.addView(row);
        }
        // The ScrollView wraps the rows so a long folder list scrolls instead of running off
        // screen.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        setContentView(scroll);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable lets outside touches close the popup while drawing no
        // frame of its own.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
