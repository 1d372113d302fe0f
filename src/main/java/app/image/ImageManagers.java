/*
 * Hands out Glide's request manager for a context, cast to ImageRequestManager; any other manager
 * type throws.
 */
package app.image;

import android.content.Context;

public abstract class ImageManagers {

    public ImageManagers() {
    }
    public static ImageRequestManager getManager(Context context) {
        return ((ImageRequestManager) com.bumptech.glide.Glide.with(context));
    }
}
