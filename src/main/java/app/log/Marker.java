/*
 * Empty class with a private constructor, reached through its shared INSTANCE singleton.
 */
package app.log;

final public class Marker {

    private Marker() {}

    public final static Marker INSTANCE = new Marker();
}
