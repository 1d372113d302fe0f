/*
 * Stores one int, given to the constructor, with no other members.
 */
package app.ui.event;

public class IntHolder {

    private int value;


    public IntHolder(int value) {
        this.value = value;
    }
}
