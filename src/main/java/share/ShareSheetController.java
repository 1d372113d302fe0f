/*
 * Builds the share sheet's view in code and passes user actions to the listener. show lays out one
 * horizontally scrolling line per non-empty row from the builder, then a cancel line, and keeps
 * the result for getCurrentView. Clicks on a target call onShareItemClick, and clicks on cancel
 * call onCancel. Both read the listener field when the click happens, so setListener also works
 * after show.
 */
package share;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;

import java.util.List;

/** Builds the rows of a share sheet and passes picks and cancel to its listener. */
public final class ShareSheetController {
    private final Activity activity;
    private final List<List<ShareItem>> rows;
    private final float columnWeight;
    private ShareActionListener listener;
    private View currentView;

    ShareSheetController(Activity activity, List<List<ShareItem>> rows, float columnWeight, ShareActionListener listener) {
        this.activity = activity;
        this.rows = rows;
        // A weight of zero or less, for example from a builder made with 0 columns, falls back to
        // four targets across.
        this.columnWeight = columnWeight > 0 ? columnWeight : 4;
        this.listener = listener;
    }

    public ShareActionListener getListener() {
        return listener;
    }

    public void setListener(ShareActionListener listener) {
        this.listener = listener;
    }

    /** The sheet's view, made by show(). */
    public View getCurrentView() {
        return currentView;
    }

    /** Makes the sheet's view: one scrolling row per target row, then a cancel line. */
    public void show() {
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        // Every cell has the same width. For example, a 1080 px wide screen with weight 4.5 gives
        // 240 px cells, so the fifth cell shows half of itself as a hint that the row scrolls.
        int itemWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels / columnWeight);
        int padding = dp(12);
        for (List<ShareItem> row : rows) {
            // The builder pads missing rows with empty lists when a target is added to a later
            // row. Skipping them here keeps blank padded strips out of the sheet.
            if (row.isEmpty()) {
                continue;
            }
            HorizontalScrollView scroll = new HorizontalScrollView(activity);
            // Rows wider than the screen still scroll, but without a visible bar.
            scroll.setHorizontalScrollBarEnabled(false);
            LinearLayout line = new LinearLayout(activity);
            line.setPadding(0, padding, 0, padding);
            for (ShareItem item : row) {
                line.addView(itemView(item), new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            scroll.addView(line);
            sheet.addView(scroll);
        }
        TextView cancel = new TextView(activity);
        cancel.setText(R.string.share_target_cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, padding, 0, padding);
        // Cancel with no listener set does nothing, and the sheet itself is not closed here.
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        sheet.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // getCurrentView returns null until show runs. Each call to show builds a new view and
        // replaces the stored one.
        currentView = sheet;
    }

    private View itemView(ShareItem item) {
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(item.getIcon());
        cell.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
        TextView name = new TextView(activity);
        name.setText(item.getName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setGravity(Gravity.CENTER);
        cell.addView(name);
        cell.setOnClickListener(v -> {
            if (listener != null) {
                // Through ShareActionListener's defaults, this reaches onItemClick and then
                // onItemSelected unless the listener overrides an earlier step.
                listener.onShareItemClick(item);
            }
        });
        return cell;
    }

    /**
     * Converts density-independent pixels to pixels for this screen. For example, 48 dp on a
     * density 3 screen is 144 px, truncated to an int.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
