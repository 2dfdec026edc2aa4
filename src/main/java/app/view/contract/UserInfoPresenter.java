package app.view.contract;

/**
 * Logs the user out, and asks for the user info again.
 */
public interface UserInfoPresenter {
    public void logout();
    public void getUserInfo();
}
