package app.view.contract;

/**
 * Sets the logged-in user's password.
 */
public interface MessageCallback {
    public void setPassword(String password);
}
