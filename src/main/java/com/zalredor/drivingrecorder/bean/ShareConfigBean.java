/*
 * Mutable holder for share and invite settings: icon link, title, content, target link, invite
 * description and hint, and a VIP flag.
 */
package com.zalredor.drivingrecorder.bean;

/**
 * 分享信息配置
 */
public class ShareConfigBean {
    private String imageUrl;        // 分享的图标链接
    /**
     * Kept boxed and returned as stored, so getInvitationVIP can return null; unboxing it in a
     * condition without a null check throws NullPointerException.
     */
    private Boolean invitationVIP;   // 是否可以获一个VIP
    private String inviteDesc;      // 邀请描述
    private String inviteHint;      // 邀请提示
    private String shareContent;    // 分享的内容
    private String shareTitle;      // 分享的标题
    /**
     * Every string field stays null until set, and no getter supplies a default.
     */
    private String shareURL;        // 分享后指向的地址

    public String getImageUrl() {
        return imageUrl;
    }

    public Boolean getInvitationVIP() {
        return invitationVIP;
    }

    public String getInviteDesc() {
        return inviteDesc;
    }

    public String getInviteHint() {
        return inviteHint;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInvitationVIP(Boolean invitationVIP) {
        this.invitationVIP = invitationVIP;
    }

    public void setInviteDesc(String inviteDesc) {
        this.inviteDesc = inviteDesc;
    }

    public void setInviteHint(String inviteHint) {
        this.inviteHint = inviteHint;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }
}
