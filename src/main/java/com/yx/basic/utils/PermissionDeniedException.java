package com.yx.basic.utils;

/**
 * The user refused a permission the action needs.
 */
public class PermissionDeniedException extends RuntimeException {

    public PermissionDeniedException(String permission) {
        super("permission denied: " + permission);
    }
}
