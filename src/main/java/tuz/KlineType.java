/*
 * Maps the thirteen wire values 0 to 12 to constants, and back through getValue. The Adapter
 * passes each decoded tag to fromValue, which returns null outside that range.
 */
package tuz;

public enum KlineType
        implements proto.EnumValue {
    /**
     * Values run without gaps from 0. Each constant's number must match its case in fromValue,
     * because the switch is written out by hand rather than derived from the constants.
     */
    KT_NONE(0),

    KT_MIN1(1),

    KT_MIN5(2),

    KT_MIN10(3),

    KT_MIN15(4),

    KT_MIN30(5),

    KT_MIN60(6),

    KT_DAY(7),

    KT_WEEK(8),

    KT_MONTH(9),

    KT_MNT3(10),

    KT_MNT6(11),

    KT_MNT12(12);

    public static final proto.ProtoAdapter ADAPTER = new Adapter();

    private final int value;

    KlineType(int value) {
        this.value = value;
    }

    /**
     * Example: fromValue(7) gives KT_DAY, while fromValue(13) and fromValue(-1) both give null.
     */
    public static KlineType fromValue(int value) {
        switch (value) {
            case 0:
                return KT_NONE;
            case 1:
                return KT_MIN1;
            case 2:
                return KT_MIN5;
            case 3:
                return KT_MIN10;
            case 4:
                return KT_MIN15;
            case 5:
                return KT_MIN30;
            case 6:
                return KT_MIN60;
            case 7:
                return KT_DAY;
            case 8:
                return KT_WEEK;
            case 9:
                return KT_MONTH;
            case 10:
                return KT_MNT3;
            case 11:
                return KT_MNT6;
            case 12:
                return KT_MNT12;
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
            super(KlineType.class);
        }

        @Override
        protected KlineType fromTag(int tag) {
            return KlineType.fromValue(tag);
        }
    }
}
