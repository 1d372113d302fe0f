/*
 * Shows album images in a grid and keeps a selection list that taps change. In choice mode a tap
 * replaces the selection with that image and the check marks are hidden; otherwise a tap removes a
 * selected image or adds an unselected one while fewer than maxSize are chosen. Each change
 * redraws all rows and passes the listener a copy of the selection, while getSelectedFiles returns
 * the live list.
 */
package com.fentalor.stock.module.quote.search.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fentalor.stock.R;
import com.yx.basic.common.album.data.AlbumFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Image grid of an album. In choice mode a tap picks that one image at once; otherwise taps
 * toggle images, up to maxSize, and the listener gets the selection after each change.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {

    public interface OnSelectListener {
        void onSelect(ArrayList<AlbumFile> selected);
    }

    private final Context context;
    private final boolean choiceMode;
    private final int maxSize;
    private final List<AlbumFile> files = new ArrayList<>();
    private final ArrayList<AlbumFile> selected = new ArrayList<>();
    private OnSelectListener listener;

    public AlbumAdapter(List<AlbumFile> files, Context context, boolean choiceMode, int maxSize, OnSelectListener listener) {
        this.context = context;
        this.choiceMode = choiceMode;
        // A maxSize of zero or below becomes 1, so multi-select always allows at least one image.
        this.maxSize = Math.max(1, maxSize);
        this.listener = listener;
        if (files != null) {
            // Copies the references into the adapter's own list, so later changes to the caller's
            // list do not show until setAlbumFiles.
            this.files.addAll(files);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setAlbumFiles(List<AlbumFile> list) {
        files.clear();
        // The selection is dropped along with the old files, without a listener call.
        selected.clear();
        if (list != null) {
            files.addAll(list);
        }
        notifyDataSetChanged();
    }

    public ArrayList<AlbumFile> getSelectedFiles() {
        // Returns the adapter's own list, not a copy; changing it changes what the rows show at
        // the next bind.
        return selected;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_album_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AlbumFile file = files.get(position);
        Glide.with(context).load(file.getPath()).centerCrop().into(holder.image);
        holder.check.setVisibility(choiceMode ? View.GONE : View.VISIBLE);
        // Membership is checked with contains, so a file counts as selected when it equals one in
        // the list.
        holder.check.setSelected(selected.contains(file));
        holder.itemView.setOnClickListener(v -> onImageClick(file));
    }

    private void onImageClick(AlbumFile file) {
        if (choiceMode) {
            selected.clear();
            selected.add(file);
        } else if (!selected.remove(file)) {
            if (selected.size() >= maxSize) {
                // A tap on a new image when the selection is full is ignored, with no redraw and
                // no listener call: with maxSize 3 and three chosen, tapping a fourth changes
                // nothing.
                return;
            }
            selected.add(file);
        }
        // Whole-list refresh because in choice mode the previously chosen row also changes its
        // check state.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelect(new ArrayList<>(selected));
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView check;

        Holder(View v) {
            super(v);
            image = v.findViewById(R.id.iv_image);
            check = v.findViewById(R.id.iv_check);
        }
    }
}
