/*
 * Holds one user's account record as plain fields, each with a getter that returns it and a setter
 * that stores it with no checks or conversion. Because the class implements Serializable, a whole
 * record can be written and read back through Java object serialization. Nothing is computed here.
 * Any String or Object field that was never set stays null, and any int field stays 0.
 */
package com.zalredor.drivingrecorder.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

    private String id;
    /**
     * usersClass is a plain int, and setUsersClass accepts any value because no allowed range is
     * enforced.
     */
    private int usersClass;
    private String usersName;
    private String usersPass;
    private String userImei;
    private String userMail;
    /**
     * registerTime is kept as a string, so no date parsing or ordering check happens in this
     * class.
     */
    private String registerTime;
    private String cid;
    private String telephone;
    private String inviteCode;
    private String inviter;
    /**
     * isVip is an int rather than a boolean, so callers compare it to a number; setIsVip accepts
     * any int.
     */
    private int isVip;
    /**
     * vipEndTime is also a string, so comparing it with another time is left to the caller.
     */
    private String vipEndTime;
    private String vipOutTradeNo;
    private String qqid;
    private String openid;
    private String registerImei;
    private String regAddress;
    /**
     * loginTime is typed Object, so it keeps a value of whatever type was set; a caller must check
     * the type before casting it.
     */
    private Object loginTime;
    /**
     * loginNum starts at 0 and changes only through setLoginNum; nothing in this class increments
     * it.
     */
    private int loginNum;
    /**
     * inviteCodeURL is typed Object for the same reason as loginTime and is returned without
     * conversion.
     */
    private Object inviteCodeURL;
    private String target;

    public String getId() {
        return id;
    }

    public int getUsersClass() {
        return usersClass;
    }

    public String getUsersName() {
        return usersName;
    }

    public String getUsersPass() {
        return usersPass;
    }

    public String getUserImei() {
        return userImei;
    }

    public String getUserMail() {
        return userMail;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public String getCid() {
        return cid;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviter() {
        return inviter;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public String getVipOutTradeNo() {
        return vipOutTradeNo;
    }

    public String getQqid() {
        return qqid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getRegisterImei() {
        return registerImei;
    }

    public String getRegAddress() {
        return regAddress;
    }

    /**
     * Returns the stored reference as it is; a cast by the caller throws ClassCastException if the
     * held type differs from the one expected.
     */
    public Object getLoginTime() {
        return loginTime;
    }

    public int getLoginNum() {
        return loginNum;
    }

    /**
     * Returns the stored Object as it is, or null if it was never set.
     */
    public Object getInviteCodeURL() {
        return inviteCodeURL;
    }

    public String getTarget() {
        return target;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsersClass(int usersClass) {
        this.usersClass = usersClass;
    }

    public void setUsersName(String usersName) {
        this.usersName = usersName;
    }

    public void setUsersPass(String usersPass) {
        this.usersPass = usersPass;
    }

    public void setUserImei(String userImei) {
        this.userImei = userImei;
    }

    public void setUserMail(String userMail) {
        this.userMail = userMail;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public void setVipOutTradeNo(String vipOutTradeNo) {
        this.vipOutTradeNo = vipOutTradeNo;
    }

    public void setQqid(String qqid) {
        this.qqid = qqid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setRegisterImei(String registerImei) {
        this.registerImei = registerImei;
    }

    public void setRegAddress(String regAddress) {
        this.regAddress = regAddress;
    }

    public void setLoginTime(Object loginTime) {
        this.loginTime = loginTime;
    }

    public void setLoginNum(int loginNum) {
        this.loginNum = loginNum;
    }

    public void setInviteCodeURL(Object inviteCodeURL) {
        this.inviteCodeURL = inviteCodeURL;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
