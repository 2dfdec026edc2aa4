/*
 * Disposable handle that is itself an AtomicReference to a scheduled task's future, with the
 * FINISHED and DISPOSED sentinels marking final states. setFuture stores a future only while
 * neither sentinel is present. After FINISHED it drops the incoming future without cancelling it;
 * after DISPOSED it cancels the incoming future. dispose moves a live or empty reference to
 * DISPOSED and cancels any future it held. Both setFuture and dispose interrupt only when called
 * from a thread other than runner.
 */
package app.task;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

public abstract class FutureDisposable extends AtomicReference<Future<?>> implements Disposable {

    private static final long serialVersionUID = 1811839108042568751L;
    // Sentinel values stored in place of the real future to mark the task's state.
    public static final FutureTask<Void> FINISHED = new FutureTask<Void>(io.reactivex.internal.functions.Functions.EMPTY_RUNNABLE, null);
    public static final FutureTask<Void> DISPOSED = new FutureTask<Void>(io.reactivex.internal.functions.Functions.EMPTY_RUNNABLE, null);
    public final Runnable task;
    public Thread runner;

    public FutureDisposable(Runnable task) {
        this.task = task;
    }

    public final void setFuture(Future<?> future) {
        for (; ; ) {
            Future<?> current = get();
            // The task has already completed, so the future is neither stored nor cancelled.
            if (current == FINISHED) {
                break;
            }
            if (current == DISPOSED) {
                future.cancel(runner != Thread.currentThread());
                break;
            }
            if (compareAndSet(current, future)) {
                break;
            }
        }
    }

    @Override
    public final void dispose() {
        Future<?> current = get();
        if (current != FINISHED && current != DISPOSED) {
            if (compareAndSet(current, DISPOSED)) {
                // Null means dispose came before setFuture. Nothing needs cancelling here, and a
                // later setFuture will see DISPOSED and cancel its own future.
                if (current != null) {
                    current.cancel(runner != Thread.currentThread());
                }
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        Future<?> current = get();
        return current == FINISHED || current == DISPOSED;
    }
}
