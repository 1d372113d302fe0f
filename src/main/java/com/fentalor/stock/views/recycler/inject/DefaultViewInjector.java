/*
 * Implements every setter by looking up the view with the given id inside the holder's item view,
 * then calling the matching Android View, TextView or ImageView method. Each setter returns this,
 * so calls can be chained. Each one needs a view with that id, of the right widget type, in the
 * row.
 */
package com.fentalor.stock.views.recycler.inject;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** The IViewInjector of a row, looking views up in its holder's item view. */
public class DefaultViewInjector implements IViewInjector {
    private final RecyclerView.ViewHolder holder;

    public DefaultViewInjector(RecyclerView.ViewHolder holder) {
        this.holder = holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findViewById(int id) {
        // The unchecked cast means a wrong target type fails only where the caller uses the
        // result. An id that is not in the row yields null.
        return (T) holder.itemView.findViewById(id);
    }

    @Override
    public View itemView() {
        return holder.itemView;
    }

    @Override
    public int getItemPosition() {
        // This can be RecyclerView.NO_POSITION (-1) when the holder is not bound to a current
        // adapter position.
        return holder.getAdapterPosition();
    }

    @Override
    public IViewInjector text(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
        return this;
    }

    @Override
    public IViewInjector textColor(int id, int color) {
        ((TextView) findViewById(id)).setTextColor(color);
        return this;
    }

    @Override
    public IViewInjector textSize(int id, float sp) {
        ((TextView) findViewById(id)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    @Override
    public IViewInjector textSize(int id, int sp) {
        // Widens to float and uses the sp overload, so both overloads give the same size.
        return textSize(id, (float) sp);
    }

    @Override
    public IViewInjector image(int id, int res) {
        ((ImageView) findViewById(id)).setImageResource(res);
        return this;
    }

    @Override
    public IViewInjector image(int id, Drawable drawable) {
        ((ImageView) findViewById(id)).setImageDrawable(drawable);
        return this;
    }

    @Override
    public IViewInjector background(int id, int res) {
        findViewById(id).setBackgroundResource(res);
        return this;
    }

    @Override
    public IViewInjector background(int id, Drawable drawable) {
        findViewById(id).setBackground(drawable);
        return this;
    }

    @Override
    public IViewInjector visibility(int id, int visibility) {
        // This takes the View constants VISIBLE, INVISIBLE or GONE.
        findViewById(id).setVisibility(visibility);
        return this;
    }

    @Override
    public IViewInjector visible(int id) {
        return visibility(id, View.VISIBLE);
    }

    @Override
    public IViewInjector invisible(int id) {
        return visibility(id, View.INVISIBLE);
    }

    @Override
    public IViewInjector gone(int id) {
        return visibility(id, View.GONE);
    }

    @Override
    public IViewInjector selected(int id, boolean selected) {
        findViewById(id).setSelected(selected);
        return this;
    }

    @Override
    public IViewInjector enable(int id, boolean enable) {
        findViewById(id).setEnabled(enable);
        return this;
    }

    @Override
    public IViewInjector clicked(int id, View.OnClickListener listener) {
        // Replaces any listener set when the recycled row was bound before.
        findViewById(id).setOnClickListener(listener);
        return this;
    }
}
