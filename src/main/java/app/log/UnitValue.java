/*
 * Stateless singleton whose toString always reports the Kotlin Unit name.
 */
package app.log;

final public class UnitValue {

    private UnitValue() {}

    @Override public String toString() {
        return "kotlin.Unit";
    }

    public final static UnitValue INSTANCE = new UnitValue();
}
