/*
 * Lazily maps each element of a wrapped sequence: every iterator() call opens a fresh iterator of
 * the source and applies the transformer to an element only when next() is called. Nothing is
 * cached, so iterating twice runs the transformer twice, and a source that allows a single
 * iteration makes this sequence allow one too.
 */
package util.sequence;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public final class TransformingSequence<T, R> implements Sequence<R> {
    public final Sequence<T> sequence;

    public final Function1<T, R> transformer;

    public TransformingSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");

        this.sequence = (Sequence<T>)sequence;
        this.transformer = (Function1<T, R>)transformer;
    }

    public static final Sequence getSequence(TransformingSequence transformingSequence) {
        return transformingSequence.sequence;
    }

    public static final Function1 getTransformer(TransformingSequence transformingSequence) {
        return transformingSequence.transformer;
    }

    @Override
    public Iterator<R> iterator() {
        return new Iterator<R>() {
            public final Iterator<T> sourceIterator;

            {
                // The source iterator is opened when this iterator is created, not on the first
                // hasNext call.
                this.sourceIterator = TransformingSequence.getSequence(TransformingSequence.this).iterator();
            }

            @Override
            public boolean hasNext() {
                return this.sourceIterator.hasNext();
            }

            @Override
            public R next() {
                return (R) TransformingSequence.getTransformer(TransformingSequence.this).invoke(this.sourceIterator.next());
            }

            @Override
            public void remove() {
                // Removal always throws, so the source is never modified through this iterator.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }

        };
    }
}
