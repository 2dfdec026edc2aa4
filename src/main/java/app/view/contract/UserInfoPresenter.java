package app.view.contract;

/**
 * Has two methods with no arguments and no return values.
 */
public interface UserInfoPresenter {
    public void refreshUser();
    public void getUserInfo();
}
