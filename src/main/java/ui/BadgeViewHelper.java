/*
 * Sizes and labels a MsgView badge from a count. A count of zero or less gives a 5dp dot with no
 * text, 1 to 9 gives an 18dp square, 10 to 99 gives a padded badge of wrapped width, and 100 or
 * more shows "99+". A null view is ignored.
 */
package ui;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flyco.tablayout.widget.MsgView;

public abstract class BadgeViewHelper {
    public static void updateBadge(MsgView msgView, int count) {
        if (msgView == null)return;

        // The view's layout params must be RelativeLayout.LayoutParams, otherwise this cast
        // throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        DisplayMetrics dm = msgView.getResources().getDisplayMetrics();

        msgView.setVisibility(View.VISIBLE);
        if (count <= 0) {
            msgView.setStrokeWidth(0);
            msgView.setText("");
            // Multiplying dp by density gives pixels, e.g. 5 dp at density 3.0 gives 15 px.
            params.width = (int) (5 * dm.density);
            params.height = (int) (5 * dm.density);
            msgView.setLayoutParams(params);
        } else {
            params.height = (int) (18 * dm.density);

            if (count > 0 && count < 10) {
                params.width = (int) (18 * dm.density);
                msgView.setText(count + "");
            } else if (count > 9 && count < 100) {
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText(count + "");
            } else {
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText("99+");
            }
            msgView.setLayoutParams(params);
        }
    }
}
