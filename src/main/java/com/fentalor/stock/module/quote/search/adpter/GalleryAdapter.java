/*
 * Feeds a ViewPager one full-screen ImageView per image, loaded with Glide. Each page's key object
 * is the ImageView itself, which is why isViewFromObject compares by identity and destroyItem
 * casts the key back to a View to remove it.
 */
package com.fentalor.stock.module.quote.search.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.yx.basic.common.album.data.AlbumFile;

import java.util.List;

/** Pages of full-size previews of the chosen images. */
public class GalleryAdapter extends PagerAdapter {

    /**
     * Kept as passed, not copied; a null list gives zero pages.
     */
    private final List<?> images;
    private final Context context;

    public GalleryAdapter(List<?> images, Context context) {
        this.images = images;
        this.context = context;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Object item = images.get(position);
        // An AlbumFile is loaded from its path; any other element goes to Glide as it is.
        Glide.with(context).load(item instanceof AlbumFile ? ((AlbumFile) item).getPath() : item).into(image);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
