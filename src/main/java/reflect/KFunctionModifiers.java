/*
 * Adds function modifier flags to KCallable and also extends Sentinel.
 */
package reflect;

import app.log.Sentinel;

public interface KFunctionModifiers extends KCallable, Sentinel {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
