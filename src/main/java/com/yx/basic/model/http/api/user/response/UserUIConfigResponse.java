/*
 * Holds only three int constants, 1 to 3, for how a configured entry opens, and has no fields.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * How a configured entry opens.
 */
@Keep
public class UserUIConfigResponse {

    public static final int JUMP_H5 = 1;
    public static final int JUMP_APP = 2;
    public static final int JUMP_EXPLORER = 3;
}
