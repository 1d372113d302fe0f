package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Hot ETF sectors: each a second-level category (with its push id and name) under a first-level
 * one.
 */
@Keep
public class HotETFResponse {
    public List<ListDTO> list;

    @Keep
    public static class ListDTO {
        public String id_level_one;
        public String level_one_name;
        public String id_level_two_push;
        public String level_two_name_push;
    }
}
