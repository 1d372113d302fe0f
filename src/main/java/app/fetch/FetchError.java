/*
 * Lists four fetch failure categories, each tied to a fixed protobuf wire number that getNumber
 * returns; forNumber performs the reverse lookup, and the verifier returned by getInternalValueMap
 * treats a number as valid exactly when that lookup succeeds.
 */
package app.fetch;

import com.google.protobuf.Internal;

public enum FetchError
        implements Internal.EnumLite {
    UNSPECIFIED_FETCH_ERROR(0),
    SERVER_ERROR(1),
    CLIENT_ERROR(2),
    NETWORK_ERROR(3),
    ;

    // Maps wire numbers back to constants.
    private static final Internal.EnumLiteMap<FetchError> valueMap =
            new Internal.EnumLiteMap<FetchError>() {
                @Override
                public FetchError findValueByNumber(int number) {
                    return forNumber(number);
                }
            };

    public static Internal.EnumVerifier getInternalValueMap() {
        return FetchErrorVerifier.VERIFIER;
    }

    /**
     * A number with no matching case, e.g. 7, yields null, so callers must check the result before
     * use.
     */
    public static FetchError forNumber(int value) {
        switch (value) {
            case 0:
                return UNSPECIFIED_FETCH_ERROR;
            case 1:
                return SERVER_ERROR;
            case 2:
                return CLIENT_ERROR;
            case 3:
                return NETWORK_ERROR;
            default:
                return null;
        }
    }

    private static final class FetchErrorVerifier implements Internal.EnumVerifier {
        static final Internal.EnumVerifier
                VERIFIER = new FetchErrorVerifier();

        @Override
        public boolean isInRange(int number) {
            // Delegating here keeps the range check in step with forNumber when constants are
            // added.
            return FetchError.forNumber(number) != null;
        }
    }

    private final int value;

    private FetchError(int value) {
        this.value = value;
    }

    @Override
    public final int getNumber() {
        return value;
    }
}
