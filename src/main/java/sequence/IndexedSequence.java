/*
 * A Sequence that also returns another Sequence for an int argument.
 */
package sequence;

public interface IndexedSequence extends Sequence {
    Sequence getAt(int n);
}
