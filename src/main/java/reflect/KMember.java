/*
 * Marker subtype of KCallable; KProperty, KCallableWrapper and KCallableContainer extend it.
 */
package reflect;

public interface KMember extends KCallable {
}
