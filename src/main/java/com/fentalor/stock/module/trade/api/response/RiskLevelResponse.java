package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;
import java.util.List;

/** The risk levels and what each allows. */
@Keep
public class RiskLevelResponse {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /** A risk level: its value, name and description (radio). */
    @Keep
    public static class ListBean {
        private int value;
        private String name;
        private String radio;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRadio() {
            return radio;
        }

        public void setRadio(String radio) {
            this.radio = radio;
        }
    }
}
