package util.sequence;

import j7.l_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import util.sequence.f_2;
import z6.i_2;

public class SequenceTransformsKt extends f_2 {
    /**
     * Appends all elements to the given [destination] collection and returns it.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
        l_2.e(sequence, "<this>");
        l_2.e(destination, "destination");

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
        l_2.e(sequence, "<this>");
        l_2.e(transform, "transform");
        return new TransformingSequence<T, R>(sequence, transform);
    }

    /**
     * Returns a [List] containing all elements of the original collection.
     */
    public static final <T> List<T> toList(Sequence<? extends T> sequence) {
        // Collects through toMutableList, so the sequence is iterated exactly once here.
        l_2.e(sequence, "<this>");
        return i_2.g(toMutableList(sequence));
    }

    /**
     * Returns a [MutableList] filled with all elements of this sequence.
     */
    public static final <T> List<T> toMutableList(Sequence<? extends T> sequence) {
        l_2.e(sequence, "<this>");
        return toCollection(sequence, new ArrayList<T>());
    }

}
