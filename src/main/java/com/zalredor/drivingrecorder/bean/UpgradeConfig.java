/*
 * Describes an available upgrade: the download link, the new version's code, name and feature
 * text, and a forced-upgrade flag with the version code and name it refers to. Every field is
 * boxed or a string and is returned as stored, so any getter can return null.
 */
package com.zalredor.drivingrecorder.bean;

public class UpgradeConfig {
    private String downloadUrl;
    /**
     * Boxed, so a null flag must be checked before it is unboxed into a condition.
     */
    private Boolean isForceUpgrade;
    /**
     * Version codes here are Integer objects; compare them with equals or after unboxing, since ==
     * compares identity outside the small cached range.
     */
    private Integer forceUpgradeVerCode;
    private String forceUpgradeVerName;
    private Integer newVersionCode;
    private String newVersionFeature;
    private String newVersionName;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Boolean getForceUpgrade() {
        return isForceUpgrade;
    }

    public Integer getForceUpgradeVerCode() {
        return forceUpgradeVerCode;
    }

    public String getForceUpgradeVerName() {
        return forceUpgradeVerName;
    }

    public Integer getNewVersionCode() {
        return newVersionCode;
    }

    public String getNewVersionFeature() {
        return newVersionFeature;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForceUpgrade(Boolean forceUpgrade) {
        isForceUpgrade = forceUpgrade;
    }

    public void setForceUpgradeVerCode(Integer forceUpgradeVerCode) {
        this.forceUpgradeVerCode = forceUpgradeVerCode;
    }

    public void setForceUpgradeVerName(String forceUpgradeVerName) {
        this.forceUpgradeVerName = forceUpgradeVerName;
    }

    public void setNewVersionCode(Integer newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public void setNewVersionFeature(String newVersionFeature) {
        this.newVersionFeature = newVersionFeature;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }
}
