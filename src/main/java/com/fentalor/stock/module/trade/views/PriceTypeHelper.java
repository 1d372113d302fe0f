package com.fentalor.stock.module.trade.views;

/** The price an order follows, by the codes of the order screen's price types. */
public final class PriceTypeHelper {
    private PriceTypeHelper() {
    }

    public enum PriceType {
        LATEST("0"), BID("1"), BID_COUNTER("2"), ASK("3"), ASK_COUNTER("4"), MARKET("5"), CUSTOM("6"), TRIGGER("12");

        private final String type;

        PriceType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /** The price type of a code; an unknown code is a custom price. */
        public static PriceType fromType(String type) {
            for (PriceType value : values()) {
                if (value.type.equals(type)) {
                    return value;
                }
            }
            return CUSTOM;
        }
    }
}
