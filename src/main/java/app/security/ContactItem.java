package app.security;

/**
 * Call/put flag of a WarrantInfo. Only All (0, the default) is named here: the messages that carry
 * it keep any other number among their unknown fields.
 */
public enum ContactItem
        implements proto.EnumValue {
    All(0);

    public static final proto.ProtoAdapter ADAPTER = new Adapter();

    private final int value;

    ContactItem(int value) {
        this.value = value;
    }

    public static ContactItem fromValue(int value) {
        return value == 0 ? All : null;
    }

    @Override
    public int getValue() {
        return value;
    }

    private static final class Adapter extends proto.EnumAdapter {
        Adapter() {
            super(ContactItem.class);
        }

        @Override
        protected ContactItem fromTag(int tag) {
            return ContactItem.fromValue(tag);
        }
    }
}
