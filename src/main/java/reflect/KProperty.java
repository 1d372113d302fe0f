/*
 * A KMember and Function1 read through get(obj) or through its KGetter.
 */
package reflect;

import kotlin.jvm.functions.Function1;

public interface KProperty extends KMember, Function1 {
    Object get(Object obj);

    KGetter getGetter();

    interface KGetter extends KFunctionModifiers, Function1 {

    }
}
