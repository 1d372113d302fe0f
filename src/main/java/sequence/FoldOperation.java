package sequence;

import java.util.Iterator;

import app.log.Done;
import coroutine.Continuation;
import intrinsics.LoadingDialog;

public abstract class FoldOperation {
    /**
     * A fresh iterator is taken for each call, so each fold starts from the beginning of the
     * sequence.
     */
    public final Object fold(Sequence sequence, Continuation continuation) {
        Object obj = foldIterator(sequence.iterator(), continuation);
        // The marker result is passed through unchanged; any other result means completion.
        return (obj == LoadingDialog.getSuspendedMarker()) ? obj : Done.INSTANCE;
    }

    public abstract Object foldIterator(Iterator it, Continuation continuation);

    public abstract Object foldStep(Object obj, Continuation continuation);
}
