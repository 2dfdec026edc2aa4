package app.view.contract;

/**
 * Requests a code, then changes the password with that code.
 */
public interface ThirdPartyCallback {
    void requestThirdCode(String openId);
    void bindThirdParty(String phone, String openId, String code, String platform);
}
