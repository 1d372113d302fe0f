/*
 * Root interface exposing a raw List of annotations; KCallable and KFunctionHolder extend it.
 */
package reflect;

import java.util.List;

public interface KAnnotatedElement {
    List getAnnotations();
}
