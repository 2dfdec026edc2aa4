package app.view.contract;

/**
 * requestCodeIfUnregistered checks whether a phone number is already registered and, if it is
 * not, requests an SMS code for it.
 */
public interface BindCallback {
    public void bindPhone(String telephone, String serialNumber, String authCode);
    public void requestCodeIfUnregistered(String telephone);
}
