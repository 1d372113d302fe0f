/*
 * Shows the user's stock groups in a drag-sortable list and lets the user add, rename or delete
 * groups through dialogs. refreshGroupList rebuilds the shown list from the opt-stock manager
 * whenever the page becomes visible and after each add or delete. It drops group id 2 when the US
 * market feature is off, and hides groups 4 and 5 while they hold no stocks. Hidden groups are
 * remembered with their positions. When a drag ends, they are slotted back in, the full order is
 * handed to the manager, and the list is rebuilt.
 */
package com.fentalor.stock.module.quote.optional;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockGroupManageAdapter;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.optstock.OptGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dragdrop.DragDropManager;

import theme.ThemeManager;

public class OptStockGroupEditFragment extends BaseFragment implements OptStockGroupManageAdapter.OnGroupManageListener {

    /**
     * The adapter is built on this same list instance, so it is updated in place with clear and
     * addAll and never reassigned.
     */
    private List<OptGroup> groupList = new ArrayList<>();
    // 隐藏的分组
    private Map<OptGroup,Integer> hiddenGroups = new LinkedHashMap<>();
    private TextView updateGroupView;
    private DragDropManager dragManager;
    private OptStockGroupManageAdapter groupAdapter;
    private RecyclerView.Adapter refreshLayoutAdapter;
    private RecyclerView recyclerView;
    private YXDialog addGroupDialog;
    private YXDialog renameGroupDialog;


    /**
     * Removal happens in a second loop over the map, because removing from groupList inside the
     * for-each over it would throw ConcurrentModificationException. Example: [A(1), B(4, no
     * stocks), C(3)] records B at index 1 and leaves [A, C].
     */
    private void filterEmptyGroups(List<OptGroup> groupList){

        hiddenGroups.clear();
        for(OptGroup optGroup:groupList){
            if (optGroup.getId() == 4 && SingleManager.getOptStockManager().getStocks(4).isEmpty()){
                hiddenGroups.put(optGroup,groupList.indexOf(optGroup));
            }
            if (optGroup.getId() == 5 && SingleManager.getOptStockManager().getStocks(5).isEmpty()){
                hiddenGroups.put(optGroup,groupList.indexOf(optGroup));
            }
        }
        // 移除隐藏的分组
        for(OptGroup group:hiddenGroups.keySet()){
            groupList.remove(group);
        }
    }

    /**
     * groupId is a position in groupList, as passed from the adapter, and is turned into the real
     * group id before removal.
     */
    private void deleteGroup(int groupId) {
        SingleManager.getOptStockManager().removeGroup(this.groupList.get(groupId).getId());
        refreshGroupList();
    }

    /**
     * A blank name returns without dismissing, so the non-cancelable dialog stays open for another
     * try. Only the trimmed name is stored.
     */
    private void addGroupByName(String name) {
        if (name.trim().isEmpty()) {
            return;
        }
        SingleManager.getOptStockManager().addGroup(name.trim());
        refreshGroupList();
        if (addGroupDialog != null) {
            addGroupDialog.dismiss();
        }
    }

    private void onUpdateGroupClick(View view) {

        showAddGroupDialog();
    }

    private void showAddGroupDialog(){
        // An id of -1 from getNewGroupId means no new group can be created, so only a toast is
        // shown and no dialog opens.
        if (SingleManager.getOptStockManager().getNewGroupId() == -1){
            Tip.showToastRes(R.string.tips_group_count_max);
        }else{
            (addGroupDialog = Tip.showTitledDialog(this.mActivity,
                    getString(R.string.add_group),
                    getString(R.string.add_stock_group_hint),
                    12,
                    this::addGroupByName,
                    null,
                    getString(R.string.common_confirm),
                    null)).mBuilder.setCancelable(false);
        }
    }

