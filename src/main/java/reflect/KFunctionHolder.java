/*
 * Generic marker joining KClassifier and KAnnotatedElement, with no members of its own.
 */
package reflect;

public interface KFunctionHolder<T> extends KClassifier, KAnnotatedElement {
}
