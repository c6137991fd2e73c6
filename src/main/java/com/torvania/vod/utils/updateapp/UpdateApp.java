/*
 * Checks a server for a newer app build, downloads it as a zip, compares its MD5 with the server's
 * etag, unzips it into the update folder and offers it for installation. The state lives in
 * mutable fields. init or the manual checkUpdate first choose requestVersionCode from an already
 * downloaded package or from the installed version. getServerVersion then posts that value.
 * MyStringCallback parses the reply and either starts downNewVersion or reports the local state.
 * MyFileCallback verifies and unzips the file, and handlerUnzip records cloudVersionCode and
 * checks again. Progress goes to UpdateListener as integer status codes; 88 means a package is
 * waiting to be installed. init must run first because it sets the Context that installApp uses.
 */
package com.torvania.vod.utils.updateapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.torvania.vod.R;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.VersionIniManager;
import com.torvania.vod.utils.ConversionsUtil;
import com.torvania.vod.utils.FileUtil;
import com.torvania.vod.utils.MD5Util;
import com.torvania.vod.utils.SPUtil;
import com.torvania.vod.utils.UnzipUtil;
import com.torvania.vod.utils.http.HttpConstant;
import com.torvania.vod.utils.log.KLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

public class UpdateApp {

    /**
     * Both file names are resolved under PathConstants.PATH_SDCARD_UPDATEAPP.
     */
    private final String VERSION_TXT_NAME = "version.txt";
    private final String APK_VERSION_CODE_NAME = "apk_version_code.txt";//已下载的版本文件

    private final String TAG_UPDATE_APP = "update_app";

    /**
     * Comes from a system property with a fixed default. It is also the request tag, so a new
     * check can cancel the one in flight.
     */
    private final String URL_CHECK = System.getProperty("vod.update.url", "https://update.vod.example/app/check");

    private Context mContextApp = null;

    /**
     * Set in getServerVersion and cleared by every final outcome. checkUpdate(listener) uses it to
     * refuse a second check while one is still running.
     */
    private boolean isStartLoading = false;

    /**
     * Text read from apk_version_code.txt, meaning the version of the package already downloaded.
     */
    private String apkVersionCode = "0";
    /**
     * Version sent to the server: either the downloaded package's version or the installed one.
     */
    private String requestVersionCode = "0";
    /**
     * Taken from the server reply and written to apk_version_code.txt after a successful unzip.
     */
    private int cloudVersionCode = 0;
    /**
     * Cache for getAppVersionCode; 0 means not read yet.
     */
    private int appVersionCode = 0;

    private String downloadUrl = "";//下载地址
    private String etag = "";//下载文件的md5

    private UpdateListener listener;
    /**
     * -1 until the first sendMsg or showDialog. The codes map to texts in getStatusString.
     */
    private int status = -1;

    /**
     * 初始化设置上下文内容,启动时检查更新
     * @param contextApp
     */
    public void init(Context contextApp,UpdateListener updateListener){
        // Ignores a null context and any repeat call, so the listener is only set here once. Later
        // listeners come in through checkUpdate(UpdateListener).
        if(contextApp == null || mContextApp != null){
            return;
        }
        mContextApp = contextApp;
        listener = updateListener;
        VersionIniManager.init();//初始化版本文件信息
        KLog.i("启动检查软件更新...");
        // hasLocalVersion returns -1, 0 or 1. For 0 or 1 the server is asked about the downloaded
        // package's version. Example: installed 120 and downloaded 125 sends "125".
        if(hasLocalVersion()>=0){
            this.requestVersionCode = this.apkVersionCode;
        }else {
            this.requestVersionCode = "" + getAppVersionCode();
        }
        getServerVersion();
    }

    /**
     * 提示更新
     */
    public void checkUpdate(){
        KLog.i("检测当前升级状态: "+status);
        // The silent check only shows the dialog again when a package is already waiting to be
        // installed.
        if(status == 88){
            showDialog(status);
        }
    }

