package util.sequence;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public class SequenceBuildersKt {

    /**
     * Creates a sequence that returns all elements from this iterator. The sequence is constrained to be iterated only once.
     *
     * A shortcut for `iterator.asSequence().constrainOnce()`, see also [constrainOnce].
     */
    public static final <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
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
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // A sequence that is already constrained is returned as is, rather than wrapped a second
        // time.
        return sequence instanceof ConsumableSequence ? (Sequence<T>)sequence : (Sequence<T>)(new ConsumableSequence(sequence));
    }

}
