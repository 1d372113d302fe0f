/*
 * Empty marker interface that KFunctionHolder extends along with KAnnotatedElement.
 */
package reflect;

public interface KClassifier {
}