    /**
     * 点击按钮手动更新
     * @param updateListener
     */
    public void checkUpdate(UpdateListener updateListener){
        listener = updateListener;
        KLog.i("点击按钮检查软件更新...");
        // The listener gets the current status before any new check starts and changes it.
        showDialog(status);
        if(status == 66){
            KLog.i("APP 已是最新的版本了");
        }else if(status == 88){
            KLog.i("APP 存在新版本, 提示升级");
        }else if(isStartLoading){
            KLog.i("正在检查 APP 更新中...不能重复开始");
        }else {
            //检测当前是否已请求到最新的版本，正在下载，或下载失败
            if (hasLocalVersion() >= 0) {
                this.requestVersionCode = this.apkVersionCode;
            } else {
                this.requestVersionCode = "" + getAppVersionCode();
            }
            getServerVersion();//开始获取更新包信息
        }
    }

    /**
     * 查看本地是否已下载更新包
     * @return 本地已存在可安装的下载版本=1、已下载版本不高于当前版本=0、不存在已下载版本=-1
     */
    private int hasLocalVersion(){
        // The force-update flag is cleared whenever no installable package is found. When the
        // downloaded build is judged not newer (0), the global version is set to the downloaded
        // code.
        if(checkApkVersionCode()<=0){
            SPUtil.setForceUpdateApp(false);
            return -1;
        }else {//存在已下载成功的更新包
            int apkVersionStatus = checkApkVersionName();
            if(apkVersionStatus<=0){
                SPUtil.setForceUpdateApp(false);
                if(apkVersionStatus==0){//已下载是最新版本
                    VersionIniManager.VERSION.setAppVersion(apkVersionCode);//刷新全局版本变量
                }
            }
            return apkVersionStatus;
        }
    }

    /**
     * 查看本地已下载的更新包版本
     * @return 成功：存在大于当前系统版本的已下载更新包=1
     *          已下载更新包版本不高于当前 APP 版本=与当前版本的差值(<=0)
     *          默认：不存在更新包=-1
     */
    private int checkApkVersionCode(){
        // Returns 1 when the downloaded code is above the installed one. Otherwise it returns the
        // difference, which is zero or less, or -1. Example: file "125" with app 120 gives diff 5,
        // so it returns 1. File "118" gives -2, clears the folder and returns -2. A missing file,
        // "0" or empty text clears the folder and returns -1.
        if (!FileUtil.fileIsExists(PathConstants.PATH_SDCARD_UPDATEAPP+APK_VERSION_CODE_NAME)){
            KLog.i("存储已下载更新包的版本文件不存在");
            FileUtil.deleteAllFile(new File(PathConstants.PATH_SDCARD_UPDATEAPP),false);
            return -1;
        }
        apkVersionCode = FileUtil.readTxtFileToString(PathConstants.PATH_SDCARD_UPDATEAPP+APK_VERSION_CODE_NAME);
        if(TextUtils.equals(apkVersionCode,"0")||TextUtils.isEmpty(apkVersionCode)){
            KLog.i("已下载更新包的版本为默认值 apkversion = "+apkVersionCode);
            FileUtil.deleteAllFile(new File(PathConstants.PATH_SDCARD_UPDATEAPP),false);
            return -1;
        }
        int apkversionCode = ConversionsUtil.stringToInteger(apkVersionCode, 0);
        int diffapkversion = apkversionCode-getAppVersionCode();
        if(diffapkversion<=0){//已下载的版本小于当前的APP版本，删除版本文件和更新包
            FileUtil.deleteAllFile(new File(PathConstants.PATH_SDCARD_UPDATEAPP),false);
        }else {
            KLog.i("已下载更新包的版本为 apkversion = "+apkVersionCode);
            return 1;
        }
        return diffapkversion;
    }

