/*
 * Holds the app's storage directory paths as mutable static strings, each built by joining a root
 * with a subfolder name and ending in a slash so callers can append file names directly. There are
 * two separate trees: the PATH_SDCARD_* paths, rooted at a folder on external storage that init
 * can swap for an internal fallback, and the PATH_STORAGE_* resource paths, which resetResDir
 * rebinds to a root the caller supplies. Joined fields are evaluated once at class load, so
 * changing a root only reaches the derived paths through resetShineDir or resetResDir, which
 * recompute every child. Call init before initShineDir so that the directories created follow the
 * root init chose.
 */
package com.torvania.vod.data.constants;

import android.content.Context;
import android.os.Environment;

import com.torvania.vod.utils.FileUtil;
import com.torvania.vod.utils.StorageUtil;
import com.torvania.vod.utils.log.KLog;

import java.io.File;

/**
 * @ClassName PathConstants
 * @Description 公共常量类
 */
public class PathConstants {

    /**
     * emmc path root for jhz tv system disk path
     */
    public static String EMMC_SHINE_ROOT_DIR = Environment.getExternalStorageDirectory().getPath()+"/torvania_vod/";
    
    /**
     * the root directory of the resource files stored
     */
    public static String PATH_STORAGE_ROOT = EMMC_SHINE_ROOT_DIR;

    /**
     * 数据根路径
     */
    public static String PATH_STORAGE_SATA = PATH_STORAGE_ROOT + "sata/";
    /**
     * Like the other resource paths, sata2 is fixed from PATH_STORAGE_ROOT at class load, so the
     * later reassignment of EMMC_SHINE_ROOT_DIR in initShineDir leaves it unchanged.
     */
    public static String PATH_STORAGE_SATA2 = PATH_STORAGE_ROOT + "sata2/";
    /**
     * The bco and ksc folders nest under the sata folder rather than under the root, so
     * PATH_STORAGE_SATA must be rebuilt before them whenever the root changes.
     */
    public static String PATH_STORAGE_BCO = PATH_STORAGE_SATA + "bco/";
    public static String PATH_STORAGE_KSC = PATH_STORAGE_SATA + "ksc/";
    
    /**
     * the app file path string
     */
    public static String APPFILEPATH = "";

    /**
     * the root directory of the file stored
     */
    public static String PATH_SDCARD_ROOT = Environment.getExternalStorageDirectory().getPath()+"/torvania/";

    /**
     * the directory file of the database
     */
    public static String PATH_SDCARD_SHINEDB = PATH_SDCARD_ROOT + "shinedb/";

    /**
     * the root directory of the song file stored
     */
    public static String PATH_SDCARD_SONG = PATH_SDCARD_ROOT + "song/";
    
    /**
     * the root directory of the free song file stored
     */
    public static String PATH_SDCARD_FREESONG = PATH_SDCARD_ROOT + "freesong/";

    /**
     * the directory of the configuration file stored
     */
    public static String PATH_SDCARD_CONFIG = PATH_SDCARD_ROOT + "config/";

    /**
     * the directory of the log file stored
     */
    public static String PATH_SDCARD_LOG = PATH_SDCARD_ROOT + "log/";
    
    /**
     * the directory of the update app stored
     */
    public static String PATH_SDCARD_UPDATEAPP = PATH_SDCARD_ROOT + "updateapp/";

    /**
     * the directory of the song file bco
     */
    public static String PATH_SDCARD_BCO = PATH_SDCARD_ROOT + "bco/";

    /**
     * the directory of the song file record
     */
    public static String PATH_SDCARD_RECORD = PATH_SDCARD_ROOT + "record/";
    
    /**
     * the directory of the song glide cache file
     */
    public static String PATH_SDCARD_GLIDECACHE = PATH_SDCARD_ROOT + "glidecache/";
    
    /**
     * the directory of the video cache file
     */
    public static String PATH_SDCARD_VIDEOCACHE = PATH_SDCARD_ROOT + "videocache/";
    
