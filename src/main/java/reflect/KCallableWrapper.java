/*
 * A KMember that is also a Function0, adding a no-argument get.
 */
package reflect;

public interface KCallableWrapper extends KMember, kotlin.jvm.functions.Function0 {
    Object get();
}