    /**
     * 查看已下下的文本版本号，与 APP 版本对比
     * @return 成功：存在已下载的更新包=1，已下载更新包版本不高于当前 APP 版本=0
     *          默认：不存在更新包=-1
     */
    private int checkApkVersionName(){
        if (!FileUtil.fileIsExists(PathConstants.PATH_SDCARD_UPDATEAPP+VERSION_TXT_NAME)){
            KLog.e("已下载版本中没有 version.txt");
            FileUtil.deleteAllFile(new File(PathConstants.PATH_SDCARD_UPDATEAPP),false);
            return -1;
        }
        JsonData jsonData = new JsonData(readVersionTxt());
        jsonData = jsonData.getSection("result");
        String versionname = jsonData.getValueString("versioncode");
        int compareResult = VersionUtil.compareVersionName(versionname, "1.0.28.13");
        if(compareResult<=0){//已下载的版本小于当前的APP版本，删除版本文件和更新包
            KLog.e("已下载的版本没有本地安装的APP版本高. apkversionname = "+versionname);
            FileUtil.deleteAllFile(new File(PathConstants.PATH_SDCARD_UPDATEAPP),false);
            return 0;
        }
        File updateApp = new File(PathConstants.PATH_SDCARD_UPDATEAPP);
        // File.listFiles returns null when the path is not a directory or cannot be read, hence
        // the null check before the length.
        if(updateApp.exists() && updateApp.listFiles()!=null && updateApp.listFiles().length!=0){
            File[] files = updateApp.listFiles();
            for (File file:files){
                if(file.getName().endsWith(".apk")){
                    KLog.e("存在已下载的更新包. apkversionname = "+versionname);
                    return 1;
                }
            }
        }
        FileUtil.deleteAllFile(new File(PathConstants.PATH_SDCARD_UPDATEAPP),false);
        KLog.e("已下载版本中没有找到apk文件");
        return -1;
    }

    /**
     * 服务器请求更新包信息
     */
    private synchronized void getServerVersion() {
        // Cancels any earlier check and any running download, so the newest request is the one
        // whose callbacks drive the status.
        OkHttpUtils.getInstance().cancelTag(URL_CHECK);//取消旧的请求
        OkHttpUtils.getInstance().cancelTag(TAG_UPDATE_APP);//取消请求更新包文件的请求
        KLog.i("开始获取云端是否有新版本");
        sendMsg(0);
        isStartLoading = true;
        // Reset so that a reply with no "version" key leaves 0.
        cloudVersionCode = 0;
        OkHttpUtils.post()
                .url(URL_CHECK)
                .tag(URL_CHECK)
                .params(HttpConstant.getVersionPostParams(requestVersionCode))
                .build()
                .connTimeOut(10000L)
                .readTimeOut(10000L)
                .execute(new MyStringCallback(MyStringCallback.TYPE_VERSION_INFO));
    }

    /**
     * 下载新的版本包
     * @param url
     */
    private void downNewVersion(String url) {
        if (TextUtils.isEmpty(url)) return;
        KLog.i("开始下载更新包 url = "+url);
        // The folder is cleared first, so old apk and version files cannot mix with the new
        // download. The file is saved as update_app.zip.
        FileUtil.deleteAllFile(new File(PathConstants.PATH_SDCARD_UPDATEAPP),false);
        sendMsg(2);
        OkHttpUtils.get()
                .tag(TAG_UPDATE_APP)
                .url(url)
                .build()
                .connTimeOut(10000L)
                .readTimeOut(10000L)
                .execute(new MyFileCallback(PathConstants.PATH_SDCARD_UPDATEAPP, TAG_UPDATE_APP + ".zip"));
    }

