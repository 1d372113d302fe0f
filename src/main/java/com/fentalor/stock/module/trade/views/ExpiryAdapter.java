package com.fentalor.stock.module.trade.views;

/** The validity choices of an order; ExpiryOption is one (type DAY or GTD, and its text). */
public final class ExpiryAdapter {
    private ExpiryAdapter() {
    }

    public static class ExpiryOption {
        private final String type;
        private final String text;

        public ExpiryOption(String type, String text) {
            this.type = type;
            this.text = text;
        }

        public String getType() {
            return type;
        }

        public String getText() {
            return text;
        }
    }
}
