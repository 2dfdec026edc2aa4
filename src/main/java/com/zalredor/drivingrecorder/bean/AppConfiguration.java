/*
 * Holds app-wide settings as strings: help, privacy-policy and user-protocol links, share texts
 * and link, a Weixin customer value and a pay type. Only getPayType and getShareUrl turn null into
 * an empty string; every other getter returns null while its field is unset.
 */
package com.zalredor.drivingrecorder.bean;

public class AppConfiguration {
    /**
     * Pay type codes to compare against getPayType(): "0" for Ali, "1" for Weixin, "2" for all; an
     * unset pay type reads as "" and matches none of the three.
     */
    public static final String PAY_TYPE_ALL = "2";
    public static final String PAY_TYPE_WEIXIN = "1";
    public static final String PAY_TYPE_ALI = "0";

    private String helpUrl;
    private String payType;
    private String privacy_policy_url;
    private String shareDesc;
    private String shareSummary;
    private String shareTitle;
    private String shareUrl;
    private String user_protocol_url;
    private String weixinCustomer;

    public String getHelpUrl() {
        return helpUrl;
    }

    /**
     * Returning "" rather than null lets callers write getPayType().equals(PAY_TYPE_ALI) without a
     * null check.
     */
    public String getPayType() {
        return payType == null ? "" : payType;
    }

    public String getPrivacy_policy_url() {
        return privacy_policy_url;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public String getShareSummary() {
        return shareSummary;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    /**
     * Also null-safe, so a missing share link reads as an empty string.
     */
    public String getShareUrl() {
        return shareUrl == null ? "" : shareUrl;
    }

    public String getUser_protocol_url() {
        return user_protocol_url;
    }

    public String getWeixinCustomer() {
        return weixinCustomer;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPrivacy_policy_url(String privacy_policy_url) {
        this.privacy_policy_url = privacy_policy_url;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public void setShareSummary(String shareSummary) {
        this.shareSummary = shareSummary;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setUser_protocol_url(String user_protocol_url) {
        this.user_protocol_url = user_protocol_url;
    }

    public void setWeixinCustomer(String weixinCustomer) {
        this.weixinCustomer = weixinCustomer;
    }
}
