package reflect;

/**
 * Declares no members; joins a classifier with annotation access.
 */
public interface KFunctionHolder extends KClassifier, KAnnotatedElement {
}
