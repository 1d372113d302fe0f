/*
 * Shows the banners of one page position as a rotating strip whose height comes from a
 * width:height ratio. newInstance puts position, ratio and interval into the arguments.
 * onCreateView builds the strip hidden, with its size rule, page views and click handling.
 * onViewCreated loads the position's banners, and showBanners shows or hides the strip from the
 * result. When the view goes, the load is cancelled, turning stops and banner is set to null, so a
 * late result does nothing.
 */
package com.fentalor.stock.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.BannerData;
import com.fentalor.stock.module.quote.api.response.BannerResponse;
import com.fentalor.stock.utils.GlideUtil;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.views.banner.CustomBanner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * The rotating banners of one page position, shown at a width:height ratio such as "4:1"; hidden
 * while there are none.
 */
public class BannersFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final String ARG_RATIO = "ratio";
    private static final String ARG_INTERVAL = "interval";

    /**
     * One list that showBanners refills, so the strip is always handed the same list instance.
     */
    private final List<BannerData> banners = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private CustomBanner<BannerData> banner;
    private CustomBanner.BannerPageAdapter<BannerData> pageAdapter;

    public static BannersFragment newInstance(int position, String ratio, long intervalMillis) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_RATIO, ratio);
        args.putLong(ARG_INTERVAL, intervalMillis);
        BannersFragment fragment = new BannersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read once per view; a missing or malformed ratio falls back to 4, which is 4:1.
        float ratio = parseRatio(requireArguments().getString(ARG_RATIO));
        banner = new CustomBanner<BannerData>(inflater.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // The height follows the width and ignores the parent's height spec. With ratio 4
                // and width 1080, the height is forced to exactly 270.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY));
            }
        };
        pageAdapter = new CustomBanner.BannerPageAdapter<BannerData>() {
            @Override
            public View createView(Context context, int position) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return imageView;
            }

            @Override
            public void bindView(Context context, View view, int position, BannerData data) {
                GlideUtil.loadCropped(context, data == null ? null : data.getPictureUrl(), R.drawable.banner_placeholder_4_1, (ImageView) view);
            }
        };
        banner.setOnPageStateChangeListener(new CustomBanner.BannerPageStateListener<BannerData>() {
            @Override
            public void onPageSelected(int position, BannerData data) {
            }

            @Override
            public void onPageClick(int position, BannerData data) {
                // getActivity is null once the fragment is detached, so a click arriving then is
                // dropped.
                if (data != null && getActivity() != null) {
                    StockUtils2.showAdBanner(getActivity(), data.getNewsJumpType(), data.getStepUrl(), data.getNewsId());
                }
            }
        });
        // Starts hidden, so nothing shows before the load returns, nor after it returns no
        // banners.
        banner.setVisibility(View.GONE);
        return banner;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added to disposables so onDestroyView can cancel it. Results move to the main thread
        // because showBanners changes views.
        disposables.add(new IPOLoader().getBanner(requireArguments().getInt(ARG_POSITION))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // An unsuccessful response, missing data and a load error all end in
                    // showBanners(null), which hides the strip.
                    BannerResponse data = response.isSuccess() ? response.getData() : null;
                    showBanners(data == null ? null : data.getBannerList());
                }, e -> showBanners(null)));
    }

    /** One banner stays still without dots; several turn at the given interval. */
    private void showBanners(List<BannerData> list) {
        // banner is null after onDestroyView, so a result arriving after the view is gone changes
        // nothing.
        if (banner == null) return;
        banners.clear();
        if (list != null) banners.addAll(list);
        // Turning stops before hiding, so a hidden strip does not keep paging through old banners.
        if (banners.isEmpty()) {
            banner.stopTurning();
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        // Several banners scroll, show ordinary dots and turn at the stored interval. A single
        // banner cannot be swiped, shows no dots and stays still.
        boolean several = banners.size() > 1;
        banner.setScroll(several);
        banner.setIndicatorStyle(several ? CustomBanner.IndicatorStyle.ORDINARY : CustomBanner.IndicatorStyle.NONE);
        banner.setPages(pageAdapter, banners);
        if (several) {
            banner.startTurning(requireArguments().getLong(ARG_INTERVAL));
        } else {
            banner.stopTurning();
        }
    }

    private static float parseRatio(String ratio) {
        try {
            // For example, "16:9" gives 16/9, about 1.78. A null ratio, a missing colon or a part
            // that is not a number throws a RuntimeException and falls back to 4.
            String[] parts = ratio.split(":");
            float r = Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]);
            // Ratios that are zero, negative or not a number (such as "0:1" or "0:0") fail this
            // test and also fall back to 4, since they would give no usable height.
            return r > 0 ? r : 4f;
        } catch (RuntimeException e) {
            return 4f;
        }
    }

    @Override
    public void onDestroyView() {
        // clear cancels the load but leaves the container usable, so onViewCreated can add a new
        // load if the view is created again.
        disposables.clear();
        if (banner != null) banner.stopTurning();
        banner = null;
        super.onDestroyView();
    }
}
