/*
 * Supplies the pages of a pager that edits stock groups. Each entry of the groups list becomes an
 * OptStockEditFragment built from that group's id and the shared sourceTag, and its tab title
 * comes from a fixed id-to-string-resource mapping. getItemId returns the group id, so pages are
 * keyed by group rather than by position. getItemPosition returning POSITION_NONE makes the pager
 * drop its existing pages on notifyDataSetChanged and ask for them again. The list is held by
 * reference, so a caller that changes it must notify the adapter.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.OptStockEditFragment;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.model.optstock.OptGroup;

import java.util.List;

public class OptStockEditGroupAdapter extends FragmentPagerAdapter {


    /**
     * Raw list whose elements are cast to OptGroup wherever they are read, so any other element
     * type throws ClassCastException.
     */
    private List groups;
    private String sourceTag;

    public OptStockEditGroupAdapter(FragmentManager fm, List groups, String sourceTag) {
        super(fm);
        this.groups = groups;
        this.sourceTag = sourceTag;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of a NullPointerException.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Fragment getItem(int position) {
        return OptStockEditFragment.newInstance(((OptGroup) groups.get(position)).getId(), sourceTag);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags the fragment it creates with this id, so a group that moves to
        // another position keeps its own fragment.
        return ((OptGroup) groups.get(position)).getId();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        OptGroup optGroup = (OptGroup) groups.get(position);
        // Ids 0 to 6, 8 and 9 get fixed resource titles; id 7 and every other id fall to the
        // group's own name, e.g. a group with id 12 is titled by getName().
        switch (optGroup.getId()) {
            case 0:
                return ResUtils.getStringFromTop(R.string.all);
            case 1:
                return ResUtils.getStringFromTop(R.string.hk_stock);
            case 2:
                return ResUtils.getStringFromTop(R.string.us_stock);
            case 3:
                return ResUtils.getStringFromTop(R.string.hs_stock);
            case 4:
                return ResUtils.getStringFromTop(R.string.hold);
            case 5:
                return ResUtils.getStringFromTop(R.string.recent_trade);
            case 6:
                return ResUtils.getStringFromTop(R.string.us_option);
            case 8:
                return ResUtils.getStringFromTop(R.string.product_fund);
            case 9:
                return ResUtils.getStringFromTop(R.string.strategy);
            default:
                return optGroup.getName();
        }
    }

}
