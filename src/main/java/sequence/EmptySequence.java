/*
 * Shared empty sequence: a single instance whose iterator is the shared EmptyIterator and whose
 * indexed lookup returns itself.
 */
package sequence;

import java.util.Iterator;

import iterators.EmptyIterator;

final class EmptySequence implements Sequence, IndexedSequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    private EmptySequence() {
    }

    @Override
    public EmptySequence getAt(int n) {
        // Returns the same singleton for any n, including negative values.
        return INSTANCE;
    }

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