    /**
     * 安装指定 APP 版本包
     *
     * @param path apk 的文件路径（安装包位置）
     */
    private void installApp(String path) {
        KLog.i("installApp: path = "+path);
        File file = new File(path);
        if (!file.exists()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KLog.i("installApp: uri = com.torvania.vod.fileProvider");
            Uri uri = FileProvider.getUriForFile(mContextApp, "com.torvania.vod.fileProvider" , file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }else{
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Needs the application Context set by init; before init, mContextApp is null.
        mContextApp.startActivity(intent);//开始安装
    }

    /**
     * 在需要安装时再查询指定路径下的安装包，并进行安装
     */
    public void checkAppExists(){
        // Installs the first file whose name contains ".apk" and ignores the rest.
        File file = new File(PathConstants.PATH_SDCARD_UPDATEAPP);
        if(!file.exists()||file.listFiles()==null||file.listFiles().length==0) {//文件不存在
            return;
        }
        File[] files = file.listFiles();
        for (File child:files){
            if(child.getName().contains(".apk")){
                installApp(child.getPath());
                return;
            }
        }
    }

    public String readVersionTxt(){
        return FileUtil.readTxtFileToString(PathConstants.PATH_SDCARD_UPDATEAPP+VERSION_TXT_NAME);
    }

    //获得app版本
    private int getAppVersionCode(){
        // Reads the version once and caches it. parseInt throws NumberFormatException if the
        // stored version is not a plain integer.
        if(this.appVersionCode!=0){
            return this.appVersionCode;
        }
        this.appVersionCode = Integer.parseInt(VersionIniManager.VERSION.getAppVersion());
        KLog.i("getlocalotaversion = "+this.appVersionCode);
        return this.appVersionCode;
    }

    /**
     * 解析更新信息
     * @param info
     */
    private boolean analysisJsonVersionInfo(String info){
        // Needs code "0" and a non-empty "result" array, and only reads its last entry, which must
        // have a "package" key. The fields are not cleared here, so a missing url or etag keeps
        // its earlier value. It returns true only when both downloadUrl and etag are non-empty.
        boolean hasUpdate = false;
        JsonData data = new JsonData(info);
        if(data.getValueString("code").equals("0")){//请求成功
            String[] versions = data.getValueStringArray("result");
            if(versions!=null && versions.length>0){
                JsonData upgradeinfo = new JsonData(versions[versions.length-1]);
                if (upgradeinfo.hasKey("package")) {
                    if(upgradeinfo.hasKey("version")) cloudVersionCode =  ConversionsUtil.stringToInteger(upgradeinfo.getValueString("version"),0);
                    if(upgradeinfo.hasKey("url"))  downloadUrl = upgradeinfo.getValueString("url");
                    if(upgradeinfo.hasKey("etag")) etag = upgradeinfo.getValueString("etag");
                    // The force flag is true only when "package" equals 1101.
                    SPUtil.setForceUpdateApp(upgradeinfo.getValueInt("package") == 1101);//强制更新
                    if(!TextUtils.isEmpty(downloadUrl)&&!TextUtils.isEmpty(etag)){
                        hasUpdate = true;
                        KLog.i("有更新包: version code = " + cloudVersionCode);
                    }
                }
            }
        }
        return hasUpdate;
    }

    /**
     * The int form records the new status and sends its text.
     */
    private void sendMsg(int status){
        this.status = status;
        sendMsg(getStatusString());
    }

    /**
     * The String form keeps the current status but sends custom text. This is how download
     * percentages are shown.
     */
    private void sendMsg(String statusString){
        if(listener!=null){
            listener.getStatus(status,statusString);
        }
    }

    /**
     * Also stores the status, so showing 88 is what lets checkUpdate() show it again later.
     */
    private void showDialog(int status){
        this.status = status;
        if(listener!=null){
            listener.showDialog(this.status,getStatusString());
        }else {
            KLog.i("监听为null");
        }
    }

    /**
     * Codes with no case, such as the initial -1, give an empty string.
     */
    private String getStatusString(){
        String statusString = "";
        switch (status){
            case 0:
                statusString = ResManager.getInstance().getString(R.string.updateapp_checking);
                break;
            case 1:
                statusString = ResManager.getInstance().getString(R.string.updateapp_check_error);
                break;
            case 2:
                statusString = ResManager.getInstance().getString(R.string.updateapp_downloading);
                break;
            case 3:
                statusString = ResManager.getInstance().getString(R.string.updateapp_download_error);
                break;
            case 4:
                statusString = ResManager.getInstance().getString(R.string.updateapp_check_md5_error);
                break;
            case 5:
                statusString = ResManager.getInstance().getString(R.string.updateapp_zip_not_found);
                break;
            case 6:
                statusString = ResManager.getInstance().getString(R.string.updateapp_unziping);
                break;
            case 7:
                statusString = ResManager.getInstance().getString(R.string.updateapp_unzip_error);
                break;
            case 88:
                statusString = ResManager.getInstance().getString(R.string.updateapp_waiting_install);
                break;
            case 8:
                statusString = ResManager.getInstance().getString(R.string.updateapp_installing);
                break;
            case 66:
                statusString = ResManager.getInstance().getString(R.string.updateapp_is_newest);
                break;
            default:break;

        }
        return statusString;
    }
    /**
     * Only TYPE_VERSION_INFO replies are handled; any other type ignores the response.
     */
    public class MyStringCallback extends StringCallback {
        public static final int TYPE_VERSION_INFO = 0;//获取版本信息

        private int type = -1;

        public MyStringCallback(int type){
            this.type = type;
        }

        @Override
        public void onError(Call call, Exception e, long id) {
            KLog.e("onError: " + e.getMessage());
            e.printStackTrace();
            // Ends the check and reports status 1.
            isStartLoading = false;
            sendMsg(1);
        }

        @Override
        public void onResponse(String response, long id) {
            if (type == TYPE_VERSION_INFO) {
                KLog.i("onResponse: " + response);
                // When an update is found, isStartLoading stays true until the download or the
                // unzip reaches a final result.
                if (analysisJsonVersionInfo(response)) {//有更新包 开始下载
                    downNewVersion(downloadUrl);//下载更新包
                } else {
                    //当前app已是最新版本
                    if(hasLocalVersion()>0){//显示已下载的 apk
                        KLog.i("显示已下载好的更新包");
                        showDialog(88);
                    }else {
                        sendMsg(66);
                        KLog.i("app 已是最新版本！");
                    }
                    isStartLoading = false;
                }
            }
        }

        @Override
        public void inProgress(float progress, long total, long id) {

        }
    }

    private class MyFileCallback extends FileCallBack {
        /**
         * Time of the last progress report, so at most one report goes out per second.
         */
        private long curTime = 0;

        public MyFileCallback(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
        }

        @Override
        public void onError(Call call, Exception e, long id) {
            KLog.e("下载更新包失败. error = " + e.getMessage());
            e.printStackTrace();
            isStartLoading = false;
            sendMsg(3);
        }

        @Override
        public void inProgress(float progress, long total, long id) {
            if(System.currentTimeMillis()-curTime>1000){
                curTime = System.currentTimeMillis();
                // Example: progress 0.456 gives the downloading text followed by "45%".
                sendMsg(getStatusString()+(int) (progress * 100)+"%");
            }
        }

        @SuppressLint("HandlerLeak")
        private Handler handlerUnzip = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0://解压完成
                        KLog.i("更新包解压完成");
                        // The version file must be written before hasLocalVersion, because
                        // checkApkVersionCode reads it. Example: cloud 125 with app 120 gives 1,
                        // and the dialog shows 88.
                        FileUtil.writeTxtToFile(cloudVersionCode+"", PathConstants.PATH_SDCARD_UPDATEAPP,APK_VERSION_CODE_NAME);
                        if(hasLocalVersion()>0){//即可安装
                            KLog.i("显示下载完成的更新包");
                            showDialog(88);
                        }else {
                            sendMsg(66);
                            KLog.i("下载完成的更新包已是最新版本 ver = " + cloudVersionCode);
                        }
                        isStartLoading = false;
                        break;
                    case 1://解压失败
                        KLog.i("更新包解压错误");
                        isStartLoading = false;
                        sendMsg(7);
                        break;
                }
            }
        };