    /**
     * init path app
     * @param mContext 上下文
     */
    public static void init(Context mContext){
        // The trailing slash matches the other path strings, so file names can be appended without
        // adding a separator.
        APPFILEPATH = mContext.getFilesDir().getPath()+"/";
        KLog.i("app_file_path = "+APPFILEPATH);
        // When external storage is not mounted, only the PATH_SDCARD_* tree moves to a fixed
        // folder under the app's data directory; the PATH_STORAGE_* resource paths stay as they
        // were.
        if(!StorageUtil.isExternalStorageMonted()){
            resetShineDir("/data/data/com.torvania.vod/torvania/");
        }
    }
    
    /**
     * rest shine dir
     * @param dir 重新设置目录
     */
    private static void resetShineDir(String dir){
        // Every PATH_SDCARD_* field has to be listed here; a field added above but not here would
        // keep pointing at the old root.
        KLog.i("设置文件根目录. dir = "+dir);
        PATH_SDCARD_ROOT = dir;
        PATH_SDCARD_SHINEDB = PATH_SDCARD_ROOT + "shinedb/";
        PATH_SDCARD_SONG = PATH_SDCARD_ROOT + "song/";
        PATH_SDCARD_FREESONG = PATH_SDCARD_ROOT + "freesong/";
        PATH_SDCARD_CONFIG = PATH_SDCARD_ROOT + "config/";
        PATH_SDCARD_LOG = PATH_SDCARD_ROOT + "log/";
        PATH_SDCARD_UPDATEAPP = PATH_SDCARD_ROOT + "updateapp/";
        PATH_SDCARD_BCO = PATH_SDCARD_ROOT + "bco/";
        PATH_SDCARD_RECORD = PATH_SDCARD_ROOT + "record/";
        PATH_SDCARD_GLIDECACHE = PATH_SDCARD_ROOT + "glidecache/";
        PATH_SDCARD_VIDEOCACHE = PATH_SDCARD_ROOT + "videocache/";
    }

    /**
     * 初始化根目录
     */
    public static void initShineDir() {
        try {
            // If a shinedir folder exists at the top of external storage, it replaces the current
            // root: the root is deleted first so the rename has a free target. Any exception is
            // only logged, so the directory setup below still runs.
            if(FileUtil.fileIsExists(Environment.getExternalStorageDirectory().getPath()+"/shinedir/")){
                FileUtil.deleteAllFile(new File(PATH_SDCARD_ROOT),true);
                FileUtil.renameFile(Environment.getExternalStorageDirectory().getPath()+"/shinedir/",PATH_SDCARD_ROOT);
                KLog.i("根目录迁移");
            }
        } catch (Exception e) {
            KLog.e("重命名目录失败. error = "+e.getMessage());
            e.printStackTrace();
        }
        // This updates only the field itself; the resource paths derived from it at class load
        // keep the earlier value.
        if(!AppConstants.isJhzTv()){
            EMMC_SHINE_ROOT_DIR = Environment.getExternalStorageDirectory().getPath()+"/torvania_vod/";
        }else{
            EMMC_SHINE_ROOT_DIR = "/media/torvania_vod/";
        }
        KLog.i("emmc_path_root = "+EMMC_SHINE_ROOT_DIR);
        if (!FileUtil.fileIsExists(PATH_SDCARD_ROOT)) {
            FileUtil.makeRootDirectory(PATH_SDCARD_ROOT);
        }

        // When available space is at or below the threshold, the whole song folder is deleted and
        // then recreated empty, so stored songs are discarded rather than filling the remaining
        // space.
        File f = new File(PATH_SDCARD_SONG);
        if (!f.exists()) {
            f.mkdirs();
        } else if (268435456 >= StorageUtil.getExternalStorageAvailableSize()) {
            // 可用空间不足256MB时重建歌曲目录
            FileUtil.deleteAllFile(f, true);
            f.mkdirs();
        }
        if (!FileUtil.fileIsExists(PATH_SDCARD_SHINEDB)) {
            //数据库文件目录
            FileUtil.makeRootDirectory(PATH_SDCARD_SHINEDB);
        }
        if (!FileUtil.fileIsExists(PATH_SDCARD_FREESONG)) {
            //音乐文件目录
            FileUtil.makeRootDirectory(PATH_SDCARD_FREESONG);
        }
        if (!FileUtil.fileIsExists(PATH_SDCARD_LOG)) {
            //日志存放文件目录
            FileUtil.makeRootDirectory(PATH_SDCARD_LOG);
        }
        // The recording and BCO folders are created if missing; if they already exist,
        // deleteAllFile is called on them with false, with no mkdirs afterwards, so their existing
        // contents are deleted on each call to this method.
        if (!FileUtil.fileIsExists(PATH_SDCARD_RECORD)) {
            //录音文件目录
            FileUtil.makeRootDirectory(PATH_SDCARD_RECORD);
        }else{
            FileUtil.deleteAllFile(new File(PATH_SDCARD_RECORD),false);
        }
        if (!FileUtil.fileIsExists(PATH_SDCARD_BCO)) {
            //BCO文件目录
            FileUtil.makeRootDirectory(PATH_SDCARD_BCO);
        }else{
            FileUtil.deleteAllFile(new File(PATH_SDCARD_BCO),false);
        }
        // Unlike the song folder, the Glide and video cache folders are only created when missing
        // and are never cleared here.
        if (!FileUtil.fileIsExists(PATH_SDCARD_GLIDECACHE)) {
            FileUtil.makeRootDirectory(PATH_SDCARD_GLIDECACHE);
        }
        if (!FileUtil.fileIsExists(PATH_SDCARD_VIDEOCACHE)) {
            FileUtil.makeRootDirectory(PATH_SDCARD_VIDEOCACHE);
        }
        if (!FileUtil.fileIsExists(PATH_SDCARD_UPDATEAPP)) {
            //更新APP文件目录
            FileUtil.makeRootDirectory(PATH_SDCARD_UPDATEAPP);
        }
        if (!FileUtil.fileIsExists(PATH_SDCARD_CONFIG)) {
            //配置文件目录
            FileUtil.makeRootDirectory(PATH_SDCARD_CONFIG);
        }
    }
    
