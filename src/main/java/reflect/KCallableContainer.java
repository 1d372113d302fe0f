/*
 * Joins KProperty and KMember into one type, declaring no members.
 */
package reflect;

public interface KCallableContainer extends KProperty, KMember {
}
