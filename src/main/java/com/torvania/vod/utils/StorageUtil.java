/*
 * Reports the total and free space of the internal data directory, the primary external storage
 * and any given path such as a USB mount, using Android's StatFs. Each long method multiplies a
 * block count by the block size to get bytes. Each float overload calls its long twin and divides
 * by a power of 1024 picked by one of the UNIT constants. The external and path-based methods
 * return the ERROR sentinel when primary external storage is not mounted, and the class keeps no
 * state between calls.
 */
package com.torvania.vod.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 存储空间工具类
 */
public class StorageUtil {

    /**
     * Values for the type argument of the float overloads; any other number makes those overloads
     * return plain bytes.
     */
    public static final int UNIT_BYTE = 0;
    public static final int UNIT_KBYTE = 1;
    public static final int UNIT_MBYTE = 2;
    public static final int UNIT_GBYTE = 3;

    /**
     * Sentinel for unavailable storage; the float overloads convert it like a size, so -1 in
     * UNIT_KBYTE comes back as about -0.00098, and any negative result means unavailable.
     */
    private static final int ERROR = -1;


    /**
     * 判断外部存储是否可用
     */
    public static boolean isExternalStorageMonted() {
        // Only MEDIA_MOUNTED counts as available, so a read-only mount (MEDIA_MOUNTED_READ_ONLY)
        // is treated as not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取外部存储根目录
     */
    public static String getExternalStorageBaseDir() {
        if (isExternalStorageMonted()) {
            File file = Environment.getExternalStorageDirectory();
            return file.getAbsolutePath();
        }
        // Callers get an empty string rather than null when external storage is not mounted.
        return "";
    }

    /**
     * 获取内部存储可用大小
     *
     * @return byte为单位
     */
    public static long getInternalStorageAvailableSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Both factors are long, so the product does not overflow for real disks; for example,
        // 1,000,000 free blocks of 4096 bytes gives 4,096,000,000 bytes.
        return availableBlocks * blockSize;
    }

    /**
     * 获取内部存储可用大小
     *
     * @param type 类型，byte,kbyte,mbyte,gbyte
     */
    public static float getInternalStorageAvailableSize(int type) {

        long size = getInternalStorageAvailableSize();
        // Starting from the byte value means an unrecognised type falls through the switch and
        // returns bytes. A float keeps about seven significant digits, so large byte counts come
        // back rounded.
        float result = size;
        switch (type) {
            case UNIT_BYTE:
                result = size;
                break;
            case UNIT_KBYTE:
                result = size / 1024.0f;
                break;
            case UNIT_MBYTE:
                result = size / (1024.0f * 1024.0f);
                break;
            case UNIT_GBYTE:
                // Continuing the example, 4,096,000,000 / 1,073,741,824 is about 3.81 in
                // UNIT_GBYTE.
                result = size / (1024.0f * 1024 * 1024);
                break;
        }

        return result;
    }

    /**
     * 获取内部存储总大小
     *
     * @return byte单位
     */
    public static long getInternalStorageTotalSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        // Uses the full block count instead of the available blocks, so the result includes space
        // reserved for the system.
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    /**
     * 获取内部存储总大小
     * @param type 类型，byte,kbyte,mbyte,gbyte
     */
    public static float getInternalStorageTotalSize(int type) {
        long size = getInternalStorageTotalSize();
        float result = size;
        switch (type) {
            case UNIT_BYTE:
                result = size;
                break;
            case UNIT_KBYTE:
                result = size / 1024.0f;
                break;
            case UNIT_MBYTE:
                result = size / (1024.0f * 1024.0f);
                break;
            case UNIT_GBYTE:
                result = size / (1024.0f * 1024 * 1024);
               break;
        }

        return result;

    }

    /**
     * 获取外部存储可用大小
     *
     * @return byte单位
     */
    public static long getExternalStorageAvailableSize() {
        // The mount check comes first so StatFs is only built for a mounted external directory.
        if (isExternalStorageMonted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return availableBlocks * blockSize;
        }

        return ERROR;
    }

    /**
     * 获取外部存储可用大小
     * @param type 类型，byte,kbyte,mbyte,gbyte
     */
    public static float getExternalStorageAvailableSize(int type) {
        // An ERROR result from the long method passes through the same unit conversion.
        long size = getExternalStorageAvailableSize();
        float result = size;
        switch (type) {
            case UNIT_BYTE:
                result = size;
                break;
            case UNIT_KBYTE:
                result = size / 1024.0f;
                break;
            case UNIT_MBYTE:
                result = size / (1024.0f * 1024.0f);
                break;
            case UNIT_GBYTE:
                result = size / (1024.0f * 1024 * 1024);
                break;
        }

        return result;

    }


