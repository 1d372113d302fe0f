/*
 * Lets a SlimInjector fill one row without holding its views: each setter names a view by id
 * within the row. findViewById, itemView and getItemPosition give direct access when no setter
 * fits.
 */
package com.fentalor.stock.views.recycler.inject;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Sets the views of one SlimAdapter row by id; each setter returns the injector for chaining. */
public interface IViewInjector {
    <T extends View> T findViewById(int id);

    View itemView();

    /**
     * This is the row's current adapter position, or -1 when it has none.
     */
    int getItemPosition();

    IViewInjector text(int id, CharSequence text);

    IViewInjector textColor(int id, int color);

    /**
     * The size is given in sp.
     */
    IViewInjector textSize(int id, float sp);

    IViewInjector textSize(int id, int sp);

    /**
     * res is a drawable resource id.
     */
    IViewInjector image(int id, int res);

    IViewInjector image(int id, Drawable drawable);

    IViewInjector background(int id, int res);

    IViewInjector background(int id, Drawable drawable);

    /**
     * This takes View.VISIBLE, View.INVISIBLE or View.GONE; visible, invisible and gone are
     * shortcuts for these.
     */
    IViewInjector visibility(int id, int visibility);

    IViewInjector visible(int id);

    IViewInjector invisible(int id);

    IViewInjector gone(int id);

    IViewInjector selected(int id, boolean selected);

    IViewInjector enable(int id, boolean enable);

    IViewInjector clicked(int id, View.OnClickListener listener);
}
