/*
 * Unbounded linked queue where producers append at head and the consumer reads from tail. tail
 * always points at a stub node whose value has already been taken. offer swaps head atomically and
 * then links the old head to the new node, so concurrent offers each get their own predecessor.
 * poll follows tail's next link, takes that node's value and makes the node the new stub.
 */
package queue;

import io.reactivex.internal.fuseable.SimplePlainQueue;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class LinkedQueue<T> implements SimplePlainQueue<T> {

    public final AtomicReference<Node<T>> head;

    public final AtomicReference<Node<T>> tail;

    public LinkedQueue() {
        head = new AtomicReference<Node<T>>();
        tail = new AtomicReference<Node<T>>();

        Node<T> node = new Node<T>();
        setTailLazily(node);
        swapHead(node);
    }

    @Override
    public boolean offer(final T e) {
        Objects.requireNonNull(e, "Null is not a valid element");
        Node<T> newNode = new Node<T>(e);

        swapHead(newNode).setNextLazily(newNode);
        return true;
    }

    @Override
    public boolean offer(T v1, T v2) {
        // The two values are offered separately, so another producer's element can land between
        // them.
        offer(v1);
        offer(v2);
        return true;
    }

    @Override
    public T poll() {
        final Node<T> currTail = tailNode();
        Node<T> next = currTail.getNext();
        if (next != null) {
            final T nextVal = next.takeValue();
            setTailLazily(next);
            return nextVal;
        }

        if (currTail == getHead()) {
            return null;
        }

        // head has already been swapped by an offer that has not yet linked its node, so the
        // consumer waits for that link to appear.
        while ((next = currTail.getNext()) == null) {
            ;// Spin
        }

        final T nextVal = next.takeValue();
        setTailLazily(next);
        return nextVal;
    }

    public Node<T> tailNode() {
        return tail.get();
    }

    public Node<T> tailSnapshot() {
        return tail.get();
    }


    public Node<T> getHead() {
        return head.get();
    }

    @Override
    public void clear() {
        // Stops as soon as poll returns null or a poll leaves the queue empty.
        while (poll() != null && !isEmpty())
            ;
    }

    public void setTailLazily(Node<T> node) {
        tail.lazySet(node);
    }

    public Node<T> swapHead(Node<T> node) {
        return head.getAndSet(node);
    }

    @Override
    public boolean isEmpty() {
        return tailSnapshot() == getHead();
    }

    /**
     * The node's own atomic reference is its next link. value is a plain field that takeValue
     * clears, so a consumed node no longer holds its element.
     */
    public static final class Node<E> extends AtomicReference<Node<E>> {
        private static final long serialVersionUID = 2404266111789071508L;

        public E value;

        public Node() {
        }

        public E takeValue() {
            final E val = getValue();
            setValue(null);
            return val;
        }

        public Node(E val) {
            setValue(val);
        }

        public E getValue() {
            return value;
        }

        public Node<E> getNext() {
            return get();
        }

        public void setNextLazily(Node<E> n) {
            lazySet(n);
        }

        public void setValue(E e) {
            value = e;
        }
    }

}
