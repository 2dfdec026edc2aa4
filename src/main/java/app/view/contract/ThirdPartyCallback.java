package app.view.contract;

/**
 * Requests a code, then changes the password with that code.
 */
public interface ThirdPartyCallback {
    void requestCode(String telephone);
    void changePassword(String telephone, String password, String serialNumber, String authCode);
}
