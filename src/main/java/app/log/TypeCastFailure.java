/*
 * ClassCastException subtype whose detail message is passed straight to the superclass.
 */
package app.log;

public class TypeCastFailure extends ClassCastException {
    public TypeCastFailure(String detail) {
        super(detail);
    }
}
