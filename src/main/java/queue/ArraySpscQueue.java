/*
 * Bounded ring buffer for one producer thread and one consumer thread, stored in the atomic array
 * itself. A null slot means the slot is free. offer writes an element and then advances
 * producerIndex, while poll reads an element, advances consumerIndex and clears the slot; both use
 * lazySet, so writes are ordered without a full fence. The producer uses producerIndexCache to
 * remember how far ahead slots are known to be free, so it does not check for fullness on every
 * offer.
 */
package queue;

import io.reactivex.internal.fuseable.SimplePlainQueue;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import io.reactivex.internal.util.Pow2;

public final class ArraySpscQueue<E> extends AtomicReferenceArray<E> implements SimplePlainQueue<E> {
    private static final long serialVersionUID = -1296597691183856449L;

    /**
     * Read once, when the class loads, from the named system property, with a default of 4096.
     */
    public static final Integer maxLookaheadStep   = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);

    public final AtomicLong consumerIndex;

    public final AtomicLong producerIndex;

    public final int mask;

    public long producerIndexCache;

    public final int lookAheadStep;

    public ArraySpscQueue(final int capacity) {
        super(Pow2.roundToPowerOfTwo(capacity));
        this.mask = length() - 1;
        // Uses the requested capacity, not the rounded length. A capacity under 4 gives a step of
        // 0, which makes every offer check the current slot.
        lookAheadStep = Math.min(capacity / 4, maxLookaheadStep);
        consumerIndex = new AtomicLong();
        producerIndex = new AtomicLong();
    }

    @Override
    public boolean offer(final E e) {
        if (null == e) {
            throw new NullPointerException("Null is not a valid element");
        }
        final int mask = this.mask;
        final long producerIndex = this.producerIndex.get();
        int offset = calcIndex(producerIndex, mask);
        // Example with capacity 16 (mask 15, step 4): at index 0, slot 4 is empty, so the cache
        // becomes 4 and indices 1 to 3 skip this check; at index 4, slot 8 is checked next. Only
        // when the lookahead slot is taken does offer test the slot it is about to fill.
        if (producerIndex >= this.producerIndexCache) {
            int lookAheadElementOffset = calcIndex(producerIndex + lookAheadStep, mask);
            if (null == getElement(lookAheadElementOffset)){
                producerIndexCache = producerIndex + lookAheadStep;
            }else if (null != getElement(offset)) {
                return false;
            }
        }
        setElementLazily(offset, e);
        setProducerIndexLazily(producerIndex + 1L);
        return true;
    }

    @Override
    public boolean offer(E v1, E v2) {
        // Both or neither: the second slot must be free before the first is filled.
        if (get(calcIndex(producerIndex.get() + 1L, mask)) != null) {
            return false;
        }
        return offer(v1) && offer(v2);
    }

    @Override
    public E poll() {
        final long consumerIndex = this.consumerIndex.get();
        final int offset = maskIndex(consumerIndex);
        final E e = getElement(offset);
        // A null slot means nothing has been published there yet, which is why offer rejects null
        // elements.
        if (null == e) {
            return null;
        }
        setConsumerIndexLazily(consumerIndex + 1);
        setElementLazily(offset, null);
        return e;
    }

    public int maskIndex(long consumerIndex) {
        return mask & ((int)consumerIndex);
    }
    public int calcIndex(long index, int mask) {
        return (int)index & mask;
    }

    public E getElement(int index) {
        return get(index);
    }

    @Override
    public void clear() {
        while (null != poll() || !isEmpty())
            ;
    }


    public void setConsumerIndexLazily(long newValue) {
        this.consumerIndex.lazySet(newValue);
    }

    public void setElementLazily(int index, E e) {
        lazySet(index, e);
    }


    public void setProducerIndexLazily(long newValue) {
        this.producerIndex.lazySet(newValue);
    }

    @Override
    public boolean isEmpty() {
        return producerIndex.get() == consumerIndex.get();
    }

}
