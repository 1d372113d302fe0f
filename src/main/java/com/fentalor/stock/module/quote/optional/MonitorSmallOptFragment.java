/*
 * A compact variant of MonitorOptionFrag that shows its rows with MonitorOptAdapter in a fixed
 * four-item list.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.fragment.MonitorOptionFrag;
import com.fentalor.stock.module.quote.optional.adapter.MonitorOptAdapter;
import com.fentalor.stock.utils.ResourceUtil;

import java.util.List;

public class MonitorSmallOptFragment extends MonitorOptionFrag {

    @Override
    protected RecyclerView.Adapter createAdapter(Context context, List list) {
        return new MonitorOptAdapter(context,list);
    }

    @Override
    protected void initBaseView(View rootView) {
        // After the parent's setup, refresh and load-more are disabled, the page size becomes 4,
        // the list turns transparent, and the title row and switchView are hidden.
        super.initBaseView(rootView);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        setPageSize(4);
        recyclerView.setBackgroundColor(ResourceUtil.getColorFromTop(R.color.transparent));

        rootView.findViewById(R.id.recycler_view_title).setVisibility(View.GONE);
        switchView.setVisibility(View.GONE);
    }
}