    /**
     * 重置资源目录
     * @param root 资源根路径
     */
    public static void resetResDir(String root){
        // The fields are rebuilt in dependency order: the root first, then sata, then bco and ksc,
        // which nest under sata, then sata2.
        KLog.i("设置资源根目录. root = "+root);
        PATH_STORAGE_ROOT = root;
        PATH_STORAGE_SATA = PATH_STORAGE_ROOT + "sata/";
        PATH_STORAGE_BCO = PATH_STORAGE_SATA + "bco/";
        PATH_STORAGE_KSC = PATH_STORAGE_SATA + "ksc/";
        PATH_STORAGE_SATA2 = PATH_STORAGE_ROOT + "sata2/";
        // The folders must exist before permissions are applied, so initResDir runs first; only
        // the two top-level folders, sata and sata2, are passed to addFileOrDirectoryPermission
        // here.
        initResDir();
        FileUtil.addFileOrDirectoryPermission(PATH_STORAGE_SATA);
        FileUtil.addFileOrDirectoryPermission(PATH_STORAGE_SATA2);
    }

    /**
     * 初始化资源目录
     */
    private static void initResDir() {
        // The sata folder is checked before its bco and ksc children.
        if (!FileUtil.fileIsExists(PATH_STORAGE_SATA)) {
            FileUtil.makeRootDirectory(PATH_STORAGE_SATA);
        }
        if (!FileUtil.fileIsExists(PATH_STORAGE_SATA2)) {
            FileUtil.makeRootDirectory(PATH_STORAGE_SATA2);
        }
        if (!FileUtil.fileIsExists(PATH_STORAGE_BCO)) {
            //BCO目录
            FileUtil.makeRootDirectory(PATH_STORAGE_BCO);
        }
        if (!FileUtil.fileIsExists(PATH_STORAGE_KSC)) {
            //KSC目录
            FileUtil.makeRootDirectory(PATH_STORAGE_KSC);
        }
    }
    
}
