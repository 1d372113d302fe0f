/*
 * Holds stocks recognised in a photo, each as public market, code and name strings read straight
 * from the fields, with no getters.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Stocks recognised in a photo.
 */
@Keep
public class PhotoToStockResponse {
    public List<ArrListBean> arr_list;

    @Keep
    public static class ArrListBean {
        public String market;
        public String code;
        public String name;
    }
}
