package app.view.contract;

/**
 * Account actions; the password change takes the old and new values.
 */
public interface  AccountCallback {
    public void clearCache();
    public void logout();
    public void changePassword(String oldPsd, String newPsd);
    public void bindAccount(String username, String phone, String code);
    public void sendCode(String phone);
}
