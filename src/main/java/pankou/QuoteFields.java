/*
 * Gives each quote grid field a fixed int key from 1 to 50, names each market panel's grid
 * positions as aliases of those keys, and maps a key to its label's string resource. The keys
 * double as positions in NAMES: key k's label sits at index k - 1, so the keys and NAMES must stay
 * in step when a field is added, removed or reordered. nameRes is the only lookup, and it turns
 * any key outside 1..50 into 0 rather than failing. All members are static and the class cannot be
 * instantiated.
 */
package pankou;

import com.fentalor.stock.R;

/**
 * Keys of the pankou (quote detail grid) fields. The market panels name the same fields by their
 * place in the grid (SHARED_* for all panels, STOCK_INDEX_* for stocks and indices, PANKOU_* for
 * funds ...); those names are aliases of the field keys.
 */
public final class QuoteFields {
    /**
     * Keys start at 1 and run without gaps, because nameRes finds a label at NAMES[key - 1] and
     * treats anything below 1 as unknown.
     */
    public static final int HIGH = 1;
    public static final int OPEN = 2;
    public static final int LOW = 3;
    public static final int PREV_CLOSE = 4;
    public static final int VOLUME = 5;
    public static final int TURNOVER = 6;
    public static final int AVERAGE_PRICE = 7;
    public static final int AMPLITUDE = 8;
    public static final int HIGH_52_WEEK = 9;
    public static final int LOW_52_WEEK = 10;
    public static final int TURNOVER_RATE = 11;
    public static final int VOLUME_RATIO = 12;
    public static final int PE_TTM = 13;
    public static final int PE_STATIC = 14;
    public static final int PB_RATIO = 15;
    public static final int MARKET_CAP = 16;
    public static final int FLOAT_MARKET_CAP = 17;
    public static final int TOTAL_SHARES = 18;
    public static final int FLOAT_SHARES = 19;
    public static final int COMMISSION_RATIO = 20;
    public static final int DIVIDEND_TTM = 21;
    public static final int DIVIDEND_YIELD = 22;
    public static final int LOT_SIZE = 23;
    public static final int HISTORICAL_HIGH = 24;
    public static final int HISTORICAL_LOW = 25;
    public static final int PRICE_SPREAD = 26;
    public static final int PREMIUM = 27;
    public static final int STRIKE_PRICE = 28;
    public static final int EXPIRY_DATE = 29;
    public static final int LAST_TRADING_DATE = 30;
    public static final int DAYS_TO_EXPIRY = 31;
    public static final int UNDERLYING_PRICE = 32;
    public static final int CONVERSION_RATIO = 33;
    public static final int CALL_PRICE = 34;
    public static final int EFFECTIVE_LEVERAGE = 35;
    public static final int GEARING = 36;
    public static final int OUTSTANDING_RATIO = 37;
    public static final int MONEYNESS = 38;
    public static final int BREAK_EVEN_POINT = 39;
    public static final int OPEN_INTEREST = 40;
    public static final int IMPLIED_VOLATILITY = 41;
    public static final int DELTA = 42;
    public static final int GAMMA = 43;
    public static final int THETA = 44;
    public static final int VEGA = 45;
    public static final int RHO = 46;
    public static final int CONTRACT_SIZE = 47;
    public static final int INTRINSIC_VALUE = 48;
    public static final int TIME_VALUE = 49;
    /**
     * The largest key equals NAMES.length (50); a new field would take key 51, and its label would
     * go in as the 51st entry of NAMES.
     */
    public static final int LEVERAGE_RATIO = 50;

