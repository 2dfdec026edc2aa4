package app.view.contract;

/**
 * Requests a code, then binds using that code and a platform name.
 */
public interface ThirdPartyCallback {
    void requestThirdCode(String openId);
    void bindThirdParty(String phone, String openId, String code, String platform);
}
