/*
 * Runs a Runnable again and again on an ExecutorService: each call runs the task once and then
 * submits this same object to the executor. The loop stops when a submission is cancelled or when
 * something is thrown. The caller stores the first submission's future with setTaskFuture, and
 * each resubmission's future goes into callFuture. dispose swaps both references to DISPOSED and
 * cancels what they held. A setter that finds DISPOSED cancels the incoming future, so a
 * resubmission that races with dispose does not keep running. isDisposed checks only taskFuture.
 */
package app.task;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

public final class ExecutorTask implements Callable<Void>, Disposable {

    public final Runnable task;
    public final AtomicReference<Future<?>> taskFuture;
    public final AtomicReference<Future<?>> callFuture;
    public final ExecutorService executor;
    public Thread runner;
    // Sentinel value stored in place of a future once the task is disposed.
    public static final FutureTask<Void> DISPOSED = new FutureTask<Void>(io.reactivex.internal.functions.Functions.EMPTY_RUNNABLE, null);

    public ExecutorTask(Runnable task, ExecutorService executor) {
        this.task = task;
        this.taskFuture = new AtomicReference<Future<?>>();
        this.callFuture = new AtomicReference<Future<?>>();
        this.executor = executor;
    }

    @Override
    public Void call() throws Exception {
        // Records the running thread so that cancels made from inside the task itself pass false
        // and do not interrupt their own thread.
        runner = Thread.currentThread();
        try {
            task.run();

            // Resubmission happens only after the task returns normally, so runs never overlap. If
            // dispose has already run, setCallFuture cancels the new future at once.
            setCallFuture(executor.submit(this));

            runner = null;

        } catch (Throwable ex) {
            runner = null;
            // Any throwable, including a rejected submit, goes to RxJavaPlugins.onError and ends the cycle,
            // because nothing is resubmitted.
            io.reactivex.plugins.RxJavaPlugins.onError(ex);
        }
        return null;
    }

    public void setTaskFuture(Future<?> future) {
        // Retries the compare-and-set until it stores the future, or until it sees DISPOSED and
        // cancels the incoming future instead.
        for (; ; ) {
            Future<?> current = taskFuture.get();
            if (current == DISPOSED) {
                // Passes true, allowing an interrupt, only when the caller is not the thread that
                // is running the task.
                future.cancel(runner != Thread.currentThread());
                break;
            }
            if (taskFuture.compareAndSet(current, future)) {
                break;
            }
        }
    }

    public void setCallFuture(Future<?> future) {
        for (; ; ) {
            Future<?> current = callFuture.get();
            if (current == DISPOSED) {
                future.cancel(runner != Thread.currentThread());
                break;
            }
            if (callFuture.compareAndSet(current, future)) {
                break;
            }
        }
    }


    @Override
    public void dispose() {
        // getAndSet makes each stored future get cancelled at most once, even when dispose is
        // called more than once. A null reference means no future has been set yet.
        Future<?> oldTask = taskFuture.getAndSet(DISPOSED);
        if (oldTask != null && oldTask != DISPOSED) {
            oldTask.cancel(runner != Thread.currentThread());
        }
        Future<?> oldCall = callFuture.getAndSet(DISPOSED);
        if (oldCall != null && oldCall != DISPOSED) {
            oldCall.cancel(runner != Thread.currentThread());
        }
    }

    @Override
    public boolean isDisposed() {
        // Looks only at taskFuture; dispose sets it to DISPOSED before it touches callFuture.
        return taskFuture.get() == DISPOSED;
    }

}
