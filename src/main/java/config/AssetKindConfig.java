package config;

import java.util.Arrays;
import java.util.List;

/** Asset kinds the server values in the display currency (funds, bonds, other, B shares, structured). */
public final class AssetKindConfig {
    private static final List<Integer> FOLLOW_CURRENCY = Arrays.asList(5, 6, 7, 8, 9);

    private AssetKindConfig() {
    }

    public static List<Integer> followCurrencyKinds() {
        return FOLLOW_CURRENCY;
    }
}
