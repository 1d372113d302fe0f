/*
 * Static facade over sequence operations: each method passes its arguments unchanged to
 * ImageLoader, SequenceFilters, SequenceFactory or AppConfigHolder and returns that result without
 * checks of its own. The class is abstract, so it cannot be instantiated directly, and it extends
 * ImageLoader.
 */
package sequence;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import java.util.Iterator;
import java.util.List;

public abstract class Sequences extends ImageLoader {
    public static List toList(Sequence sequence) {
        return ImageLoader.toList(sequence);
    }

    /**
     * The only method routed to SequenceFilters; the Class argument selects the element type.
     */
    public static Sequence filterIsInstance(Sequence sequence, Class cls) {
        return SequenceFilters.filterIsInstance(sequence, cls);
    }

    public static Sequence drop(Sequence sequence, int n) {
        return ImageLoader.drop(sequence, n);
    }

    public static Sequence filter(Sequence sequence, Function1 predicate) {
        return ImageLoader.filter(sequence, predicate);
    }

    public static Sequence filterNot(Sequence sequence, Function1 predicate) {
        return ImageLoader.filterNot(sequence, predicate);
    }

    public static Object firstOrNull(Sequence sequence) {
        return ImageLoader.firstOrNull(sequence);
    }

    public static Sequence takeWhile(Sequence sequence, Function1 predicate) {
        return ImageLoader.takeWhile(sequence, predicate);
    }

    /**
     * generateSeq and fromIterator are the two builders here; both delegate to SequenceFactory.
     */
    public static Sequence generateSeq(Object seed, Function1 transform) {
        return SequenceFactory.generateSeq(seed, transform);
    }

    public static Sequence fromIterator(Iterator it) {
        return SequenceFactory.fromIterator(it);
    }

    public static Iterable asIterable(Sequence sequence) {
        return ImageLoader.asIterable(sequence);
    }

    /**
     * Takes a Function2 rather than a Sequence and forwards it to AppConfigHolder as received.
     */
    public static Sequence flatten(Function2 sequenceOfSequences) {
        return AppConfigHolder.flatten(sequenceOfSequences);
    }

    /**
     * mask and marker follow the Kotlin $default convention, where bits in mask flag which
     * trailing arguments the caller omitted so the callee substitutes their defaults; both are
     * passed through untouched.
     */
    public static String joinToString$default(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return ImageLoader.joinToString$default(sequence, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }
}
