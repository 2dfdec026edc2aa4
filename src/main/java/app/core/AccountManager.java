/*
 * Answers account questions for the rest of the app from user info that PreferencesManager has
 * stored: whether someone is logged in, their profile strings and their VIP level. init creates
 * the single instance and getInstance fetches it. The instance keeps no state of its own, so each
 * getter re-reads the stored login flag and UserInfoBean on every call. When logged out, or when
 * no bean is stored, string getters fall back to an empty string and VIP checks to false, while
 * getVipEndTime2 returns null.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import com.zalredor.drivingrecorder.bean.UserInfoBean;

import app.prefs.PreferencesManager;
import app.util.DateUtils;

public class AccountManager {

    public static AccountManager instance;

    public AccountManager(Context context) {

    }

    /**
     * Creates the instance from the application context on the first call only, and later calls
     * are ignored; getInstance returns null until this has run.
     */
    public static synchronized void init(Context cxt) {
        if (instance == null) {
            instance = new AccountManager(cxt.getApplicationContext());
        }
    }

    /**
     * 通知跳转到登录界面
     */
    public boolean checkLogin(Activity activity){
        // Returns false after opening the login screen, so a caller should abort its action on
        // false rather than carry on.
        if(isLoggedIn()){
            return true;
        }else{
            Navigator.openLogin(activity);
            return false;
        }
    }

    /**
     * 获取用户的推荐人
     */
    public String getInviter() {
        // Defaults to an empty string so callers need no null check in the logged-out or no-bean
        // cases; otherwise the bean's own value is returned unchanged.
        String inviter="";
        if(isLoggedIn()){
            UserInfoBean userInfo= PreferencesManager.getInstance().getUserInfo();
            if(userInfo!=null){
                inviter=userInfo.getInviter();
            }
        }
        return inviter;
    }


    /**
     * 获取用户的电话
     */
    public String getTelephone() {
        String telephone="";
        if(isLoggedIn()){
            UserInfoBean userInfo= PreferencesManager.getInstance().getUserInfo();
            if(userInfo!=null){
                telephone=userInfo.getTelephone();
            }
        }
        return telephone;
    }

    /**
     * 获取邀请码
     */
    public String getInviteCode() {
        String inviteCode="";
        if(isLoggedIn()){
            UserInfoBean userInfo= PreferencesManager.getInstance().getUserInfo();
            if(userInfo!=null){
                inviteCode=userInfo.getInviteCode();
            }
        }
        return inviteCode;
    }


    /**
     * 获取用户编号
     */
    public String getUserId() {
        String userId="";
        if(isLoggedIn()){
            UserInfoBean userInfo= PreferencesManager.getInstance().getUserInfo();
            if(userInfo!=null){
                userId=userInfo.getId();
            }
        }
        return userId;
    }

    /**
     * 获取用户名称
     */
    public String getUserName() {
        if(isLoggedIn()){
            UserInfoBean userInfo= PreferencesManager.getInstance().getUserInfo();
            if(userInfo!=null){
                return  userInfo.getUsersName();
            }
        }
        return "";
    }


    /**
     * Returns null, not "", when logged out or when no user info is stored. Otherwise the VIP end
     * date is reformatted as yyyy-MM-dd.
     */
    public String getVipEndTime2() {
        if(isLoggedIn()){
            UserInfoBean userInfo= PreferencesManager.getInstance().getUserInfo();
            if(userInfo!=null){
                return DateUtils.reformatDate(userInfo.getVipEndTime(), "yyyy-MM-dd");
            }
        }
        return null;
    }


    /**
     * 判断VIP到期时间是否在五十年以后
     */
    public boolean isVipValid(){
        if(isLoggedIn()){
            UserInfoBean userInfo= PreferencesManager.getInstance().getUserInfo();
            if(userInfo!=null){
                // The stored end date string is parsed to epoch milliseconds so it can be compared
                // with the current time below.
                long time=DateUtils.parseDefaultDate(userInfo.getVipEndTime());
                // The offset is 3600 * 1000 * 24 * 365 * 50 = 1,576,800,000,000 ms, which is 50
                // years of 365 days. The 3600L literal keeps the product in long, because it would
                // overflow int. An end date exactly at that instant does not count.
                if(System.currentTimeMillis() + (3600L * 1000 * 24 * 365 * 50) < time) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 判断是否为VIP
     */
    public boolean isVip(){
        if(isLoggedIn()){
            UserInfoBean userInfo= PreferencesManager.getInstance().getUserInfo();
            // Only a value of exactly 1 counts, so a super VIP (2) gets false here; use hasVip to
            // test for either level.
            if(userInfo!=null&&userInfo.getIsVip()==1){
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为超级VIP
     */
    public boolean isSuperVip(){
        if(isLoggedIn()){
            UserInfoBean userInfo= PreferencesManager.getInstance().getUserInfo();
            if(userInfo!=null&&userInfo.getIsVip()==2){
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否存在VIP
     */
    public boolean hasVip(){
        if(isLoggedIn()){
            UserInfoBean userInfo= PreferencesManager.getInstance().getUserInfo();
            // Any positive level passes, so both 1 (isVip) and 2 (isSuperVip) count.
            if(userInfo!=null&&userInfo.getIsVip()>0){
                return true;
            }
        }
        return false;
    }

    public static synchronized AccountManager getInstance() {
        return instance;
    }
    public boolean isLoggedIn() {
        // Every query in this class goes through this stored flag, and nothing here changes it.
        return PreferencesManager.getInstance().isLoggedIn();
    }
}
