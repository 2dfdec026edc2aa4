/*
 * Holds one process-wide serialized PublishProcessor that events are posted to and read from by
 * type.
 */
package app.rx;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * App-wide event bus: every posted event reaches the subscribers of its type that are subscribed
 * at the time of posting.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    /**
     * Serialized so posts from several threads reach subscribers one at a time; as a
     * PublishProcessor it drops events posted while no one is subscribed.
     */
    private final FlowableProcessor<Object> bus = PublishProcessor.create().toSerialized();

    public static RxBus getDefault() {
        return INSTANCE;
    }

    /**
     * Returns the same instance as getDefault().
     */
    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Flowable<T> toFlowable(Class<T> type) {
        // ofType keeps events that are instances of type, so subclasses of it are delivered too.
        return bus.ofType(type);
    }
}
