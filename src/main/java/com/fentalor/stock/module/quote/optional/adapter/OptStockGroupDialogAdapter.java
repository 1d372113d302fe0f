/*
 * Backs a dialog in which the user picks the groups for one stock (mode 2) or for a list of stocks
 * (mode 1). setGroups fills it: it marks every group unlocked, runs the preselection for the mode
 * and then redraws. There is one row per group plus a trailing add-group row. Clicking a group row
 * toggles its id in selectedGroupIds unless groupStates locks it, and clicking the add row
 * forwards to OnAddGroupListener. Each group row shows how many distinct stocks the group would
 * hold with the current selection applied. The caller reads the result through
 * getSelectedGroupIds.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import binding.ViewClicks;

/**
 * Description: 自选股分组Dialog对应Adapter
 */
public class OptStockGroupDialogAdapter extends RecyclerView.Adapter<OptStockGroupDialogAdapter.DialogViewHolder> {

    public interface OnAddGroupListener {
        void onAddGroup();
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * The single-stock constructor and setStock clear and refill whichever list is current; the
     * list constructor and setStocks swap in the caller's list by reference.
     */
    private List stocks = new ArrayList<>();
    private ArrayList groups;

    /**
     * Holds group ids as strings ("" + id), so group 12 is stored as "12"; every contains, add and
     * remove call must use that same string form.
     */
    private ArrayList selectedGroupIds = new ArrayList();

    /**
     * Keyed by the same string ids; true locks a group so its row ignores clicks. setGroups resets
     * every entry to false.
     */
    private ConcurrentHashMap groupStates = new ConcurrentHashMap<>();

    private OnAddGroupListener listener;

    /** 1: 添加自选股模式, 2: 编辑单只股票所属分组模式 */
    private int mode = 2;

    /**
     * Read only in mode 1; mode 2 always preselects.
     */
    private boolean preselect = false;
    /**
     * Set only by the list constructor, to true when getLanguageHk() returns 3; a group named "全部"
     * is then shown as "All Group".
     */
    private boolean useEnglishNames = false;

    public OptStockGroupDialogAdapter(Context context, Stock stock, OnAddGroupListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        stocks.clear();
        stocks.add(stock);
        mode = 2;
        this.listener = listener;
    }

    /**
     * @param preseletc 是否预选集合中的stock的分组状态
     */
    public OptStockGroupDialogAdapter(Context context, List stocks, boolean preseletc, OnAddGroupListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.stocks = stocks;
        mode = 1;
        preselect = preseletc;
        useEnglishNames = SingleManager.getUserInfo().getLanguageHk() == 3;
        this.listener = listener;
    }

    public void setGroups(ArrayList groups) {
        // An empty list is ignored, so the previous groups, states and selection stay as they
        // were.
        if (groups.isEmpty()) {
            return;
        }
        this.groups = groups;
        for (OptGroup group : (ArrayList<OptGroup>) groups) {
            groupStates.put("" + group.getId(), false);
        }

        // States are reset before preselection runs, so the preselection can lock groups
        // afterwards.
        if(mode==2){
            preselectGroupsWithFirstStock();
        }
        else {
            if (preselect) {
                preselectGroupsContainingStocks();
            }
        }

        notifyDataSetChanged();
    }
    /**预选已有自选组*/
    private void preselectGroupsWithFirstStock(){
        for (OptGroup group : (ArrayList<OptGroup>) groups) {
            // Only the first stock is checked, so the stocks list must hold at least one entry.
            // Matching groups are selected but not locked, so the user can still deselect them.
            boolean isExist = SingleManager.getOptStockManager().isExsitStockForGroup(group.getId(), ((Stock)stocks.get(0)).getId());
            if (!selectedGroupIds.contains("" + group.getId())) {
                if (isExist) {
                    selectedGroupIds.add("" + group.getId());
                }
            }
        }
    }
    /**预选已有自选的组*/
    private void preselectGroupsContainingStocks() {
        for (OptGroup group : (ArrayList<OptGroup>) groups) {
            // A group qualifies only if every stock is already in it. For example, with stocks A
            // and B and a group holding only A, the group is not preselected. With an empty stocks
            // list the flag stays true, so every group qualifies.
            boolean isExist = true;
            for (Object stock : stocks) {
                if (!SingleManager.getOptStockManager().isExsitStockForGroup(group.getId(), ((Stock)stock).getId())) {
                    isExist = false;
                    break;
                }
            }
            // selectedGroupIds is never cleared, so this check stops a second setGroups call from
            // adding duplicate ids.
            if (!selectedGroupIds.contains("" + group.getId())) {
                if (isExist) {
                    // Locking means a group that already holds all the chosen stocks cannot be
                    // deselected in this dialog.
                    groupStates.put("" + group.getId(), true);
                    selectedGroupIds.add("" + group.getId());
                }
            }
        }
    }

    /**
     * Changes neither the selection nor the display; call setGroups afterwards to preselect and
     * redraw.
     */
    public void setStock(Stock stock) {
        stocks.clear();
        stocks.add(stock);
        mode = 2;
    }

    public void setStocks(List stocks) {
        this.stocks = stocks;
        mode = 1;
    }

