package common;

/**
 * Language of a SecurityName. Only LANG_NONE (0, the default) is named here: the messages that carry
 * it keep any other number among their unknown fields.
 */
public enum Lang
        implements proto.EnumValue {
    LANG_NONE(0);

    public static final proto.ProtoAdapter ADAPTER = new Adapter();

    private final int value;

    Lang(int value) {
        this.value = value;
    }

    public static Lang fromValue(int value) {
        return value == 0 ? LANG_NONE : null;
    }

    @Override
    public int getValue() {
        return value;
    }

    private static final class Adapter extends proto.EnumAdapter {
        Adapter() {
            super(Lang.class);
        }

        @Override
        protected Lang fromTag(int tag) {
            return Lang.fromValue(tag);
        }
    }
}
