/*
 * Transforms a Single's success value through a mapper function: subscribeActual wraps the
 * downstream in MapObserver, which passes onSubscribe and onError straight through and applies the
 * mapper only on success.
 */
package rx.single;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

public final class SingleMapper<T, R> extends Single<R> {

    public final SingleSource<? extends T> source;

    public final Function<? super T, ? extends R> mapper;

    public SingleMapper(SingleSource<? extends T> source, Function<? super T, ? extends R> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    public final static class MapObserver<T, R> implements SingleObserver<T> {

        public final SingleObserver<? super R> downstream;

        public final Function<? super T, ? extends R> mapper;

        public MapObserver(SingleObserver<? super R> actual, Function<? super T, ? extends R> mapper) {
            this.downstream = actual;
            this.mapper = mapper;
        }


        @Override
        public void onSubscribe(Disposable d) {
            // The upstream disposable is passed unchanged, so disposing downstream cancels the
            // source directly.
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            R v;

            try {
                // A mapper that throws or returns null becomes onError downstream; throwIfFatal
                // first rethrows errors RxJava treats as fatal, so those propagate instead of
                // being delivered.
                v = io.reactivex.internal.functions.ObjectHelper.requireNonNull(mapper.apply(value), "The mapper function returned a null value.");
            } catch (Throwable ex) {
                io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
                onError(ex);
                // Returning here keeps onSuccess from following the error, so this method sends
                // only one terminal signal.
                return;
            }

            downstream.onSuccess(v);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

    }

    @Override
    public void subscribeActual(SingleObserver<? super R> observer) {
        source.subscribe(new MapObserver<T, R>(observer, mapper));
    }
}
