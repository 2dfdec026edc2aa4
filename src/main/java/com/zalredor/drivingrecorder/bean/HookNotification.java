/*
 * Captures one posted notification (package, id, tag, key, post time and the Notification itself)
 * plus a missed flag, and carries it across a Parcel. It is built from a StatusBarNotification,
 * from raw tag, id and package values stamped with the current time, or rebuilt from a Parcel
 * through CREATOR. writeToParcel and readFromParcel must keep the same field order, because a
 * Parcel stores values without names. Identity is package, id and tag only, so equals and hashCode
 * ignore key, time, content and the missed flag.
 */
package com.zalredor.drivingrecorder.bean;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;

/**
 * 用于记录Notification信息
 */
public class HookNotification implements Parcelable {
    private String pkg;
    private int id;
    private String tag;
    private Notification notification;
    private String key;
    private long postTime;

    /**
     * Never taken from a StatusBarNotification; only setMissedNotification or a Parcel sets it.
     */
    private boolean isMissedNotification = false;

    public HookNotification() {

    }

    /**
     * On this path key stays null, and postTime is the moment of construction rather than the
     * moment the notification was posted.
     */
    public HookNotification(String tag, int id, String pkg, Notification notification) {
        this.tag = tag;
        this.id = id;
        this.pkg = pkg;
        this.notification = notification;
        this.postTime = System.currentTimeMillis();
    }

    /**
     * Copies every field including key from the status-bar record; KITKAT_WATCH is API 20, the
     * first level where getKey exists.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public HookNotification(StatusBarNotification sbn) {
        this.tag = sbn.getTag();
        this.id = sbn.getId();
        this.pkg = sbn.getPackageName();
        this.key = sbn.getKey();
        this.notification = sbn.getNotification();
        this.postTime = sbn.getPostTime();
    }

    /**
     * 从Parcel直接重建对象
     */
    public HookNotification(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HookNotification that = (HookNotification) o;
        // pkg must be non-null here because its equals is called directly; a null tag equals only
        // a null tag.
        if (id != that.id) return false;
        if (!pkg.equals(that.pkg)) return false;
        return tag != null ? tag.equals(that.tag) : that.tag == null;
    }

    public int getId() {
        return id;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public String getKey() {
        return key;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getPackageName() {
        return pkg;
    }

    public long getPostTime() {
        return postTime;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields as equals with the usual 31 multiplier, so equal objects
        // share a hash; a null tag adds 0.
        int result = pkg.hashCode();
        result = 31 * result + id;
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        return result;
    }

    public boolean isMissedNotification() {
        return isMissedNotification;
    }

    public boolean isPermanent() {
        // True when the notification is foreground-service or ongoing; false without one.
        return getNotification() != null && (getNotification().flags & (Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONGOING_EVENT)) != 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes: pkg, id, key, postTime, a tag flag and tag,
     * a notification flag and Notification, then the missed flag. Reading any field out of order
     * would shift every later value.
     */
    public void readFromParcel(Parcel parcel) {
        pkg = parcel.readString();
        id = parcel.readInt();
        key = parcel.readString();
        postTime = parcel.readLong();
        // A nonzero int means a tag string follows; on 0 no string was written, so none is read.
        boolean hasTag = parcel.readInt() != 0;
        if (hasTag) {
            tag = parcel.readString();
        } else {
            tag = null;
        }
        // Notification's own Parcel constructor consumes what notification.writeToParcel wrote on
        // the other side.
        notification = parcel.readInt() != 0 ? new Notification(parcel) : null;
        // Only exactly 1 counts as missed, matching the 1 or 0 written.
        isMissedNotification = parcel.readInt() == 1;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMissedNotification(boolean missedNotification) {
        isMissedNotification = missedNotification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // Calls isPermanent, so the output shows that derived flag rather than raw flags; the
        // missed flag is not printed.
        return "HookNotification{" +
                "pkg='" + pkg + '\'' +
                ", id=" + id +
                ", tag='" + tag + '\'' +
                ", notification=" + notification +
                ", key='" + key + '\'' +
                ", postTime=" + postTime +
                ", isPermanent=" + isPermanent() +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(pkg);
        parcel.writeInt(id);
        parcel.writeString(key);
        parcel.writeLong(postTime);
        // An explicit 1 or 0 marker precedes the tag so readFromParcel knows whether a string
        // follows.
        if (tag != null) {
            parcel.writeInt(1);
            parcel.writeString(tag);
        } else {
            parcel.writeInt(0);
        }
        // The same presence flag comes before the notification.
        if (notification != null) {
            parcel.writeInt(1);
            notification.writeToParcel(parcel, flags);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(isMissedNotification ? 1 : 0);
    }

    /**
     * Parcelable requires this: createFromParcel delegates to the Parcel constructor, and newArray
     * only allocates empty slots.
     */
    public static final Creator<HookNotification> CREATOR = new Creator<HookNotification>() {
        @Override
        public HookNotification createFromParcel(Parcel in) {
            return new HookNotification(in);
        }

        @Override
        public HookNotification[] newArray(int size) {
            return new HookNotification[size];
        }
    };
}
