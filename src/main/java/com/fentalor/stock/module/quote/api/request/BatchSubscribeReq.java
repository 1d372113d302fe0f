package com.fentalor.stock.module.quote.api.request;

import androidx.annotation.Keep;
import java.util.List;

/**
 * The strategies to subscribe to, with the user's standing (user_auth).
 */
@Keep
public class BatchSubscribeReq {
    public List<IdsBean> ids = new java.util.ArrayList<>();
    public int user_auth;

    @Keep
    public static class IdsBean {
        public int id;
        public int type;

        public IdsBean(int id, int type) {
            this.id = id;
            this.type = type;
        }
    }
}
