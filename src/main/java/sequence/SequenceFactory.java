package sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function1;

/** Builds sequences from an iterator or a seed and a next-value function. */
public abstract class SequenceFactory {
    /** A sequence that can be iterated once, over the given iterator. */
    public static Sequence fromIterator(final Iterator it) {
        final boolean[] used = {false};
        return () -> {
            if (used[0]) {
                throw new IllegalStateException("This sequence can be consumed only once.");
            }
            used[0] = true;
            return it;
        };
    }

    /** seed, transform(seed), ... until transform returns null; an empty sequence for a null seed. */
    public static Sequence generateSeq(final Object seed, final Function1 transform) {
        if (seed == null) {
            return EmptySequence.INSTANCE;
        }
        return () -> new Iterator() {
            private Object next = seed;

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public Object next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                Object result = next;
                next = transform.invoke(result);
                return result;
            }
        };
    }
}
