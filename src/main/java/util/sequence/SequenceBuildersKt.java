package util.sequence;

import j7.l_2;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import util.sequence.d_2;

public class SequenceBuildersKt extends d_2 {

    /**
     * Creates a sequence that returns all elements from this iterator. The sequence is constrained to be iterated only once.
     *
     * A shortcut for `iterator.asSequence().constrainOnce()`, see also [constrainOnce].
     */
    public static final <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
        l_2.e(iterator, "<this>");
        // The inner sequence hands back the same iterator on every call. Without the wrapper, a
        // second pass would silently see an exhausted iterator instead of failing.
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        });
    }

    /**
     * Returns a sequence which wraps the given [sequence], but ensures it can be iterated only once.
     *
     * The operation is intermediate (lazy) and stateless.
     *
     * The returned sequence behaves the same way as the original one, but when its [Iterator] is requested a second time, it throws an [IllegalStateException].
     */
    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        l_2.e(sequence, "<this>");
        // A sequence that is already constrained is returned as is, rather than wrapped a second
        // time.
        return sequence instanceof ConsumableSequence ? (Sequence<T>)sequence : (Sequence<T>)(new ConsumableSequence(sequence));
    }

}
