package sequence;

/** Type filtering of sequences. */
public abstract class SequenceFilters extends SeqBase {
    /** The elements that are instances of cls. */
    public static Sequence filterIsInstance(Sequence sequence, Class cls) {
        return ImageLoader.filter(sequence, cls::isInstance);
    }
}