    /**
     * The local groupList shadows the field. Filtering works on the list from the manager, and
     * only the result is copied into the adapter's list.
     */
    private void refreshGroupList() {
        // 美港差别化
        List<OptGroup> groupList = SingleManager.getOptStockManager().getGroupList();
        boolean supportUs = SingleManager.getFeatureStrategy()
            .isSupportFeature(Feature.MARKET_US);
        if (!supportUs) {
            // 美股区分时，移除美股列表
            Iterator<OptGroup> iterator = groupList.iterator();
            while (iterator.hasNext()) {
                OptGroup group = iterator.next();
                // Only the first group with id 2 is removed, then the loop stops.
                if (group.getId() == 2) {
                    iterator.remove();
                    break;
                }
            }
        }
        // Hidden indexes are taken after the US group is gone, so they refer to positions in that
        // reduced list.
        filterEmptyGroups(groupList);

        this.groupList.clear();
        this.groupList.addAll(groupList);
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * As in deleteGroup, groupId is a position in groupList. Only the adapter is redrawn and the
     * group list is not re-read, so order and hidden groups stay as they are.
     */
    private void renameGroup(int groupId, String name) {
        if (name.trim().isEmpty()) {
            return;
        }
        SingleManager.getOptStockManager().setGroupName(this.groupList.get(groupId).getId(), name.trim());
        groupAdapter.notifyDataSetChanged();
        if (renameGroupDialog != null) {
            renameGroupDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opt_stock_group_edit;
    }

    @Override
    protected void initBaseView(View baseView) {
        super.initBaseView(baseView);
        // 不支持自选自定义时隐藏添加分组入口
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CUSTOM)) {
            View updateGroupLayout = baseView.findViewById(R.id.update_group_layout);
            updateGroupLayout.setVisibility(View.GONE);
        }
        updateGroupView = baseView.findViewById(R.id.tv_update_group);
        recyclerView = baseView.findViewById(R.id.recycler_view);

        updateGroupView.setOnClickListener(this::onUpdateGroupClick);
        // 初始化拖拽管理
        dragManager = new DragDropManager();
        // The adapter gets the field list itself. The drag manager wraps it, and the wrapped
        // adapter is the one set on the RecyclerView.
        groupAdapter = new OptStockGroupManageAdapter(mActivity, groupList, this);
        refreshLayoutAdapter = dragManager.createWrappedAdapter(groupAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity,
                RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(refreshLayoutAdapter);
        // 自定义分割线样式
        RecyclerView.ItemDecoration itemDecoration = new SimpleListDividerDecorator(
                ThemeManager.getDrawable(mActivity, R.drawable.line_divider), true);
        recyclerView.addItemDecoration(itemDecoration);

        dragManager.attachRecyclerView(recyclerView);
        dragManager.setOnItemDragEventListener(new DragDropManager.DragEventListener() {
            @Override
            public void onDragStarted(int position) {

            }

            @Override
            public void onDragFinished(int fromPosition, int toPosition, boolean result) {

                // 把隐藏的分组放回之前的位置
                restoreHiddenGroups();
            }

            @Override
            public void onDragPositionChanged(int fromPosition, int toPosition) {

            }

            @Override
            public void onDragMoved(int snapPosition, int dY) {

            }
        });

    }

    /**
     * Reinserts each hidden group at its stored index, clamped to the list size, in ascending
     * order so earlier insertions restore the positions later ones expect. Example: after [A, C]
     * is dragged to [C, A], B goes back at index 1, giving [C, B, A]. The full list goes to
     * sortGroups, then refreshGroupList re-reads from the manager and hides the empty groups
     * again.
     */
    private void restoreHiddenGroups(){

        for(Map.Entry entry:hiddenGroups.entrySet()){
            groupList.add(Math.min(groupList.size(),(Integer)entry.getValue()), (OptGroup) entry.getKey());
        }
        SingleManager.getOptStockManager().sortGroups(groupList);
        refreshGroupList();
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        if (visible) {
            refreshGroupList();
        }
    }

    /**
     * Only confirming runs deleteGroup; cancel runs doNothing. The prompt names the group at that
     * list position.
     */
    @Override
    public void onDeleteGroup(int groupId) {
        Tip.showBasicDialog(mActivity, null,
                ResourceUtil.formatStringFromTop(R.string.tip_for_delete_group_and_stocks, this.groupList.get(groupId).getName()),
                getString(R.string.confirm), () -> deleteGroup(groupId), getString(R.string.cancel),
                OptStockGroupEditFragment::doNothing, false);
    }

    private static void doNothing() {
    }

    /**
     * The dialog starts filled with the current name, and the lambda captures the position passed
     * in for renameGroup.
     */
    @Override
    public void onEditGroupName(int groupId) {
        (renameGroupDialog = Tip.showStyledDialog(mActivity,
                getString(R.string.rename_stock_group),
                this.groupList.get(groupId).getName(),
                getString(R.string.add_stock_group_hint),
                12,
                newName -> renameGroup(groupId, newName),
                null,
                getString(R.string.common_ok),
                null)).mBuilder.setCancelable(false);
    }
}
