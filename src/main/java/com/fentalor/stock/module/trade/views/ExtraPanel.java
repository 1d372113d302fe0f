package com.fentalor.stock.module.trade.views;

/** The extra options of the order screen (e.g. trading session); ExtraPanelState is the one chosen. */
public final class ExtraPanel {
    private ExtraPanel() {
    }

    /** A chosen option: its code and the text shown for it. */
    public static class ExtraPanelState {
        private final String code;
        private final String text;

        public ExtraPanelState(String code, String text) {
            this.code = code;
            this.text = text;
        }

        public String getCode() {
            return code;
        }

        public String getText() {
            return text;
        }

        /** The text shown for the option. */
        public String getLabel() {
            return text;
        }
    }
}
