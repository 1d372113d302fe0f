/*
 * Adapts a ViewPager2 for a dots indicator. getAdapter picks out its RecyclerView adapter.
 * getPager reads the page count from that adapter and the current page from the pager.
 * bindPageListener calls refresh when the selected page or the adapter's data changes.
 */
package app.indicator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fentalor.stock.banner.indicator.BaseDotsIndicator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Lets a dots indicator follow a ViewPager2: its page count and selected page. */
public class ViewPager2DotsBinder extends DotsIndicatorBinder {
    @Override
    public Object getAdapter(Object view) {
        // Any other view type yields null.
        return view instanceof ViewPager2 ? ((ViewPager2) view).getAdapter() : null;
    }

    @Override
    public BaseDotsIndicator.Pager getPager(Object view, Object adapter) {
        ViewPager2 pager = (ViewPager2) view;
        return new BaseDotsIndicator.Pager() {
            @Override
            public int getCount() {
                // The cast happens on every call, so the count is read live from the adapter
                // passed in, which must be a RecyclerView.Adapter.
                return ((RecyclerView.Adapter<?>) adapter).getItemCount();
            }

            @Override
            public int getCurrentItem() {
                return pager.getCurrentItem();
            }
        };
    }

    @Override
    public void bindPageListener(Object view, Object adapter, Function0<Unit> refresh) {
        ((ViewPager2) view).registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                refresh.invoke();
            }
        });
        ((RecyclerView.Adapter<?>) adapter).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only full data-set notifications such as notifyDataSetChanged reach onChanged;
                // refresh then re-reads the count.
                refresh.invoke();
            }
        });
    }
}