    /**
     * Returns the live list rather than a copy, so later clicks keep changing what the caller
     * holds.
     */
    public ArrayList getSelectedGroupIds() {
        return selectedGroupIds;
    }

    @Override
    public DialogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.item_optional_stock_group_dialog, parent, false);
        DialogViewHolder holder = new DialogViewHolder(item);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DialogViewHolder holder, int position) {
        // The last row is the add-group row, which is why getItemCount reports groups.size() + 1.
        boolean isAddItem = position == getItemCount() - 1;
        String groupName = "";
        if (!isAddItem) {
            groupName = ((OptGroup) groups.get(position)).getName();
            if (useEnglishNames) {
                if (TextUtils.equals(groupName, "全部")) {
                    groupName = "All Group";
                }
            }
        }

        holder.nameView.setText(groupName);
        // Group rows get a transparent ColorDrawable; only the add row shows the add drawable.
        holder.nameView.setBackground(isAddItem ? ResUtils.getDrawable(context, R.drawable.add) : new ColorDrawable(0));
        holder.container.setBackground(ResUtils.getDrawable(context, R.drawable.selector_bg_opt_stockgroup_item));
        if (!isAddItem) {
            boolean selected = selectedGroupIds.contains("" + ((OptGroup) groups.get(position)).getId());
            holder.container.setSelected(selected);
            holder.nameView.setTextColor(ResUtils.getColor(context, selected ? R.color.textColorPrimary : R.color.dark_second_text_color));
            // The count reflects the row's current selection, so toggling a row redraws it with
            // the new total.
            int count = countStocksAfterChange((OptGroup) groups.get(position), selected);
            holder.countView.setTextColor(holder.defaultCountColors);
            holder.countView.setText(context.getString(R.string.dilog_group_stock_count, count));
        } else {
            holder.container.setSelected(false);
            holder.countView.setTextColor(ResUtils.getColor(context, R.color.third_text_color));
            holder.countView.setText(context.getString(R.string.add_group));
        }

        final boolean isAdd = isAddItem;
        // Each bind subscribes a new click stream on itemView, and throttleFirst lets only the
        // first tap within one second through. The position is captured at bind time, which works
        // because every toggle calls notifyDataSetChanged and all rows are rebound.
        ViewClicks.clicks(holder.itemView).throttleFirst(1, TimeUnit.SECONDS).subscribe(
                click -> onItemClicked(position, isAdd, holder, click),
                e -> logError(e)//收到来自上游的错误通知时调用
        );
    }

    private static void logError(Throwable e) {
        YXLog.e("OptStockGroupDialogAdapter",e);
    }

    /**
     * 操作:增加或删除自选分组
     * 逻辑:{@link #toggleGroupSelection(int, boolean, boolean)}
     * */
    private void onItemClicked(int position, boolean isAddItem, DialogViewHolder holder, Unit click) {
        // The container's selected state, set during bind, is taken as the row's current
        // selection.
        toggleGroupSelection(position, isAddItem, holder.container.isSelected());
    }

    private void toggleGroupSelection(int position, boolean isAddItem, boolean isSelected) {
        // With no listener, every click is ignored, group toggles included.
        if (listener == null) {
            return;
        }

        if (isAddItem) {
            listener.onAddGroup();
            return;
        }

        // The Boolean is unboxed from the entry that setGroups stored; a locked group ignores the
        // click.
        if ((Boolean) groupStates.get(((OptGroup) groups.get(position)).getId() + "")) {
            return;
        }

        if (isSelected) {
            selectedGroupIds.remove(((OptGroup) groups.get(position)).getId() + "");
        } else {
            selectedGroupIds.add(((OptGroup) groups.get(position)).getId() + "");
        }

        notifyDataSetChanged();
    }

    /**
     * 根据操作模式添加预期分组内的自选股长度
     */
    private int countStocksAfterChange(OptGroup group, boolean isSelected) {
        // A set of ids is used so that stocks already in the group are not counted twice. For
        // example, if the group holds {A, B} and mode 2 is editing A, the count is 2 when the row
        // is selected and 1 when it is not. In mode 1 with stocks {C}, a selected row shows 3 and
        // an unselected row stays at the current 2.
        Set set = new HashSet();

        List<Stock> optStocks = group.getStocks();
        for (Stock optStock : optStocks) {
            set.add(optStock.getId());
        }

        if (isSelected) {
            for (Object stock : stocks) {
                set.add(((Stock)stock).getId());
            }
        } else if (mode == 2) {
            for (Object stock : stocks) {
                set.remove(((Stock)stock).getId());
            }
        }
        return set.size();
    }

    @Override
    public int getItemCount() {
        // With no groups there are zero rows, so the add row is hidden as well.
        return groups == null || groups.isEmpty() ? 0 : groups.size() + 1;
    }

    static class DialogViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public TextView nameView;
        public TextView countView;
        public ColorStateList defaultCountColors;

        public DialogViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.fl_container);
            nameView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_count);
            // Captures the layout's own count colors so that group rows can restore them on a
            // recycled holder whose last bind was the add row.
            defaultCountColors = countView.getTextColors();
        }
    }

}
