/*
 * Provides handleError, whose body is empty, so calls to it have no effect.
 */
package com.fentalor.stock.utils;

public abstract class NotificationHelper {

    public static void handleError(final UserUtil.UserInfoCallback callback, final int error, final String errorMsg) {

    }

}
