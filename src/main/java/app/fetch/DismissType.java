/*
 * Defines the four dismissal kinds and the number each one carries on the protobuf wire; forNumber
 * maps a number back to its constant, and the verifier from getInternalValueMap reuses forNumber
 * so both agree on which numbers are valid.
 */
package app.fetch;

import com.google.protobuf.Internal;

public enum DismissType
        implements Internal.EnumLite {
    UNKNOWN_DISMISS_TYPE(0),
    AUTO(1),
    CLICK(2),
    SWIPE(3),
    ;

    // Maps wire numbers back to constants.
    private static final Internal.EnumLiteMap<DismissType> valueMap =
            new Internal.EnumLiteMap<DismissType>() {
                @Override
                public DismissType findValueByNumber(int number) {
                    return forNumber(number);
                }
            };

    public static Internal.EnumVerifier getInternalValueMap() {
        return DismissTypeVerifier.VERIFIER;
    }

    /**
     * Unknown numbers such as 4 or -1 give null, not an exception; each case must match a
     * constructor argument above.
     */
    public static DismissType forNumber(int value) {
        switch (value) {
            case 0:
                return UNKNOWN_DISMISS_TYPE;
            case 1:
                return AUTO;
            case 2:
                return CLICK;
            case 3:
                return SWIPE;
            default:
                return null;
        }
    }

    private static final class DismissTypeVerifier implements Internal.EnumVerifier {
        static final Internal.EnumVerifier
                VERIFIER = new DismissTypeVerifier();

        @Override
        public boolean isInRange(int number) {
            // In range exactly for 0 through 3.
            return forNumber(number) != null;
        }
    }

    private final int value;

    private DismissType(int value) {
        this.value = value;
    }

    @Override
    public final int getNumber() {
        return value;
    }
}
