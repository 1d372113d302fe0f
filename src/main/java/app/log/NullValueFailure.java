/*
 * NullPointerException subtype that can be raised with or without a message.
 */
package app.log;

public class NullValueFailure extends NullPointerException {

    public NullValueFailure() {
        super();
    }

    public NullValueFailure(String mesg) {
        super(mesg);
    }
}
