package app.view.contract;

/**
 * start and stop form a pair of paired lifecycle hooks.
 */
public interface LifecycleCallback {
    public void start();
    public void stop();
}