    /**
     * Aliases are compile-time constants equal to field keys, so Java inlines them wherever they
     * are used, and changing one here means rebuilding the code that uses it. Several aliases
     * share a value (STOCK_SIXTH, INDEX_SECOND and PANKOU_FOURTH are all 7), so they cannot be
     * told apart at run time and cannot appear together as case labels of one switch.
     */
    public static final int SHARED_FIRST = HIGH;
    public static final int SHARED_SECOND = OPEN;
    public static final int SHARED_THIRD = LOW;
    /**
     * Keys repeat across groups: STOCK_INDEX_FIRST and PANKOU_FIRST are both PREV_CLOSE (4), and
     * STOCK_INDEX_SECOND and PANKOU_THIRD are both AMPLITUDE (8), so one field can sit at
     * different positions in different panels.
     */
    public static final int STOCK_INDEX_FIRST = PREV_CLOSE;
    public static final int STOCK_INDEX_SECOND = AMPLITUDE;
    public static final int STOCK_INDEX_THIRD = TURNOVER;
    public static final int STOCK_INDEX_FOURTH = HIGH_52_WEEK;
    public static final int STOCK_INDEX_FIFTH = LOW_52_WEEK;
    /**
     * A single key, VOLUME, named for both the stock and the pankou grid.
     */
    public static final int STOCK_PANKOU_SHARED = VOLUME;
    public static final int STOCK_FIRST = MARKET_CAP;
    public static final int STOCK_SECOND = PE_TTM;
    public static final int STOCK_THIRD = TURNOVER_RATE;
    public static final int STOCK_FOURTH = PB_RATIO;
    public static final int STOCK_FIFTH = DIVIDEND_YIELD;
    public static final int STOCK_SIXTH = AVERAGE_PRICE;
    public static final int INDEX_FIRST = VOLUME_RATIO;
    public static final int INDEX_SECOND = AVERAGE_PRICE;
    public static final int INDEX_THIRD = HISTORICAL_HIGH;
    public static final int INDEX_FOURTH = HISTORICAL_LOW;
    public static final int PANKOU_FIRST = PREV_CLOSE;
    public static final int PANKOU_SECOND = TURNOVER;
    public static final int PANKOU_THIRD = AMPLITUDE;
    public static final int PANKOU_FOURTH = AVERAGE_PRICE;
    public static final int PANKOU_FIFTH = TURNOVER_RATE;
    public static final int PANKOU_SIXTH = PREMIUM;
    public static final int PANKOU_SEVENTH = HIGH_52_WEEK;
    public static final int PANKOU_EIGHTH = LOW_52_WEEK;
    public static final int PANKOU_NINTH = DIVIDEND_TTM;
    public static final int PANKOU_TENTH = DIVIDEND_YIELD;
    public static final int PANKOU_ELEVENTH = MARKET_CAP;
    public static final int PANKOU_TWELFTH = TOTAL_SHARES;
    public static final int PANKOU_THIRTEENTH = FLOAT_SHARES;
    public static final int PANKOU_FOURTEENTH = LOT_SIZE;
    public static final int PANKOU_FIFTEENTH = VOLUME_RATIO;
    public static final int PANKOU_SIXTEENTH = PRICE_SPREAD;
    public static final int PANKOU_SEVENTEENTH = FLOAT_MARKET_CAP;

    /**
     * Label resources in key order, with index = key - 1; for example, VOLUME (5) reads the fifth
     * entry, pankou_volume.
     */
    private static final int[] NAMES = {
            R.string.pankou_high,
            R.string.pankou_open,
            R.string.pankou_low,
            R.string.pankou_prev_close,
            R.string.pankou_volume,
            R.string.pankou_turnover,
            R.string.pankou_average_price,
            R.string.pankou_amplitude,
            R.string.pankou_high_52_week,
            R.string.pankou_low_52_week,
            R.string.pankou_turnover_rate,
            R.string.pankou_volume_ratio,
            R.string.pankou_pe_ttm,
            R.string.pankou_pe_static,
            R.string.pankou_pb_ratio,
            R.string.pankou_market_cap,
            R.string.pankou_float_market_cap,
            R.string.pankou_total_shares,
            R.string.pankou_float_shares,
            R.string.pankou_commission_ratio,
            R.string.pankou_dividend_ttm,
            R.string.pankou_dividend_yield,
            R.string.pankou_lot_size,
            R.string.pankou_historical_high,
            R.string.pankou_historical_low,
            R.string.pankou_price_spread,
            R.string.pankou_premium,
            R.string.pankou_strike_price,
            R.string.pankou_expiry_date,
            R.string.pankou_last_trading_date,
            R.string.pankou_days_to_expiry,
            R.string.pankou_underlying_price,
            R.string.pankou_conversion_ratio,
            R.string.pankou_call_price,
            R.string.pankou_effective_leverage,
            R.string.pankou_gearing,
            R.string.pankou_outstanding_ratio,
            R.string.pankou_moneyness,
            R.string.pankou_break_even_point,
            R.string.pankou_open_interest,
            R.string.pankou_implied_volatility,
            R.string.pankou_delta,
            R.string.pankou_gamma,
            R.string.pankou_theta,
            R.string.pankou_vega,
            R.string.pankou_rho,
            R.string.pankou_contract_size,
            R.string.pankou_intrinsic_value,
            R.string.pankou_time_value,
            R.string.pankou_leverage_ratio
    };

    /**
     * All members are static, and the private constructor keeps the class from being instantiated.
     */
    private QuoteFields() {
    }

    /** The label's string resource of a field key, or 0 for an unknown key. */
    public static int nameRes(int field) {
        // Checks bounds before indexing: nameRes(PE_TTM) reads NAMES[12], pankou_pe_ttm, while
        // nameRes(0) or nameRes(51) returns 0 instead of throwing ArrayIndexOutOfBoundsException.
        return field >= 1 && field <= NAMES.length ? NAMES[field - 1] : 0;
    }
}
