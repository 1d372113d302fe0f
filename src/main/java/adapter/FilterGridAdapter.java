/*
 * A BaseAdapter for a grid of text cells that keeps one selected index. getView inflates or reuses
 * a cell and marks its label selected when its position equals that index. Each label's click
 * listener calls setSelectedPosition, which stores the index and makes the grid redraw every cell.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentalor.stock.R;

import java.util.List;

/**
 * Single-choice grid of labels: a tap selects its cell (position 0 is selected at first).
 */
public class FilterGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> items;
    private int selectedPosition;

    public FilterGridAdapter(Context context, List<String> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Every visible cell gets getView again, so the previously selected label is cleared and
        // the new one is set.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_warrant_multi_condition, parent, false);
        }
        TextView label = convertView.findViewById(R.id.text);
        label.setText(items.get(position));
        label.setSelected(position == selectedPosition);
        // The listener is set again on each getView, so a reused view reports its current position
        // rather than the one it was first built for.
        label.setOnClickListener(v -> setSelectedPosition(position));
        return convertView;
    }
}
