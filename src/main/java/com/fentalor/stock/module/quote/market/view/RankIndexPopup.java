/*
 * A dropdown bubble popup that lists six ranking indicators as string resource ids and reports the
 * tapped one through the base popup's callback. The constructor wires a RecyclerView adapter to
 * mData, which initItemData fills, and sizes the popup from the base class helpers. showAsDropDown
 * dims the activity, then opens the popup below the anchor when there is room and above it when
 * there is not. dismiss undoes the dimming. selectedValue is shared between binding and clicks, so
 * the highlighted row follows the last choice.
 */
package com.fentalor.stock.module.quote.market.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.BasePopup;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.bubble.ArrowDirection;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;

/**
 * 排行指标选择弹窗
 */
public abstract class RankIndexPopup extends BasePopup {
    /**
     * Holds a string resource id, not a list position. It starts equal to the first entry in
     * initItemData, so that row is highlighted before any click.
     */
    private int selectedValue = R.string.stock_detail_mkt_cap;

    private RankIndexAdapter adapter;
    private Context context;

    public RankIndexPopup(Context context,  OnItemSelectListener<Integer> onItemSelectListener) {
        super(context, onItemSelectListener);
        this.context = context;
        adapter = new RankIndexAdapter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setScrollBarSize(0);
        mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
        // The same getRealHeight value is checked again in showAsDropDown to choose between
        // opening above or below the anchor.
        this.setHeight(getRealHeight(context));
        this.setWidth(getItemWidth(context));
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The popup must be built from an Activity context, or this cast fails.
        UIUtil.setBackgroundAlpha(((Activity) getContentView().getContext()), 0.6f);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Space below the anchor is the screen height minus the navigation bar minus the anchor's
        // bottom edge. For example, with a 2000 px screen, a 100 px bar and an anchor at y 1500
        // that is 100 px tall, 300 px are left; a 400 px popup then opens above the anchor.
        int screenHeight = UIUtil.getWindowScreenHeight(anchor.getContext())
                - UIUtil.getNavigationBarHeight(BaseApplication.getTopActivity());
        int spaceBottom = screenHeight - location[1] - anchor.getHeight();
        if (spaceBottom >= getRealHeight(anchor.getContext())) {
            mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
            super.showAsDropDown(anchor, -UIUtil.dip2px(15), 0, Gravity.BOTTOM);
        } else {
            // When the popup opens above the anchor, the arrow points down only on API levels
            // above M; on M and lower it keeps the top arrow.
            mBubbleLayout.setArrowDirection(Build.VERSION.SDK_INT > Build.VERSION_CODES.M ?
                    ArrowDirection.BOTTOM_CENTER : ArrowDirection.TOP_CENTER);
            super.showAsDropDown(anchor, -UIUtil.dip2px(15), 0, Gravity.TOP);
        }
        // Rebinds the rows so the highlight matches selectedValue each time the popup opens.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    @Override
    public void dismiss() {
        // Restores full window alpha, reversing the 0.6 dim set when the popup was shown.
        UIUtil.setBackgroundAlpha(((Activity) getContentView().getContext()), 1f);
        super.dismiss();
    }

    public class RankIndexAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice_pop,
                    parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // A row gets the accent colour only when its resource id equals selectedValue; every
            // other row gets the default text colour.
            holder.nameText.setTextColor(ResUtils.getColor(context, selectedValue ==
                    (Integer) mData.get(position) ? R.color.colorAccent : R.color.dark_default_text_color));
            holder.nameText.setText(ResUtils.getStringFromTop((Integer) mData.get(position)));
            // A click stores the row's id, reports both the position and the id, and redraws the
            // list so the highlight moves before the popup closes.
            holder.itemView.setOnClickListener(v -> {
                selectedValue = (Integer) mData.get(position);
                if (mCallback != null)
                    mCallback.onItemSelected(position, selectedValue);
                adapter.notifyDataSetChanged();
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.notice_name_tv);
        }
    }

    @Override
    protected int getItemHeight(Context context) {
        //item高度
        return UIUtil.dip2px(40);
    }

    /**
     * This width is also used as the whole popup's width in the constructor.
     */
    @Override
    protected int getItemWidth(Context context) {
        //item宽度
        return UIUtil.dip2px(100);
    }

    @Override
    protected void initItemData(Context context) {
        //初始化数据源
        mData = new ArrayList<>();
        // The order of these adds sets the positions passed to the callback, so position 0 is the
        // market cap entry.
        mData.add(R.string.stock_detail_mkt_cap);
        mData.add(R.string.optionalStockManager_pe_ratio);
        mData.add(R.string.stock_detail_pb);
        mData.add(R.string.stock_detail_div_yield);
        mData.add(R.string.stock_detail_vol_ratio);
        mData.add(R.string.stock_detail_amplitude);
    }
}
