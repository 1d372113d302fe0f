/*
 * Declares resumeWith taking any object, and getContext returning a Kotlin CoroutineContext.
 */
package coroutine;

public interface Continuation {
    void resumeWith(Object obj);

    kotlin.coroutines.CoroutineContext getContext();
}
