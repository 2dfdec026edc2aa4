/*
 * Declares the single upgrade-check action of the about screen.
 */
package app.view.contract;

/**
 * Presenter of the about screen: asks the server whether a newer version exists.
 */
public interface AboutUsPresenter {
    void checkUpgrade();
}
