package util.sequence;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.collections.CollectionsKt;

public class SequenceTransformsKt extends SequenceBuildersKt {
    /**
     * Appends all elements to the given [destination] collection and returns it.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");

        Iterator<? extends T> iterator = sequence.iterator();

        while (iterator.hasNext()) {
            T element = iterator.next();
            destination.add(element);
        }

        return destination;
    }

    /**
     * Returns a sequence containing the results of applying the given [transform] function
     * to each element in the original sequence.
     */
    public static final <T, R> Sequence<R> map(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(transform, "transform");
        return new TransformingSequence<T, R>(sequence, transform);
    }

    /**
     * Returns a [List] containing all elements of the original collection.
     */
    public static final <T> List<T> toList(Sequence<? extends T> sequence) {
        // Collects through toMutableList, so the sequence is iterated exactly once here.
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return CollectionsKt.optimizeReadOnlyList(toMutableList(sequence));
    }

    /**
     * Returns a [MutableList] filled with all elements of this sequence.
     */
    public static final <T> List<T> toMutableList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return toCollection(sequence, new ArrayList<T>());
    }

}
