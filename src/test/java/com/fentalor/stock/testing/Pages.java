package com.fentalor.stock.testing;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.function.Predicate;

/** Pages of a screen: the views of its (nested) fragments. */
public final class Pages {
    private Pages() {
    }

    /** The view of the first fragment, at any depth under manager, that matches; null if none. */
    public static View of(FragmentManager manager, Predicate<Fragment> match) {
        for (Fragment fragment : manager.getFragments()) {
            if (match.test(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
            View found = of(fragment.getChildFragmentManager(), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
