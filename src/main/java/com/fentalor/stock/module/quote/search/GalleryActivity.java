/*
 * Shows a pager preview of the images passed in the "images" extra. The complete button finishes
 * with result code -1 (Activity.RESULT_OK), which AlbumActivity treats as confirming its current
 * selection.
 */
package com.fentalor.stock.module.quote.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.search.adpter.GalleryAdapter;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.MyViewPager;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {

    private TitleBar titleBar;
    private ArrayList images;
    private TextView completeView;
    private MyViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery;
    }

    /**
     * Packs the list under "images", the key initBaseView reads back.
     */
    public static Intent buildIntent(Context context, ArrayList mImages) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("images", mImages);
        return intent;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        images = getIntent().getParcelableArrayListExtra("images");
        titleBar = findViewById(R.id.layout_title);
        titleBar.setTitle(ResUtils.getStringFromTop(R.string.common_preview));
        completeView = findViewById(R.id.tv_complete);
        completeView.setOnClickListener(this::onCompleteClick);
        viewPager = findViewById(R.id.v_viewpager);
        viewPager.setAdapter(new GalleryAdapter(images, this));
    }

    private void onCompleteClick(View v) {
        // Attaches no data; the caller keeps the selection and only needs the OK code.
        setResult(-1);
        finish();
    }
}
