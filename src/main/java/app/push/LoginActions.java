package app.push;

/**
 * Data type of a TKPush. Only Normal (0, the default) is named here: the messages that carry
 * it keep any other number among their unknown fields.
 */
public enum LoginActions
        implements proto.EnumValue {
    Normal(0);

    public static final proto.ProtoAdapter ADAPTER = new Adapter();

    private final int value;

    LoginActions(int value) {
        this.value = value;
    }

    public static LoginActions fromValue(int value) {
        return value == 0 ? Normal : null;
    }

    @Override
    public int getValue() {
        return value;
    }

    private static final class Adapter extends proto.EnumAdapter {
        Adapter() {
            super(LoginActions.class);
        }

        @Override
        protected LoginActions fromTag(int tag) {
            return LoginActions.fromValue(tag);
        }
    }
}
