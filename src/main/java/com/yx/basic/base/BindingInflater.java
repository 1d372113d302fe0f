/*
 * Creates a view binding by reflection. findBindingClass walks up from the given class to the
 * first generic superclass whose type arguments include a ViewBinding class, and inflate calls
 * that class's static inflate(LayoutInflater, ViewGroup, boolean), wrapping any reflection failure
 * in IllegalStateException.
 */
package com.yx.basic.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Inflates the view binding class that a subclass names as a type argument of its base class.
 */
final class BindingInflater {

    private BindingInflater() {
    }

    @SuppressWarnings("unchecked")
    static <VB extends ViewBinding> VB inflate(Class<?> cls, LayoutInflater inflater, ViewGroup parent) {
        Class<?> bindingClass = findBindingClass(cls);
        try {
            // attachToParent is false, so parent only supplies layout params and the caller adds
            // the root view itself.
            return (VB) bindingClass.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                    .invoke(null, inflater, parent, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot inflate " + bindingClass, e);
        }
    }

    private static Class<?> findBindingClass(Class<?> cls) {
        // Example: for Foo extends Base<FooBinding> the first pass finds FooBinding; a type
        // variable such as VB is not a Class and is skipped, so a generic middle class sends the
        // search one level further up.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && ViewBinding.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<?>) arg;
                    }
                }
            }
        }
        throw new IllegalStateException(cls + " names no ViewBinding type");
    }
}
