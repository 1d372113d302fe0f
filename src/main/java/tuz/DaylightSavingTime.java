/*
 * Maps the three wire values 0, 1 and 2 to constants, and back through getValue. fromValue returns
 * null for any other number. The nested Adapter hands each decoded tag to fromValue.
 */
package tuz;

public enum DaylightSavingTime
        implements proto.EnumValue {
    US_UNKNOWN_TIME(0),

    US_SUMMER_TIME(1),

    US_WINTER_TIME(2);

    public static final proto.ProtoAdapter ADAPTER = new Adapter();

    private final int value;

    DaylightSavingTime(int value) {
        this.value = value;
    }

    /**
     * Example: fromValue(2) gives US_WINTER_TIME, while fromValue(3) or fromValue(-1) gives null.
     */
    public static DaylightSavingTime fromValue(int value) {
        switch (value) {
            case 0:
                return US_UNKNOWN_TIME;
            case 1:
                return US_SUMMER_TIME;
            case 2:
                return US_WINTER_TIME;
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
            super(DaylightSavingTime.class);
        }

        @Override
        protected DaylightSavingTime fromTag(int tag) {
            return DaylightSavingTime.fromValue(tag);
        }
    }
}
