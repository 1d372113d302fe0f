/*
 * Immutable event carrying one int key code, where equals compares codes and hashCode returns the
 * code itself, so equal events always share a hash.
 */
package app.ui.event;

/**
 * 键盘事件
 */
public final class KeyBoardEvent {

    private final int keyCode;

    public KeyBoardEvent(int keyCode) {
        this.keyCode = keyCode;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof KeyBoardEvent)) return false;

        return keyCode == ((KeyBoardEvent) obj).keyCode;
    }

    @Override
    public int hashCode() {
        return keyCode;
    }

    @Override
    public String toString() {
        return "KeyBoardEvent(keyCode=" + keyCode + ')';
    }
}
