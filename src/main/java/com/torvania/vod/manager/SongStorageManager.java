/*
 * Finds the one storage location that holds songs and keeps it as a process-wide StorageInfo.
 * init() sets the path filter and then runs the search once on a background thread. A built-in
 * directory from PathConstants is preferred. Only when that directory is absent are the removable,
 * mounted volumes from getUSBPathList() checked for marker files. Event 18 is posted when the
 * search ends, whether it found a location, found none or failed, and after that getStorageInfo(),
 * isExists() and getStorageType() report the result or null, false and 0.
 */
package com.torvania.vod.manager;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.torvania.vod.MyApplication;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.entity.StorageInfo;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.utils.FileUtil;
import com.torvania.vod.utils.StorageUtil;
import com.torvania.vod.utils.log.KLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;

/**
 * 查找可用的存储目录
 */
public class SongStorageManager {
    /**
     * Volatile so that the double-checked lock in getInstance() never hands out a partly built
     * object.
     */
    private static volatile SongStorageManager mInstance = null;

    public static SongStorageManager getInstance() {
        if (mInstance == null) {
            synchronized (SongStorageManager.class) {
                if (mInstance == null) {
                    mInstance = new SongStorageManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Null until a location is recorded; it is written from the background search thread.
     */
    private StorageInfo storageInfo = null;
    /**
     * Holds the path fragments that exclude a volume, and also marks that init() has run, because
     * it is set before the background work starts.
     */
    private List<String> filterList = null;

    /**
     * Only the first call starts a search, and later calls log and return. Being synchronized, two
     * racing first calls still start at most one search.
     */
    public synchronized void init() {
        if (filterList != null) {
            KLog.e("已经初始化过了");
            return ;
        }
        filterList = new ArrayList<String>(Arrays.asList("emulated", "self"));

        /**
         * 后台查找歌曲存储目录, 完成后发送事件 18
         * 存储类型: 1 emmc, 2 单硬盘分区, 3 TF卡, 4 内置U盘, 7 外置U盘
         */
        Executors.newSingleThreadExecutor().execute(()->{
            KLog.i("init ...");
            try {
                PathConstants.initShineDir();
                String shineDir = PathConstants.EMMC_SHINE_ROOT_DIR;
                // When this directory exists, the volumes are never scanned, so built-in storage
                // always wins.
                if (FileUtil.fileIsExists(shineDir)) {
                    /**
                     * 容量单位为GB, 保留一位小数
                     */
                    float total_size = Math.round(StorageUtil.getUSBStorageTotalSize(shineDir, 3) *10) / 10.f;
                    // Sizes keep one decimal by scaling by 10, rounding and dividing back: 29.46
                    // becomes 294.6, which rounds to 295 and ends as 29.5.
                    float available_ize = Math.round(StorageUtil.getUSBStarageAvailableSize(shineDir, 3)*10)/ 10.f;
                    {
                        StorageInfo shineTvInfo = new StorageInfo();
                        {
                            shineTvInfo.setStorageType(1);
                            shineTvInfo.setTotalSize(total_size);
                            shineTvInfo.setAvailableSize(available_ize);
                            // Built-in storage records an empty root, and only the volume branch
                            // below sets a real one.
                            shineTvInfo.setRootDir("");
                            shineTvInfo.setShineDir(shineDir);
                        }
                        setStorageInfo(shineTvInfo);
                        KLog.i("emmc目录存在: dir = " + shineDir + " total_size = " + total_size + "GB available_ize = " + available_ize+"GB");
                    }
                } else {
                    /**
                     * emmc不可用, 检查 usb 分区
                     */
                    KLog.e("emmc目录不存在. dir = " + shineDir);
                    // An empty list can mean either that no volume matched or that the reflection
                    // lookup failed, because getUSBPathList() swallows its errors.
                    List<String> pathList = getUSBPathList();
                    if (pathList == null || pathList.isEmpty()) {
                        KLog.e("未遍历到挂载的外部存储设备, 或无访问权限. ");
                    } else {
                        // Holds the best type found so far across all volumes, where a lower
                        // number ranks higher. A later volume replaces the record only when it
                        // outranks the current one: 3 beats 4 or 7, and 4 beats 7.
                        int storageType = 0;
                        for (String path : pathList) {
                            // Reset for each volume. It becomes false when this volume is
                            // outranked or holds only the song directory, so no sizes are read and
                            // the earlier record stays.
                            boolean needUpdate = true;
                            // 遍历挂载安装的文件目录
                            File file = new File(path);
                            KLog.i("遍历子目录 itemdir = " + file.getAbsolutePath());
                            // listFiles() returns null when the path is not a listable directory,
                            // for example when it cannot be read, and such volumes are logged and
                            // skipped.
                            File[] files = file.listFiles();
                            if (files != null) {
                                String rootDir = file.getAbsolutePath()+ File.separator;
                                String songDir;
                                // A root-level ".torvania_disk_all" marker means the whole volume
                                // holds songs, so songDir is the volume root and no
                                // "torvania_vod/" subdirectory is required.
                                if (FileUtil.fileIsExists(rootDir + ".torvania_disk_all")) {
                                    // 整块目录,单个盘, 空间完全不划分部分
                                    KLog.i("扩展目录: 单硬盘分区存储 dir = " + rootDir);
                                    songDir = rootDir;
                                    // Type 2 is recorded whatever was found before, and the loop
                                    // stops right after it is recorded.
                                    storageType = 2;
                                } else {
                                    songDir = rootDir + "torvania_vod/";
                                    KLog.i("检查歌曲目录 shineDir = " + songDir);
                                    // Without the marker, a volume counts only if it has a
                                    // "torvania_vod/" directory. A plain file with that name is
                                    // rejected.
                                    if (!FileUtil.fileIsExists(songDir) || !FileUtil.isDirectory(songDir)) {
                                        KLog.e("扩展目录: 不存在或不是目录. dir = " + songDir);
                                        continue;
                                    }
                                    if (FileUtil.fileIsExists(songDir + ".shine_tf")) {
                                        // Tf 标识文件和歌曲目录
                                        KLog.i("扩展目录: TF卡存储 dir = " + rootDir);
                                        // Because a type 2 volume ends the loop, storageType is 0,
                                        // 3, 4 or 7 here. A TF volume replaces 4 or 7, but not an
                                        // earlier TF volume, so the first TF volume is kept.
                                        if (storageType == 0 || storageType > 3) {
                                            storageType = 3;
                                        } else {
                                            needUpdate = false;
                                        }
                                    } else if (FileUtil.fileIsExists(songDir + ".shine")) {
                                        // ".shine"标识文件和歌曲目录
                                        KLog.i("扩展目录: 内置U盘存储 dir = " + rootDir);
                                        // Replaces only an earlier plain volume (7), so an earlier
                                        // TF or .shine volume keeps the record.
                                        if (storageType == 0 || storageType > 4) {
                                            storageType = 4;
                                        } else {
                                            needUpdate = false;
                                        }
                                    } else {
                                        // 仅仅歌曲目录, 只记录类型不更新存储信息
                                        KLog.i("扩展目录: 外置U盘存储 dir = " + rootDir);
                                        // A plain volume sets the type only if nothing was seen
                                        // yet, and it never records a StorageInfo. Example: a
                                        // plain volume followed by a .shine volume gives type 7,
                                        // then type 4, and the second volume is the one recorded.
                                        if (storageType == 0) {
                                            storageType = 7;
                                        }
                                        needUpdate = false;
                                    }
                                }
                                if(needUpdate)
                                {
                                    {
                                        // Sizes are measured at the volume root, even when songDir
                                        // is its torvania_vod/ subdirectory.
                                        float total_size = Math.round(StorageUtil.getUSBStorageTotalSize(rootDir, 3)*10)/10.f;
                                        float available_ize = Math.round(StorageUtil.getUSBStarageAvailableSize(rootDir, 3)*10)/10.f;
                                        StorageInfo shineTvInfo = new StorageInfo();
                                        {
                                            shineTvInfo.setStorageType(storageType);
                                            shineTvInfo.setTotalSize(total_size);
                                            shineTvInfo.setAvailableSize(available_ize);
                                            shineTvInfo.setRootDir(rootDir);
                                            shineTvInfo.setShineDir(songDir);
                                        }
                                        // Overwrites any earlier volume's record, so the last
                                        // volume that outranked the ones before it wins.
                                        setStorageInfo(shineTvInfo);
                                        KLog.i("扩展目录: 记录目录. dir = " + songDir + " total_size = " + total_size + "GB available_ize = " + available_ize+"GB");
                                    }
                                    if(storageType==2)break;
                                }
                            } else {
                                KLog.e("检查 (itemDir.listFiles() != null) = " + (file.listFiles() != null));
                            }
                        }
                    }
                }
                // This is also reached when only plain volumes were seen, because they never set
                // storageInfo.
                if(storageInfo==null){
                    KLog.e("未找到歌曲存储目录");
                }
            } catch (Exception e) {
                // An exception ends the search but keeps whatever was recorded before it.
                KLog.e("初始化存储设备异常. error = " + e.getMessage());
                e.printStackTrace();
            } finally {
                // Placed in finally so that listeners always receive event 18, even after an error
                // or an empty search. Listeners must check isExists() rather than assume a
                // location was found.
                EventBusManager.post(new EventBusMsg(18, null));
            }
        });
    }

    /**
     * 获取可移除且已挂载的存储设备路径,
     * 过滤
     */
    private List<String> getUSBPathList() {
        List<String> dataList = new ArrayList<String>();
        try {
            StorageManager storageManager = (StorageManager) MyApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
            // getVolumeList, and each volume's getPath, isRemovable and getState, are all called
            // by reflection. A failure here leaves the list empty.
            Method mStorageManager_getVolumeList = StorageManager.class.getMethod("getVolumeList");
            Object[] volumeList = (Object[]) mStorageManager_getVolumeList.invoke(storageManager);
            if (volumeList != null) {
                KLog.i("getUSBPath: volumeList length = " + volumeList.length);
                for (int i = 0; i < volumeList.length; i++) {
                    String path = null;
                    // Errors are caught per volume, so a volume whose methods fail is skipped
                    // while the rest are still checked.
                    try {
                        Class<?> volumeCls = volumeList[i].getClass();
                        Method getPath = volumeCls.getMethod("getPath");
                        path = (String) getPath.invoke(volumeList[i]);
                        if (path != null) {
                            Method isRemovable = volumeCls.getMethod("isRemovable");
                            boolean removable = (boolean) isRemovable.invoke(volumeList[i]);
                            Method getState = volumeCls.getMethod("getState");
                            String state = (String) getState.invoke(volumeList[i]);
                            KLog.i("getUSBPath: isRemovable = " + removable + ", state = " + state + ", path = " + path);
                            // Keeps only removable volumes whose state equals
                            // Environment.MEDIA_MOUNTED, ignoring case, and then drops paths that
                            // isAvailblePath() rejects.
                            if (removable && Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
                                if (isAvailblePath(path)) {
                                    dataList.add(path);
                                }
                            }
                        } else {
                            KLog.e("getUSBPath: path null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                KLog.e("getUSBPath: volumeList null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * 遍历"/mnt/media_rw/"目录，获取里面所有可用的挂载目录
     */
    private List<String> getStoragePathList() {
        // Another source of volume paths: it lists the direct children of /mnt/media_rw/ and keeps
        // the directories that pass the same filter.
        List<String> dataList = new ArrayList<String>();
        File scanFile = new File("/mnt/media_rw/");
        KLog.i("遍历挂载目录. dir = /mnt/media_rw/");
        // A missing or unlistable directory gives an empty list rather than an error.
        if (scanFile.exists() && scanFile.isDirectory() && scanFile.listFiles() != null) {
            for (File file : Objects.requireNonNull(scanFile.listFiles())) {
                String path = file.getPath();
                if (file.isDirectory() && isAvailblePath(path)) {
                    KLog.i("遍历到的有效目录: path = " + path);
                    dataList.add(path);
                }
            }
        } else {
            KLog.e("遍历挂载目录失败. path = /mnt/media_rw/");
        }
        return dataList;
    }

    /**
     * 判断是否是可用路径
     */
    private boolean isAvailblePath(String path) {
        if (path == null) {
            return false;
        }
        // Until init() has set filterList, every non-null path is accepted.
        if (filterList != null) {
            for (String value : filterList) {
                // A plain substring test anywhere in the path, so both /storage/emulated/0 and
                // /storage/myself are rejected.
                if (path.contains(value)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setStorageInfo(StorageInfo storageInfo) {
        this.storageInfo = storageInfo;
    }

    public StorageInfo getStorageInfo() {
        return storageInfo;
    }

    public boolean isExists() {
        return storageInfo != null;
    }

    /**
     * 0 means no location is recorded, which includes a scan that found only plain volumes.
     */
    public int getStorageType() {
        if (storageInfo != null) {
            return storageInfo.getStorageType();
        }
        return 0;
    }
}
