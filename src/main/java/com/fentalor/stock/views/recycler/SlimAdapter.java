/*
 * Rows are bound by registering, for each data class, a layout and an injector; the index of a
 * registration is the row's view type. An injector registered without a class, whose own type
 * cannot be read, becomes the single default with view type -1. updateData replaces the list and
 * notifies RecyclerView, either fully or through DiffUtil after enableDiff. onCreateViewHolder
 * inflates the layout of a type, and onBindViewHolder passes the item and the holder's
 * IViewInjector to the injector of the same type.
 */
package com.fentalor.stock.views.recycler;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A RecyclerView adapter that maps each data class to a row layout and a SlimInjector; the
 * layout registered without a class takes every item no class matches.
 */
public class SlimAdapter extends RecyclerView.Adapter<SlimViewHolder> {

    /**
     * types, layouts and injectors are parallel lists, and entry i of each belongs to view type i.
     */
    private final List<Class<?>> types = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();
    private final List<SlimInjector<Object>> injectors = new ArrayList<>();
    private int defaultLayout;
    private SlimInjector<Object> defaultInjector;
    private List<?> data = new ArrayList<>();
    private boolean diffEnabled;

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    /**
     * Needs a no-argument constructor; any reflection failure is rethrown as
     * IllegalArgumentException.
     */
    public static <T extends SlimAdapter> T create(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> SlimAdapter register(int layoutRes, Class<T> clazz, SlimInjector<T> injector) {
        // Registering the same class twice adds a second entry, but indexOf always finds the
        // first, so the later one is never used.
        types.add(clazz);
        layouts.add(layoutRes);
        injectors.add((SlimInjector<Object>) injector);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        // A typed injector class (new SlimInjector<Row>() {...}) registers its rows' class.
        for (Type t : injector.getClass().getGenericInterfaces()) {
            // Only the interfaces the injector's class declares itself are checked, and the
            // argument must be a plain class.
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == SlimInjector.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return register(layoutRes, (Class<T>) arg, injector);
                }
            }
        }
        // This becomes the default row and replaces any earlier default.
        defaultLayout = layoutRes;
        defaultInjector = (SlimInjector<Object>) injector;
        return this;
    }

    public SlimAdapter attachTo(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    /** Makes updateData compare old and new lists and notify only the rows that changed. */
    public SlimAdapter enableDiff() {
        diffEnabled = true;
        return this;
    }

    public SlimAdapter updateData(List<?> newData) {
        List<?> old = data;
        // A null list becomes an empty one. The given list is kept by reference, so changes made
        // to it afterward reach the adapter only when a notify call follows.
        data = newData == null ? new ArrayList<>() : newData;
        // Passing the same list object again skips the diff and notifies a full change.
        if (diffEnabled && old != data) {
            List<?> next = data;
            DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return old.size();
                }

                @Override
                public int getNewListSize() {
                    return next.size();
                }

                @Override
                public boolean areItemsTheSame(int o, int n) {
                    // Rows are matched by equals. An item whose equals result changes is treated
                    // as removed and inserted, not updated in place.
                    return Objects.equals(old.get(o), next.get(n));
                }

                @Override
                public boolean areContentsTheSame(int o, int n) {
                    return Objects.equals(old.get(o), next.get(n));
                }
            }).dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
        return this;
    }

    public List<?> getData() {
        return data;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        // A row's own class wins over a registered superclass (IndexQuoteBean is a QuoteBean).
        if (types.contains(item.getClass())) {
            return types.indexOf(item.getClass());
        }
        // Otherwise the first registered supertype of the item in registration order wins.
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).isInstance(item)) {
                return i;
            }
        }
        if (defaultInjector == null) {
            throw new IllegalStateException("No row registered for " + item);
        }
        // -1 selects defaultLayout and defaultInjector.
        return -1;
    }

    /** The view type rows of the given data class get, or -1 (the default row) if none is registered. */
    public int getItemViewType(Class<?> clazz) {
        // Only an exact class match counts here, so a subclass of a registered class gets -1.
        return types.indexOf(clazz);
    }

    @NonNull
    @Override
    public SlimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType < 0 ? defaultLayout : layouts.get(viewType);
        return new SlimViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SlimViewHolder holder, int position) {
        // The type is recomputed so the injector matches the layout this holder was inflated with.
        int viewType = getItemViewType(position);
        SlimInjector<Object> injector = viewType < 0 ? defaultInjector : injectors.get(viewType);
        injector.onInject(data.get(position), holder.getInjector());
    }
}
