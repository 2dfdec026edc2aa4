package app.view.contract;

/**
 * Marks the presenter of the recorder screen.
 */
public interface RecorderPresenter {
}
