/*
 * Shows picked feedback images as a grid of thumbnails followed by one add cell, up to five cells
 * in all. The image list is the caller's own list, so deletes here change it directly. The add
 * cell forwards taps to the listener set by setAddClickListener.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.GlideUtil;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.SquareImgView;
import com.yx.basic.base.BaseApplication;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private Context                context;
    private AddClickListener       listener;
    private ArrayList<String> imagesList;

    public ImageAdapter(Context context, ArrayList<String> imagesList) {
        this.context = context;
        this.imagesList = imagesList;
    }

    private void onAddImageClicked(View view) {
        if (listener != null) {
            listener.onAddClick();
        }
    }

    private void onDeleteClick(int position, View view) {
        // Removes the entry from the shared list, then rebinds every cell, because each bound
        // click handler captured a fixed position that shifts after a removal.
        imagesList.remove(position);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        // One cell per image plus the add cell, capped at 5. So 2 images give 3 cells, 4 give 5,
        // and 5 give 5 with no add cell, which means no sixth image can be added here.
        return Math.min(imagesList.size() + 1, 5);
    }

    public void onBindViewHolder(ImageViewHolder holder, int position) {
        final int holderPos = position;
        // Positions below the list size are images; the position right after them is the add cell.
        if (holderPos < imagesList.size()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(BaseApplication.get(), imagesList.get(holderPos), holder.image);
            // Tapping a thumbnail opens the full viewer on the whole list at this index.
            holder.image.setOnClickListener(view -> PhotoViewActivity.launch(BaseApplication.getTopActivity(), imagesList, holderPos));
            holder.deleteButton.setOnClickListener(view -> onDeleteClick(holderPos, view));
            return;
        }
        holder.image.setImageDrawable(ResUtils.getDrawable(context, R.drawable.icon_add_pic));
        // The add cell hides the delete icon but keeps its space, since INVISIBLE is used rather
        // than GONE.
        holder.deleteButton.setVisibility(View.INVISIBLE);
        holder.image.setOnClickListener(view -> onAddImageClicked(view));
    }

    public interface AddClickListener {
        void onAddClick();
    }

    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.delete_image, parent, false));
    }

    public void setAddClickListener(AddClickListener listener) {
        this.listener = listener;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        SquareImgView image;
        ImageView     deleteButton;

        ImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.pic_iv);
            deleteButton = view.findViewById(R.id.delete_iv);
        }
    }


}
