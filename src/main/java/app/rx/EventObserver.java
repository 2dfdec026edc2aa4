/*
 * Adapts the bus's Flowable to a subscriber with one event hook and one subscription hook; errors
 * and completion are ignored.
 */
package app.rx;

import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Subscription;

/**
 * Subscriber for RxBus events: requests every event, hands the subscription to onSubscribed so it
 * can be cancelled later, and each event to onEvent.
 */
public abstract class EventObserver<T> implements FlowableSubscriber<T> {
    @Override
    public void onSubscribe(Subscription s) {
        // Requests without limit before anything else, so the bus never has to hold back events
        // for this subscriber.
        s.request(Long.MAX_VALUE);
        onSubscribed(s);
    }

    public void onSubscribed(Subscription s) {
    }

    @Override
    public void onNext(T t) {
        onEvent(t);
    }

    public void onEvent(T t) {
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onComplete() {
    }
}
