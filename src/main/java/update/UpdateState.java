package update;

/** Whether the update prompt has been shown since the main screen started. */
public final class UpdateState {
    private static volatile boolean flag;

    private UpdateState() {
    }

    public static boolean getFlag() {
        return flag;
    }

    public static void setFlag(boolean shown) {
        flag = shown;
    }
}
