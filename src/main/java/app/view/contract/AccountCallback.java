package app.view.contract;

/**
 * Login actions: password, SMS code, WeChat and QQ, and the SMS code request.
 */
public interface AccountCallback {
    public void loginWithQq();
    public void loginWithWeChat();
    public void loginWithPassword(String telephone, String password);
    public void loginWithSmsCode(String telephone, String smsCode, String serialNumber);
    public void sendCode(String phone);
}
