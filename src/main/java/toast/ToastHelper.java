package toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows a toast. mode 0 shows it from the calling thread's looper (the main thread if it has
 * none), mode 1 always posts it to the main thread; a small tip is shown centred, yOffset moves it.
 */
public final class ToastHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastHelper() {
    }

    public static void show(Context context, CharSequence text, boolean lengthLong, boolean smallTip, int mode, int yOffset) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable r = () -> {
            Toast toast = Toast.makeText(app, text, lengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            if (smallTip || yOffset != 0) {
                toast.setGravity(smallTip ? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
            }
            toast.show();
        };
        if (mode == 0 && Looper.myLooper() != null) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void showToast(Context context, CharSequence text, boolean lengthLong, boolean smallTip, int mode, int yOffset) {
        show(context, text, lengthLong, smallTip, mode, yOffset);
    }
}
