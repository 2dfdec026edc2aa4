/*
 * Immutable pair of byte counts fixed in the constructor. The used space is totalSize minus
 * availableSize; e.g. 64 GB in total with 10 GB free means 54 GB used.
 */
package com.zalredor.drivingrecorder.bean;

/**
 * Size of a storage volume in bytes: all of it and what is still free.
 */
public class VolumeBean {
    private final long totalSize;
    private final long availableSize;

    public VolumeBean(long totalSize, long availableSize) {
        this.totalSize = totalSize;
        this.availableSize = availableSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getAvailableSize() {
        return availableSize;
    }
}
