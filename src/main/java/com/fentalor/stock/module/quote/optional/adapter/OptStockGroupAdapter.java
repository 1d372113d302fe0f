/*
 * Supplies the pages of the main stock-group pager and chooses the fragment class from the group
 * id. Id 4 becomes an OptStockHoldFragment, id 5 a RecentStockFragment, and any other id an
 * OptStockFragment; each is given the group's id and name. Titles use the same id-to-resource
 * mapping as the edit pager, except that id 3 depends on a feature flag. getItemId keys pages by
 * group id, and POSITION_NONE forces pages to be rebuilt on notifyDataSetChanged. getGroupId and
 * findPositionById convert between position and group id, so a caller can find a group again after
 * the list has changed.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.OptStockFragment;
import com.fentalor.stock.module.quote.optional.OptStockHoldFragment;
import com.fentalor.stock.module.quote.optional.RecentStockFragment;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.utils.Check;

import java.util.List;

public class OptStockGroupAdapter extends FragmentPagerAdapter {


    /**
     * Held by reference and cast to OptGroup on every read, so a caller that edits it must call
     * notifyDataSetChanged.
     */
    private List groups;

    public OptStockGroupAdapter(FragmentManager fm, List groups) {
        super(fm);
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Fragment getItem(int position) {

        // Special ids are checked before the generic fragment, e.g. a group with id 5 at position
        // 2 yields RecentStockFragment.newInstance(5, name).
        if(((OptGroup) groups.get(position)).getId() == 4){
          return   OptStockHoldFragment.newInstance(((OptGroup) groups.get(position)).getId(),((OptGroup) groups.get(position)).getName());
        }
        if(((OptGroup) groups.get(position)).getId() == 5){
          return   RecentStockFragment.newInstance(((OptGroup) groups.get(position)).getId(),((OptGroup) groups.get(position)).getName());
        }

        return  OptStockFragment.newInstance(((OptGroup) groups.get(position)).getId(),((OptGroup) groups.get(position)).getName());
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        return ((OptGroup) groups.get(position)).getId();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        OptGroup optGroup = (OptGroup) groups.get(position);
        switch (optGroup.getId()) {
            case 0:
                return ResUtils.getStringFromTop(R.string.all);
            case 1:
                return ResUtils.getStringFromTop(R.string.hk_stock);
            case 2:
                return ResUtils.getStringFromTop(R.string.us_stock);
            case 3:
                // The feature check runs on every title request, so a change in feature support
                // shows up the next time titles are read.
                if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN)) {
                    return ResUtils.getStringFromTop(R.string.hs_stock);
                } else {
                    return ResUtils.getStringFromTop(R.string.a_gu);
                }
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

    /**
     * Same value as getItemId but as an int; there is no bounds check, so an out-of-range position
     * throws.
     */
    public int getGroupId(int position){
        return ((OptGroup) groups.get(position)).getId();

    }

    /**
     * 根据分组ID获取当前分组在列表中的index
     */
    public int findPositionById(int groupId){
        // Linear scan that returns the first index with a matching id, e.g. ids [0, 1, 12] and
        // groupId 12 give 2; it returns -1 when Check.isNotEmpty rejects the list or no id
        // matches.
        if(Check.isNotEmpty(groups)){
            for (int i = 0; i < groups.size(); i++) {
                if(groupId==((OptGroup) groups.get(i)).getId()){
                    return i;
                }
            }
        }
        return -1;
    }



}