        @Override
        public void onResponse(final File response, long id) {
            // Reports 100% at once, then does the hashing and unzipping on a new thread instead of
            // the callback thread.
            sendMsg(getStatusString()+"100%");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    KLog.i("下载更新包完成. path = "+response.getAbsolutePath());
                    // Upper-casing and then equalsIgnoreCase means the case of the etag does not
                    // matter. A mismatch deletes the file and reports status 4.
                    String localmd5 = MD5Util.getFileMd5(response).toUpperCase();
                    if (!etag.equalsIgnoreCase(localmd5)) {
                        KLog.e("更新包Md5验证未通过. localmd5 = " + localmd5 + " etag = " + etag);
                        response.delete();
                        isStartLoading = false;
                        sendMsg(4);
                    }else if(!response.getAbsolutePath().contains(".zip")){//下载的文件不是zip包
                        KLog.i("更新包中未检测到 zip 文件：" + response.getAbsolutePath());
                        sendMsg(5);
                        isStartLoading = false;
                    }else{
                        KLog.i("更新包下载完成,解压中...");
                        sendMsg(6);
                        // Extracts into the same update folder; the result arrives through
                        // handlerUnzip.
                        UnzipUtil.Unzip(response.getAbsolutePath(),PathConstants.PATH_SDCARD_UPDATEAPP,handlerUnzip);
                    }
                }
            }).start();
        }
    }

    /**
     * getStatus carries running progress and state, and showDialog carries the states the user is
     * asked to act on.
     */
    public interface UpdateListener{
        void getStatus(int status, String statusString);//获取状态
        void showDialog(int status, String statusString);//获取状态并显示信息
    }

}
