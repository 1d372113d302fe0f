package app.security;

/**
 * Currency of a WarrantInfo. Only OTH (0, the default) is named here: the messages that carry
 * it keep any other number among their unknown fields.
 */
public enum FunctionObserver
        implements proto.EnumValue {
    OTH(0);

    public static final proto.ProtoAdapter ADAPTER = new Adapter();

    private final int value;

    FunctionObserver(int value) {
        this.value = value;
    }

    public static FunctionObserver fromValue(int value) {
        return value == 0 ? OTH : null;
    }

    @Override
    public int getValue() {
        return value;
    }

    private static final class Adapter extends proto.EnumAdapter {
        Adapter() {
            super(FunctionObserver.class);
        }

        @Override
        protected FunctionObserver fromTag(int tag) {
            return FunctionObserver.fromValue(tag);
        }
    }
}
