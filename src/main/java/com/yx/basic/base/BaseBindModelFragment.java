/*
 * Fills mViewModel from the host activity's ViewModelProvider, so fragments of one activity share
 * the instance, with the class found by reflection on the subclass's generic superclass.
 */
package com.yx.basic.base;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * BaseBindFragment with the host activity's view model of the second type argument, in mViewModel.
 */
public abstract class BaseBindModelFragment<VB extends ViewBinding, VM extends ViewModel> extends BaseBindFragment<VB> {

    protected VM mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because BaseFragment.onCreate calls getBundleData, which can
        // then use mViewModel.
        mViewModel = initViewModel();
        super.onCreate(savedInstanceState);
    }

    /** The view model for mViewModel; the default is the host activity's. */
    @SuppressWarnings("unchecked")
    public VM initViewModel() {
        return new ViewModelProvider(requireActivity()).get((Class<VM>) viewModelClass());
    }

    private Class<?> viewModelClass() {
        // Walks up from the runtime class: for class F extends BaseBindModelFragment<FBinding,
        // FModel> it returns FModel, the first concrete type argument that is a ViewModel. Type
        // variables are skipped, and with no match at any level it throws.
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && ViewModel.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<?>) arg;
                    }
                }
            }
        }
        throw new IllegalStateException(getClass() + " names no ViewModel type");
    }
}
