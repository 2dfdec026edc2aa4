/*
 * Stores the agreement flag in the shared preferences through PreferencesManager, on a lazily
 * created singleton.
 */
package app.prefs;

/**
 * Remembers whether the user has agreed to the user agreement and privacy policy. Until then the
 * splash screen asks, and the third-party SDKs stay uninitialised. Needs PreferencesManager.
 */
public class PrivacyManager {

    public static PrivacyManager instance;

    public static synchronized PrivacyManager getInstance() {
        if (instance == null) {
            instance = new PrivacyManager();
        }
        return instance;
    }

    public boolean needAgreePrivacy() {
        // The flag defaults to false, so on a fresh install needAgreePrivacy() is true until
        // agreePrivacy() stores true.
        return !PreferencesManager.getInstance().getBooleanPref("privacy_agreed", false);
    }

    public void agreePrivacy() {
        PreferencesManager.getInstance().putValue("privacy_agreed", true);
    }
}
