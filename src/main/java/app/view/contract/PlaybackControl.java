package app.view.contract;

import java.util.Map;

/**
 * Profile actions: load and update the user info, bind and unbind WeChat and QQ, delete the
 * account.
 */
public interface PlaybackControl {
    void loadUserInfo();

    void unbindWeChat();

    void deleteAccount();

    void bindWeChat();

    void unbindQq();

    void updateUserInfo(Map<String, String> params);

    void bindQq();
}
