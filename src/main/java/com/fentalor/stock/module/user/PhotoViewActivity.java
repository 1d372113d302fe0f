/*
 * Shows a swipeable, zoomable gallery of image locations passed in through launch. launch packs
 * the list and a zero-based start index into the Intent. onCreate reads them back, finishes at
 * once if the list is missing or empty, and builds the "current/total" title. initView then wires
 * a ViewPager whose pages load each entry with Glide into a PinchImageView. The pageTitle field is
 * shared by onCreate and the page listener, which rewrites it on every selection.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.views.PinchImageView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.utils.log.YXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 图片预览页面.
 */

public class PhotoViewActivity extends BaseActivity {

    private static final String KEY_PATHS = "key_paths";
    private static final String KEY_PATH_INDEX = "key_path_index";
    private static final String TAG = "PhotoViewActivity";

    private ViewPager viewPager;
    private List<String> paths;
    private TitleBar titleBar;
    private String pageTitle;

    /**
     * A null or empty list is logged as an error and the screen is not started. page is a
     * zero-based index into paths.
     */
    public static void launch(Context context, ArrayList<String> paths, int page) {
        if (paths == null || paths.isEmpty()) {
            YXLog.e(TAG, ResourceUtil.getStringFromTop(R.string.no_paras));
            return;
        }
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(KEY_PATHS, paths);
        intent.putExtra(KEY_PATH_INDEX, page);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        Intent intent = getIntent();
        paths = intent.getStringArrayListExtra(KEY_PATHS);
        if (paths == null || paths.size() == 0) {
            finish();
            return;
        }
        // Falls back to 1 when no index was passed. The title shows the index plus one over the
        // count, e.g. index 0 with 3 paths gives "1/3".
        int currentPage = intent.getIntExtra(KEY_PATH_INDEX, 1);
        pageTitle = String.format(Locale.CANADA, "%d%s%d", currentPage + 1, "/", paths.size());
        initView();
    }

    private void initView() {
        titleBar =  findViewById(R.id.title_bar);
        titleBar.setTitle(pageTitle);
        viewPager = findViewById(R.id.photo_vp);
        // Pages are created on demand, and the inflated View itself is the key object. That is why
        // isViewFromObject compares identity and destroyItem removes that same object from the
        // container.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return paths.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Inflated without a parent and added by hand, because the PagerAdapter contract
                // needs the page attached to the container before it is returned. The progress bar
                // stays visible until Glide reports success or failure.
                final View view = LayoutInflater.from(PhotoViewActivity.this).inflate(R.layout.photo_view_item, null);
                ProgressBar progressBar = view.findViewById(R.id.progress_bar);
                progressBar.setVisibility(View.VISIBLE);
                final PinchImageView photoView = view.findViewById(R.id.photo_iv);
                container.addView(view);
                // A CustomViewTarget bound to photoView ties the request to that view. A failed
                // load only hides the spinner and leaves the page blank.
                Glide.with(photoView).load(paths.get(position)).into(new CustomViewTarget<View, Drawable>(photoView) {
                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        photoView.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        photoView.setImageDrawable(resource);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    protected void onResourceLoading(@Nullable Drawable placeholder) {}
                });
                return view;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes the pager discard and recreate every page whenever
                // notifyDataSetChanged is called.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so selecting the third of five pages shows "3/5".
                pageTitle = String.format(Locale.CHINA, "%d%s%d", position + 1, "/", paths.size());
                titleBar.setTitle(pageTitle);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // The listener is registered first, so a non-zero start index also fires onPageSelected
        // and rewrites the title; index 0 keeps the title built in onCreate.
        viewPager.setCurrentItem(getIntent().getIntExtra(KEY_PATH_INDEX, 1));
    }
}
