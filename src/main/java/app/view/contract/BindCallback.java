package app.view.contract;

/**
 * unbindAccount takes a phone number and checks whether it is already registered.
 */
public interface    BindCallback {
    public void bindPhone(String phone, String code, String psd);
    public void unbindAccount(String type);
}
