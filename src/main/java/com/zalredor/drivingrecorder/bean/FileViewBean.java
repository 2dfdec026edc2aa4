/*
 * Record of one media file for display in the lists. Every field is fixed by the constructor
 * except addressInfo, which is filled in later through its setter.
 */
package com.zalredor.drivingrecorder.bean;

import android.net.Uri;

import java.io.File;

/**
 * A media file as the lists show it. mediaType is 1 for a photo and 2 for a video; duration is in
 * milliseconds and 0 for photos.
 */
public class FileViewBean {
    private final String filePath;
    private final long createTime;
    private final String fileName;
    private final int mediaType;
    private final long duration;
    /**
     * The size is held as a String, so it cannot be sorted or summed as a number.
     */
    private final String fileSize;
    /**
     * Not set by the constructor; it is null until setAddressInfo is called.
     */
    private String addressInfo;

    public FileViewBean(String filePath, long createTime, String fileName, int mediaType, long duration, String fileSize) {
        this.filePath = filePath;
        this.createTime = createTime;
        this.fileName = fileName;
        this.mediaType = mediaType;
        this.duration = duration;
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFileName() {
        return fileName;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getDuration() {
        return duration;
    }

    public String getFileSize() {
        return fileSize;
    }

    public Uri getUri() {
        return Uri.fromFile(new File(filePath));
    }

    public String getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(String addressInfo) {
        this.addressInfo = addressInfo;
    }
}
