/*
 * Mutable bean for one storage volume. The two sizes can only be set here, with no getters, while
 * the type and both directory paths can be read back. The path strings default to empty rather
 * than null.
 */
package com.torvania.vod.data.entity;

/**
 * 歌库存储设备: the volume chosen for the song library.
 * storageType: 0 none, 1 eMMC, 2 disk partition, 3 TF card, 4 internal USB disk, 7 external USB disk.
 */
public class StorageInfo {
    /**
     * Defaults to 0, the "none" type, until it is set.
     */
    private int storageType;
    private float totalSize;        // GB
    private float availableSize;    // GB
    private String rootDir = "";    // 卷根目录, "" for eMMC
    private String shineDir = "";   // 歌库目录

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public void setTotalSize(float totalSize) {
        this.totalSize = totalSize;
    }

    public void setAvailableSize(float availableSize) {
        this.availableSize = availableSize;
    }

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    public String getShineDir() {
        return shineDir;
    }

    public void setShineDir(String shineDir) {
        this.shineDir = shineDir;
    }
}