    /**
     * 获取外部存储总大小
     *
     * @return byte单位
     */
    public static long getExternalStorageTotalSize() {
        if (isExternalStorageMonted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return totalBlocks * blockSize;
        }

        // Same sentinel as the available-size method, so a caller cannot tell which query failed.
        return ERROR;
    }

    /**
     * 获取外部存储总大小
     * @param type 类型，byte,kbyte,mbyte,gbyte
     */
    public static float getExternalStorageTotalSize(int type) {
        // Same conversion as the other float overloads; ERROR comes through as a small negative
        // number.
        long size = getExternalStorageTotalSize();
        float result = size;
        switch (type) {
            case UNIT_BYTE:
                result = size;
                break;
            case UNIT_KBYTE:
                result = size / 1024.0f;
                break;
            case UNIT_MBYTE:
                result = size / (1024.0f * 1024.0f);
                break;
            case UNIT_GBYTE:
                result = size / (1024.0f * 1024 * 1024);
                break;
        }

        return result;
    }


    /**
     * 获取usb存储可用空间
     * @param path /mnt/usb/sda1
     * @return byte单位
     */
    public static long getUSBStarageAvailableSize(String path) {
        long result = ERROR;
        try {

            // The given path is only examined when primary external storage is mounted, even
            // though the path may be on a different volume.
            if (isExternalStorageMonted()) {
                File file = new File(path);
                if (file.exists()) {
                    StatFs stat = new StatFs(file.getPath());
                    long blockSize = stat.getBlockSizeLong();
                    long availableBlocks = stat.getAvailableBlocksLong();
                    return availableBlocks * blockSize;
                }

                // A missing path gives 0, which keeps it distinct from ERROR (external storage not
                // mounted or an exception).
                return 0;
            }
        } catch (java.lang.Exception e) {

        }
        // Any exception, for example from a null path or a path StatFs rejects, ends here and
        // yields ERROR.
        return result;

    }

    /**
     * 获取usb存储可用空间
     * @param path  /mnt/usb/sda1
     * @param type 类型，byte,kbyte,mbyte,gbyte
     */
    public static float getUSBStarageAvailableSize(String path, int type) {
        // USB results therefore have three meanings: a positive size, 0 for a missing path, and a
        // negative value for ERROR.
        long size = getUSBStarageAvailableSize(path);
        float result = size;
        switch (type) {
            case UNIT_BYTE:
                result = size;
                break;
            case UNIT_KBYTE:
                result = size / 1024.0f;
                break;
            case UNIT_MBYTE:
                result = size / (1024.0f * 1024.0f);
                break;
            case UNIT_GBYTE:
                result = size / (1024.0f * 1024 * 1024);
                break;
        }

        return result;

    }


    /**
     * 获取usb存储总空间
     *
     * @param path /mnt/usb/sda1
     * @return byte 单位
     */
    public static long getUSBStorageTotalSize(String path) {
        long result = ERROR;
        try {
            // Same three outcomes as the available-space method: size in bytes, 0 for a missing
            // path, ERROR otherwise.
            if (isExternalStorageMonted()) {

                File file = new File(path);
                if (file.exists()) {
                    StatFs stat = new StatFs(file.getPath());
                    long blockSize = stat.getBlockSizeLong();
                    long totalBlocks = stat.getBlockCountLong();
                    return totalBlocks * blockSize;
                }

                return 0;
            }
        } catch (java.lang.Exception e) {

        }

        return result;
    }

    /**
     * 获取usb存储总大小
     *
     * @param path /mnt/usb/sda1
     * @param type 类型，byte,kbyte,mbyte,gbyte
     */
    public static float getUSBStorageTotalSize(String path, int type) {

        // Converts the total from the long overload in the same way as the available-space
        // version.
        long size = getUSBStorageTotalSize(path);
        float result = size;
        switch (type) {
            case UNIT_BYTE:
                result = size;
                break;
            case UNIT_KBYTE:
                result = size / 1024.0f;
                break;
            case UNIT_MBYTE:
                result = size / (1024.0f * 1024.0f);
                break;
            case UNIT_GBYTE:
                result = size / (1024.0f * 1024 * 1024);
                break;
        }

        return result;
    }


}
