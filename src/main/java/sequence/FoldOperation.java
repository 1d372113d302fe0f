/*
 * Runs a suspendable fold over a Sequence: fold takes the sequence's iterator, hands it to the
 * subclass's foldIterator, and collapses any result other than the suspension marker to Unit.
 * foldStep is a second abstract hook that subclasses must implement.
 */
package sequence;

import java.util.Iterator;

import kotlin.Unit;
import coroutine.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class FoldOperation {
    public final Object fold(Sequence sequence, Continuation continuation) {
        Object result = foldIterator(sequence.iterator(), continuation);
        // The marker result is passed through unchanged; any other result means completion.
        return (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) ? result : Unit.INSTANCE;
    }

    /**
     * Implementations return COROUTINE_SUSPENDED to suspend; any other value they return is
     * replaced by Unit in fold.
     */
    public abstract Object foldIterator(Iterator it, Continuation continuation);

    public abstract Object foldStep(Object obj, Continuation continuation);
}
