package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * A guest (not logged in) session; the server answers with a guest uuid.
 */
@Keep
public class GuestRequestBody {
    private String source;

    public GuestRequestBody() {
        source = "1";
    }
}
