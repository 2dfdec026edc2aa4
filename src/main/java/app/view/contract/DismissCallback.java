/*
 * A single callback asking its owner to dismiss.
 */
package app.view.contract;

public interface DismissCallback {
    public void dismiss();
}
