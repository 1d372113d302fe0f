package sequence;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** Flattening of a sequence of sequences. */
public abstract class AppConfigHolder extends SequenceFactory {
    /** The elements of each inner sequence in turn; the argument must be a Sequence of Sequences. */
    public static Sequence flatten(final Object sequenceOfSequences) {
        final Sequence outer = (Sequence) sequenceOfSequences;
        return () -> new Iterator() {
            private final Iterator outerIt = outer.iterator();
            private Iterator inner = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                while (!inner.hasNext()) {
                    if (!outerIt.hasNext()) {
                        return false;
                    }
                    inner = ((Sequence) outerIt.next()).iterator();
                }
                return true;
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return inner.next();
            }
        };
    }
}
