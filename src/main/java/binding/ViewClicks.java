package binding;

import android.view.View;

import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.core.Observable;
import kotlin.Unit;

/** Clicks of a view as an Observable (one Unit a click). */
public final class ViewClicks {
    private ViewClicks() {
    }

    public static Observable<Unit> clicks(View view) {
        return RxView.clicks(view);
    }
}
