/*
 * Hands out the wrapped sequence's iterator once: the first iterator() call clears the reference,
 * and the atomic getAndSet lets only one caller obtain it, even concurrently.
 */
package util.sequence;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.sequences.Sequence;

/**
 * A [Sequence] wrapper which allows consuming wrapped sequence only once. A second iteration throws an [IllegalStateException].
 */
public final class ConsumableSequence<T> implements Sequence<T> {
    public final AtomicReference<Sequence<T>> sequenceRef;

    public ConsumableSequence(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");

       this.sequenceRef = new AtomicReference<Sequence<T>>((Sequence<T>) sequence);
    }

    @Override
    public Iterator<T> iterator() {
        Sequence<T> sequence = sequenceRef.getAndSet(null);
        // Null means an earlier call already took the sequence.
        if(sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return sequence.iterator();
    }
}
