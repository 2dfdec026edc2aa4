package app.view.contract;

/**
 * Loads the installed apps, and the play info for reading notifications aloud.
 */
public interface LifecycleCallback {
    public void loadInstalledApps();
    public void loadPlayInfo();
}
