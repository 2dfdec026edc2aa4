package app.view.contract;

/**
 * unbindAccount takes the account type as a plain string.
 */
public interface    BindCallback {
    public void bindPhone(String phone, String code, String psd);
    public void unbindAccount(String type);
}
