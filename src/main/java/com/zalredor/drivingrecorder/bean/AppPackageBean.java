/*
 * Names an installed app by its label and package name through two public, mutable fields.
 */
package com.zalredor.drivingrecorder.bean;

import java.util.Objects;

public class AppPackageBean {
    public String appName;
    public String packageName;

    public AppPackageBean(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    /**
     * 仅通过包名来区分
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppPackageBean)) return false;
        AppPackageBean that = (AppPackageBean) o;
        // Two beans with the same package but different appName are equal and collapse into one
        // HashSet entry; packageName on this side must be non-null, since equals is called on it
        // directly.
        return packageName.equals(that.packageName);
    }

    /**
     * 仅通过包名来区分
     */
    @Override
    public int hashCode() {
        return Objects.hash(packageName);
    }
}
