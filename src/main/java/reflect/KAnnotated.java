/*
 * Marker subtype of KAnnotatedElement; KCallable.getReturnType returns this type.
 */
package reflect;

public interface KAnnotated extends KAnnotatedElement {
}
