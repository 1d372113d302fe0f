/*
 * Abstract popup that lists types in notice-style rows, using the same item_notice_pop layout and
 * notice_name_tv label as the currency popup. Its adapter takes the row count from getTypeList.
 * When binding, it reads getSelectedType and the item at the row's position from getTypeItems, all
 * through static accessors on the class.
 */
package com.fentalor.stock.module.trade.hold.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.BasePopup;

import java.util.List;

public abstract class StopWinTypePopup extends BasePopup {
    static List getTypeItems(StopWinTypePopup popup) {
        throw null;
    }

    static List getTypeList(StopWinTypePopup popup) {
        throw null;
    }

    static String getSelectedType(StopWinTypePopup popup) {
        throw null;
    }

    protected StopWinTypePopup() {
        super(null);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.notice_name_tv);
        }
    }

    public class AccountTypeAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice_pop,
                    parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            TextView nameView = holder.nameView;
            StopWinTypePopup.getSelectedType(null);
            // requireNonNull throws NullPointerException for a null entry at this position before
            // binding goes any further.
            java.util.Objects.requireNonNull(StopWinTypePopup.getTypeItems(null).get(position));
            throw null;
        }

        @Override
        public int getItemCount() {
            // The count comes from getTypeList while binding indexes getTypeItems, so the two
            // lists must be the same length for every bound position to exist.
            return StopWinTypePopup.getTypeList(null).size();
        }
    }
}
