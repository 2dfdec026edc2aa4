/*
 * Callbacks for phone input changes, code and login errors, and code requests.
 */
package app.view.contract;

public interface  PhoneLoginCallback {
    public void onPhoneChanged(String phone);
    public void onCodeError(String message);
    public void onLoginError(String message);
    public void requestCode();
}
