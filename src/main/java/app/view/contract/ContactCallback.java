/*
 * Callbacks reporting a changed contact name or a changed address.
 */
package app.view.contract;

public interface ContactCallback {
    public void onNameChanged(String name);
    public void onAddressChanged(String address);
}
