/*
 * Adds every fragment in the list to one container in a hidden state, then shows the first one.
 * selectTab later shows the fragment at an index and hides all the others. The caller's list is
 * kept by reference, so its order sets the tab indices.
 */
package ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Switches between already-created Fragments in a container; only one visible at a time.
 */
public class FragmentTabHelper {
    private FragmentManager fragmentManager;
    private int containerId;
    private ArrayList<Fragment> fragments;
    private int currentIndex;

    public FragmentTabHelper(FragmentManager fm, int container, ArrayList<Fragment> fragments) {
        this.fragmentManager = fm;
        this.containerId = container;
        this.fragments = fragments;
        initFragments();
    }

    private void initFragments() {
        for (Fragment f : fragments) {
            fragmentManager.beginTransaction().add(containerId, f).hide(f).commit();
        }
        selectTab(0); // 默认选中第一个
    }

    public void selectTab(int index) {
        for (int i = 0; i < fragments.size(); i++) {
            // Each fragment gets its own transaction and commit. Commits run asynchronously, so
            // visibility changes take effect once the manager executes them.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = fragments.get(i);
            // An index outside the list matches no fragment, so every fragment is hidden, but the
            // index is still stored as current.
            if (i == index) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
        this.currentIndex = index;
    }
}
