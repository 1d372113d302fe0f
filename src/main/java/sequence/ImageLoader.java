/*
 * Lazy operations over Sequence, which this code uses only through iterator(). filter, filterNot
 * and takeWhile wrap a new source iterator in LookAhead. drop skips elements on each new iterator
 * it hands out. toList, firstOrNull and joinToString$default walk a single iterator to its end or
 * to a stopping point. Because each iterator() call starts the source again, a once-only sequence
 * from fromIterator supports just one of these walks.
 */
package sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function1;

/** The sequence operations: filtering, slicing, collecting and joining. */
public abstract class ImageLoader extends SequenceFilters {
    /**
     * Drains one fresh iterator, so an endless sequence never returns.
     */
    public static List toList(Sequence sequence) {
        List list = new ArrayList();
        for (Iterator it = sequence.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * n is checked at once, but skipping is lazy. Each iterator of the result opens a new source
     * iterator and discards up to n elements, so an n past the end gives an empty iterator rather
     * than an error.
     */
    public static Sequence drop(final Sequence sequence, final int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        return () -> {
            Iterator it = sequence.iterator();
            for (int i = 0; i < n && it.hasNext(); i++) {
                it.next();
            }
            return it;
        };
    }

    public static Sequence filter(Sequence sequence, Function1 predicate) {
        return filtering(sequence, predicate, true);
    }

    public static Sequence filterNot(Sequence sequence, Function1 predicate) {
        return filtering(sequence, predicate, false);
    }

    /**
     * Returns null both for an empty sequence and for one whose first element is null.
     */
    public static Object firstOrNull(Sequence sequence) {
        Iterator it = sequence.iterator();
        return it.hasNext() ? it.next() : null;
    }

    /** The leading elements for which the predicate holds. */
    public static Sequence takeWhile(final Sequence sequence, final Function1 predicate) {
        // After the first failure, done stops LookAhead from reading further. For 1, 2, 5, 3 with
        // x < 4 the result is 1, 2, even though 3 would pass.
        return () -> new LookAhead(sequence.iterator()) {
            @Override
            boolean accept(Object item) {
                if (!Boolean.TRUE.equals(predicate.invoke(item))) {
                    done = true;
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * Each loop over the Iterable asks the sequence for a new iterator.
     */
    public static Iterable asIterable(final Sequence sequence) {
        return sequence::iterator;
    }

    /**
     * joinToString with defaults: a mask bit set means that argument was not given (bit 0 separator
     * ", ", bit 1 prefix "", bit 2 postfix "", bit 3 limit -1, bit 4 truncated "...", bit 5 no
     * transform).
     */
    public static String joinToString$default(Sequence sequence, CharSequence separator, CharSequence prefix,
                                              CharSequence postfix, int limit, CharSequence truncated,
                                              Function1 transform, int mask, Object marker) {
        // Example: limit 2 over a, b, c gives "a, b, ...". The separator is written before the
        // limit check, so the truncation mark follows a separator. Limit 0 gives only "...", and a
        // negative limit never truncates.
        if ((mask & 1) != 0) separator = ", ";
        if ((mask & 2) != 0) prefix = "";
        if ((mask & 4) != 0) postfix = "";
        if ((mask & 8) != 0) limit = -1;
        if ((mask & 16) != 0) truncated = "...";
        if ((mask & 32) != 0) transform = null;
        StringBuilder sb = new StringBuilder(prefix);
        int count = 0;
        for (Iterator it = sequence.iterator(); it.hasNext(); ) {
            Object item = it.next();
            if (++count > 1) {
                sb.append(separator);
            }
            if (limit >= 0 && count > limit) {
                sb.append(truncated);
                break;
            }
            // Without a transform, String.valueOf writes a null element as "null". A transform's
            // result is cast to CharSequence.
            sb.append(transform != null ? (CharSequence) transform.invoke(item) : String.valueOf(item));
        }
        return sb.append(postfix).toString();
    }

    private static Sequence filtering(final Sequence sequence, final Function1 predicate, final boolean keep) {
        return () -> new LookAhead(sequence.iterator()) {
            @Override
            boolean accept(Object item) {
                // Anything other than Boolean.TRUE, null included, counts as a failed test, so
                // filter drops such elements and filterNot keeps them.
                return Boolean.TRUE.equals(predicate.invoke(item)) == keep;
            }
        };
    }

    /** Iterator that yields the source elements accept() lets through, until done is set. */
    private abstract static class LookAhead implements Iterator {
        private final Iterator source;
        private Object next;
        /**
         * ready means next holds an accepted element not yet returned. This lets hasNext be called
         * any number of times without reading past that element.
         */
        private boolean ready;
        /**
         * Package-private so that takeWhile's subclass can end the iteration from inside accept.
         */
        boolean done;

        LookAhead(Iterator source) {
            this.source = source;
        }

        abstract boolean accept(Object item);

        @Override
        public boolean hasNext() {
            // Reads and discards rejected elements until one is accepted, the source runs out, or
            // done is set.
            while (!ready && !done && source.hasNext()) {
                Object item = source.next();
                if (accept(item)) {
                    next = item;
                    ready = true;
                }
            }
            return ready;
        }

        @Override
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // Clearing ready makes the following hasNext fetch a new element.
            ready = false;
            return next;
        }
    }
}
