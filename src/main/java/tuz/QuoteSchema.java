package tuz;

/**
 * Maps the wire values 0, 1, 2 and 127 to constants, and back through getValue. The Adapter hands
 * each decoded tag to fromValue.
 */
public enum QuoteSchema
        implements proto.EnumValue {
    QS_FULL(0),

    QS_MOBILE_BRIEF1(1),

    QS_DESKTOP_BRIEF1(2),

    /**
     * Values jump from 2 to 127, so fromValue(3) through fromValue(126) return null like any other
     * unlisted number.
     */
    QS_CUSTOM(127);

    public static final proto.ProtoAdapter ADAPTER = new Adapter();

    private final int value;

    QuoteSchema(int value) {
        this.value = value;
    }

    public static QuoteSchema fromValue(int value) {
        switch (value) {
            case 0:
                return QS_FULL;
            case 1:
                return QS_MOBILE_BRIEF1;
            case 2:
                return QS_DESKTOP_BRIEF1;
            case 127:
                return QS_CUSTOM;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }

    private static final class Adapter extends proto.EnumAdapter {
        Adapter() {
            super(QuoteSchema.class);
        }

        @Override
        protected QuoteSchema fromTag(int tag) {
            return QuoteSchema.fromValue(tag);
        }
    }
}
