/*
 * Adapts the TipTools interface to the Tip helper: each method forwards to a Tip call, filling in
 * defaults and wrapping callbacks. Loading text falls back to a string resource, and a
 * non-positive timeout sends no options. List and button callbacks are passed on only when
 * present.
 */
package app.shell;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.LoadingDialog;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.ui.TipTools;

import java.util.Arrays;

public class TipToolsImpl implements TipTools {


    @Override
    public void showLoading( Activity activity,  CharSequence text, long timeout) {

        // The options carry only the timeout; onTimeout does nothing and the style is left null.
        LoadingDialog.Options options = new LoadingDialog.Options() {
            @Override
            public void onTimeout(Activity activity) {
            }

            @Override
            public LoadingDialog.Style getStyle() {
                return null;
            }

            @Override
            public long getTimeout() {
                return timeout;
            }
        };
        // A timeout of 0 or less passes null options, so only positive timeouts reach Tip.
        Tip.showLoadingWithText(activity,text==null?  activity.getString(R.string.waitting):text,timeout<=0?null:options);
    }

    @Override
    public void toast( String text) {
        Tip.showToastText(text);
    }

    @Override
    public void toastShort( String text) {
        // Forwards to Tip's error toast, not the plain text toast that toast() uses.
        Tip.showErrorToast(text);
    }

    @Override
    public void dismissLoading() {

        Tip.dismissLoading();

    }

    @Override
    public Dialog showBottomList( Activity activity,  CharSequence title,  CharSequence[] items, int[] disabledIndices,  ListCallback callback) {

        // Arrays.asList needs a non-null items array. Taps on disabled indices, or taps when there
        // is no callback, are dropped instead of forwarded.
        return Tip.showBottomImageDialog(activity, Arrays.asList(items), (dialog, view, index, text) -> {

            if(callback!=null && !isDisabled(disabledIndices, index)){
                callback.onSelection(dialog,view,index,text);
            }

        },true, title);
    }

    @Override
    public Dialog showMessage(Activity activity,  CharSequence title, CharSequence content,  CharSequence positive,  ButtonCallback positiveCallback,  CharSequence negative,  ButtonCallback negativeCallback, boolean outsideCancelable) {
        // Null callbacks stay null, so Tip gets no action for that button; callbacks that are
        // present are wrapped in no-argument lambdas.
        return Tip.showBasicDialog(activity, title, content, positive, positiveCallback==null?null:() -> runClick(positiveCallback), negative, negativeCallback==null?null:()->runButtonCallback(negativeCallback), outsideCancelable);
    }

    private static void runClick( ButtonCallback b) {
        b.onClick();
    }

    /**
     * Linear scan of disabledIndices; null means nothing is disabled, and duplicate indices are
     * harmless. For example, {1, 3} with index 3 returns true.
     */
    private static boolean isDisabled(int[] disabledIndices, int index) {
        if (disabledIndices == null) {
            return false;
        }
        for (int i : disabledIndices) {
            if (i == index) {
                return true;
            }
        }
        return false;
    }


    private static void runButtonCallback( ButtonCallback b) {
        b.onClick();
    }



}
