package com.yx.basic.base.feature;

/**
 * Something that frees its resources when told.
 */
public interface Destroyable {

    void destroy();
}
