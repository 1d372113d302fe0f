/*
 * A compact variant of MonitorAllFrag that uses MonitorOptAdapter for its rows and changes the
 * inherited views so that the list shows four items with no refresh, no load-more, no title and a
 * transparent background.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.fragment.MonitorAllFrag;
import com.fentalor.stock.module.quote.optional.adapter.MonitorOptAdapter;
import com.fentalor.stock.utils.ResourceUtil;

import java.util.List;

public class MonitorSmallAllFragment extends MonitorAllFrag {


    @Override
    protected RecyclerView.Adapter createAdapter(Context context, List list) {

        return new MonitorOptAdapter(context, list);
    }

    @Override
    protected void initBaseView(View rootView) {
        // The parent's setup runs first; the lines after it then adjust the inherited refresh
        // layout, list and title view.
        super.initBaseView(rootView);

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        setPageSize(4);
        recyclerView.setBackgroundColor(ResourceUtil.getColorFromTop(R.color.transparent));
        rootView.findViewById(R.id.recycler_view_title).setVisibility(View.GONE);
    }
}
