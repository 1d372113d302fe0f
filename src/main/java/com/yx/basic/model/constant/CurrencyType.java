package com.yx.basic.model.constant;

/**
 * Currencies by the id the quote and trade servers give them.
 */
public enum CurrencyType {
    CNY(1),
    USD(2),
    HKD(3);

    private final int id;

    CurrencyType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The currency's code ("HKD") for an id, or null for an unknown id.
     */
    public static String getName(int id) {
        for (CurrencyType type : values()) {
            if (type.id == id) {
                return type.name();
            }
        }
        return null;
    }
}
