/*
 * Callable member contract: invoke positionally through call or with a Map through callBy, and
 * query name, parameters, return type, visibility and modifiers.
 */
package reflect;

import java.util.List;
import java.util.Map;

public interface KCallable extends KAnnotatedElement {
    Object call(Object... args);

    Object callBy(Map map);

    String getName();

    List getParameters();

    KAnnotated getReturnType();

    List getTypeParameters();

    KVisibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();
}
