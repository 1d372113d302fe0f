// Stand-in for androidx.viewbinding (Google's Maven only, not served here): the interface
// that generated view-binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
