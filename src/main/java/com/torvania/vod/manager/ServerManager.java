/*
 * Wraps the remote requests of the song-ordering client and keeps the session state they share in
 * public static fields. Startup runs as a chain: init asks for server time, and a time response
 * then requests the room id if none is held. A successful room response stores store, VIP and
 * song-version data, then sends the boot-up message; its success sends the open-room message,
 * whose success requests the phone-ordering QR code. Each of these chained steps and the
 * close-room step runs through a lazily built HttpRequestCountdown whose tick sends the request
 * and which the first response stops. Results reach the rest of the app through EventBusManager
 * posts and QrcodeManager URLs, while the other methods forward queries with STORE_ID, ROOM_ID and
 * PARTY_ID attached.
 */
package com.torvania.vod.manager;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.dao.PlaySongInfo;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.data.entity.VipPackages;
import com.torvania.vod.data.entity.WechatUser;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgVip;
import com.torvania.vod.data.eventbusmsg.EventMsgWechat;
import com.torvania.vod.data.eventbusmsg.EventVipActivity;
import com.torvania.vod.db.SingerQuery;
import com.torvania.vod.db.SongQuery;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.utils.QrcodeUtil;
import com.torvania.vod.utils.http.HttpRequestCountdown;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.dialog.MyToast;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 此类功能:该类为远程点歌接口类.
 */
public class ServerManager {

    /**
     * Becomes true only when the boot-up response has code 0 and is never reset in this class; the
     * open-room and close-room ticks send nothing while it is false.
     */
    private boolean isSendBootupMsgSuccess = false;

    /**
     * Each countdown stays null until its method first runs, then the same object is reused, so
     * repeated calls never build a second countdown for the same step.
     */
    private HttpRequestCountdown countdownBootupMsg;
    private HttpRequestCountdown countdownOpenRoomMsg;
    private HttpRequestCountdown countdownCloseRoomMsg;
    private HttpRequestCountdown countdownQrcode;


    /**
     * Filled from the time response and compared with local milliseconds divided by 1000, so it is
     * handled as seconds.
     */
    public static long serverTime;//服务器时间
    /**
     * Empty until requestRoomId succeeds and never cleared here; several methods return early
     * while it is empty, and requestRoomId does nothing once it is set.
     */
    public static String ROOM_ID = "";//房间ID
    /**
     * Set by a code 0 open-room response and cleared by any close-room response; sendCloseRoomMsg
     * and requestRecoverParty do nothing while it is empty.
     */
    public static String PARTY_ID = "";//聚会ID

    /**
     * Both values come from vip_status in the room-id response, and IS_VIP is derived from
     * REMAINING_DAYS, so zero or a negative day count means not VIP.
     */
    public static int REMAINING_DAYS = 0; // VIP 剩余天数
    public static String EXPIRED_TIME = "";//VIP 过期时间
    public static boolean IS_VIP = false;  // VIP状态


    /**
     * Rebuilt by requestPayList on each code 0 response: cleared first, then one entry added per
     * vip_packages item.
     */
    public static List<VipPackages> VIP_PACKAGE_LIST = new ArrayList<>();  // VIP 套餐
    public static final Object vipLock = new Object();
    public static long getVipStatusTime = System.currentTimeMillis();
    public static String PAY_URL = "";// 小程序支付二维码
    public static String OPINION_URL = "";  // 意见问题二维码
    /**
     * Filled from request_dbparam in the room-id response with each non-null value turned into
     * text by toString; null values are skipped, an existing key is overwritten, and no entry is
     * ever removed.
     */
    public static Map<String, String>  dbParamMap = new HashMap<>();// 歌曲版本参数





    private static volatile ServerManager mInstance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static ServerManager getInstance() {
        if (mInstance == null) {
            synchronized (ServerManager.class) {
                if (mInstance == null) {
                    mInstance = new ServerManager();
                }
            }
        }
        return mInstance;
    }

    public void stopAll() {

    }

    /**
     * Starts the chain with the time request, then posts to the main handler a 5000 ms timer whose
     * ticks do nothing. The timer is built inside the posted Runnable so CountDownTimer binds to
     * that handler's thread. If ROOM_ID is still empty when it finishes, SelectSongList is
     * initialised here; a room id that arrives later initialises SelectSongList again from
     * requestRoomId.
     */
    public void init() {
        requestNowtime();
        MyApplication.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                /** 5s 钟内没有获取到 roomID 则直接获取本地存在的空闲歌曲 */
                new CountDownTimer(5000, 1000){
                    @Override
                    public void onTick(long millisUntilFinished) { }

                    @Override
                    public void onFinish() {
                        // Checked once, at finish; a room id received before the 5 seconds are up
                        // skips this branch.
                        if (TextUtils.isEmpty(ROOM_ID)) {
                            KLog.i("获取默认空闲歌曲");
                            SelectSongList.getInstance().init();
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * 请求 房间ID
     */
    public void requestRoomId() {
        KLog.i("开始获取 roomID ");
        // Stops a repeat request once a room id is held. The callback checks again under a lock,
        // because two requests started before either response arrived could both come back with
        // success.
        if (!TextUtils.isEmpty(ROOM_ID)) {
            KLog.e("已经请求 roomID 成功, 不用重复请求");
            return;
        }
        SStarSystemUtils.httpVodGetCode(AppConstants.System.STORE_ID, AppConstants.System.MAC_ADDRESS, AppConstants.System.CPU_ID,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, long id) {
                        KLog.e("获取 roomID 失败:err=" + e.getMessage());
                        MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_get_roomid_fail) + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, long id) {
                        KLog.i("获取 roomID: onResponse = " + response);
                        JsonData responseData = new JsonData(response);
                        // The code is compared as a string here; any value other than "0" takes
                        // the error branch, which shows the server message in a toast.
                        if (responseData.getValueString("code").equals("0")) {
                            JsonData.Section dataSection = responseData.getSection("result");
                            // Locks on ServerManager.class, the same monitor getInstance uses, so
                            // only the first successful response sets ROOM_ID and goes on to run
                            // the rest of this branch; later responses return inside the lock.
                            synchronized (ServerManager.class) {
                                if (!TextUtils.isEmpty(ROOM_ID)) {
                                    KLog.w("已经请求 roomID 成功, 不用重复处理");
                                    return;
                                }
                                ROOM_ID = dataSection.getValueString("room_id");
                            }
                            String storeID = dataSection.getValueString("store_id");
                            AppConstants.System.STORE_NAME = dataSection.getValueString("store_name");
                            // vip_status is read twice for expiry and day count; for example
                            // remaining_days 30 gives IS_VIP true, while 0 gives false.
                            EXPIRED_TIME = dataSection.getSection("vip_status").getValueString("expired_at");
                            REMAINING_DAYS = dataSection.getSection("vip_status").getValueInt("remaining_days");
                            IS_VIP = REMAINING_DAYS > 0;

                            // Every entry of request_dbparam is copied into the shared map before
                            // the chained requests start.
                            JsonData.Section paramSection = dataSection.getSection("request_dbparam");
                            for (Map.Entry<String, Object> entry : paramSection.getValues().entrySet()) {
                                if (null != entry.getValue()) {
                                    dbParamMap.put(entry.getKey(), entry.getValue().toString());
                                }
                            }

                            KLog.i("获取 roomID 成功:storeID=" + storeID + " roomid=" + ROOM_ID + ", store_name="
                                    + AppConstants.System.STORE_NAME + ", is_vip = true"
                                    + ", expired_at = " + EXPIRED_TIME + ", REMAINING_DAYS = " + REMAINING_DAYS);

                            // sendBootupMsg and requestOpinionUrl both read ROOM_ID, so they only
                            // run after it is stored above; requestOpinionUrl would otherwise
                            // return at its empty check.
                            EventBusManager.post(new EventMsgVip(true));
                            EventBusManager.post(new EventBusMsg(258, null));
                            WechatWebSocketManager.getInstance().initWebSocket();
                            sendBootupMsg();
                            SelectSongList.getInstance().init();
                            requestOpinionUrl();   // 获取 意见调查二维码
                        } else {
                            KLog.e("获取 roomID 错误:" + response);
                            MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_get_roomid_error) + responseData.getValueString("message"));
                        }
                    }
                });
    }


    /**
     * 发送开机消息
     *
     */
    private void sendBootupMsg() {
        KLog.i("开始发送开机消息到服务器");
        // The BootupMsg countdown with count 20 is built on the first call only; its tick reads
        // ROOM_ID each time it fires, so it always sends the current value.
        if (null == countdownBootupMsg) {
            countdownBootupMsg = new HttpRequestCountdown("BootupMsg", 20, new HttpRequestCountdown.Callback() {
                @Override
                public void onTick(boolean isFirstOnTick) {
                        // Each tick sends the boot-up request with the fixed argument "1" and
                        // SONG_TYPE converted to text.
                        SStarSystemUtils.httpVodBootUp(AppConstants.System.STORE_ID, ROOM_ID, AppConstants.System.DEVICE_MODEL,
                                "1", AppConstants.System.SONG_TYPE + "", new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, long id) {
                                        // An error only logs; only onResponse stops the countdown.
                                        KLog.e("发送开机消息到服务器失败：error=" + e.getMessage());
                                    }

                                    @Override
                                    public void onResponse(String response, long id) {
                                        // Any response, even one with a non-zero code, stops the
                                        // countdown before the code is checked, so a rejected
                                        // boot-up is not sent again by this countdown.
                                        countdownBootupMsg.stop();
                                        KLog.i("发送开机消息到服务器：respones=" + response);
                                        JsonData responseData = new JsonData(response);
                                        if (TextUtils.equals("0",
                                                responseData.getValueString("code"))) {
                                            //发送开机通知微信服务器成功
                                            isSendBootupMsgSuccess = true;
                                            // The success flag is set before sendOpenRoomMsg runs,
                                            // so the open-room tick check passes on its first
                                            // tick.
                                            EventBusManager.post(new EventBusMsg(259, null));
                                            sendOpenRoomMsg();//发送开房消息
                                        } else {
                                            KLog.e("发送开机消息到服务器失败: response = " + response);
                                        }
                                    }
                                });
                    }
            });
        }
        if (!countdownBootupMsg.isRuning()) {
            countdownBootupMsg.start();
        }
    }

    /**
     * 发送开房消息
     */
    public void sendOpenRoomMsg() {
        KLog.i("开始发送开房消息到服务器");
        if (null == countdownOpenRoomMsg) {
            // The RoomOpenMsg countdown with count 10 is built once and reused by later calls.
            countdownOpenRoomMsg = new HttpRequestCountdown("RoomOpenMsg", 10, new HttpRequestCountdown.Callback() {
                @Override
                public void onTick(boolean isFirstOnTick) {
                        // Without a successful boot-up or a store id, the tick sends nothing and
                        // returns without stopping the countdown.
                        if (isSendBootupMsgSuccess == false || TextUtils.isEmpty(AppConstants.System.STORE_ID)) {
                            KLog.e("发送开房消息到服务器错误：开机初始化isSendBootupMsgSuccess="
                                    + isSendBootupMsgSuccess + " / 门店storeid=" + AppConstants.System.STORE_ID);
                            return;
                        }
                        // The third argument is always the empty string.
                        SStarSystemUtils.httpVodOpen(AppConstants.System.STORE_ID, ROOM_ID, "", new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, long id) {
                                KLog.e("发送开房消息到服务器失败：error=" + e.getMessage());
                            }

                            @Override
                            public void onResponse(String response, long id) {
                                // As with boot-up, any response stops the countdown first, so a
                                // non-zero code ends the attempts too.
                                countdownOpenRoomMsg.stop();
                                KLog.i("开房通知微信服务器：respones=" + response);
                                JsonData responseData = new JsonData(response);
                                if (TextUtils.equals("0", responseData.getValueString("code"))) {
                                    //保存开房通知微信服务器返回的聚会ID
                                    PARTY_ID = responseData.getSection("result")
                                            .getValueString("party_id");

                                    EventBusManager.post(new EventBusMsg(260, null));

                                    requestQrcode();//发送请求点歌二维码消息
                                } else {
                                    KLog.e("发送开房消息到服务器失败：response="
                                            + response);
                                }
                            }
                        });

                }
            });
        }
        if (!countdownOpenRoomMsg.isRuning()) {
            countdownOpenRoomMsg.start();
        }
    }

    /**
     * 发送关房消息
     */
    public void sendCloseRoomMsg() {
        KLog.i("开始发送关房到服务器");

        // With no party there is nothing to close, so no countdown starts and the WECHAT QR URL
        // below is left as it is.
        if (TextUtils.isEmpty(PARTY_ID)) {
            KLog.i("发送关房到服务器错误:party_id=" + PARTY_ID);
            return;
        }

        if (null == countdownCloseRoomMsg) {
            // The RoomCloseMsg countdown with count 10 is built once; its tick uses the same
            // boot-up and store id check as the open-room tick.
            countdownCloseRoomMsg = new HttpRequestCountdown("RoomCloseMsg", 10, new HttpRequestCountdown.Callback() {
                @Override
                public void onTick(boolean isFirstOnTick) {
                    if (isSendBootupMsgSuccess == false
                            || TextUtils.isEmpty(AppConstants.System.STORE_ID)) {
                        KLog.e("发送关房到服务器错误："
                                + "开机初始化isSendBootupMsgSuccess="
                                + isSendBootupMsgSuccess + " / 门店storeid="
                                + AppConstants.System.STORE_ID);
                        return;
                    }
                    // ROOM_ID and PARTY_ID are read when the tick fires, not when sendCloseRoomMsg
                    // was called.
                    SStarSystemUtils.httpVodClose(AppConstants.System.STORE_ID, ROOM_ID, PARTY_ID, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, long id) {
                            KLog.e("发送关房到服务器失败：error=" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, long id) {
                            // Any response stops the countdown and clears PARTY_ID without its
                            // code being checked, then event 261 is posted; the parsed JsonData is
                            // not used.
                            countdownCloseRoomMsg.stop();
                            KLog.i("发送关房到服务器：respones=" + response);
                            JsonData responseData = new JsonData(response);

                            PARTY_ID = "";
                            EventBusManager.post(new EventBusMsg(261, null));
                        }
                    });
                }
            });
        }
        if (!countdownCloseRoomMsg.isRuning()) {
            countdownCloseRoomMsg.start();
        }
        // Runs right after the countdown is started, so the WECHAT QR URL is cleared before any
        // close response arrives, and it is cleared again on each call even while the countdown is
        // already running.
        QrcodeManager.getInstance().setUrlByType("WECHAT", "");
    }

    /**
     * 请求微信二维码
     */
    private void requestQrcode() {
        KLog.i("开始请求手机点歌二维码");
        if (null == countdownQrcode) {
            // The GetQrcodeMsg countdown with count 10 is built once; PARTY_ID from the open-room
            // response is sent on each tick.
            countdownQrcode = new HttpRequestCountdown("GetQrcodeMsg", 10, new HttpRequestCountdown.Callback() {
                @Override
                public void onTick(boolean isFirstOnTick) {
                    SStarSystemUtils.httpGetQrcode(AppConstants.System.STORE_ID, ROOM_ID, PARTY_ID, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, long id) {
                            // The failure toast is shown for each failed tick, not only the last
                            // one.
                            KLog.e("请求手机点歌二维码失败：error=" + e.getMessage());
                            MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_get_wechat_qrcode_fail) + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, long id) {
                            // Any response stops the countdown before the code is checked, so a
                            // non-zero code shows the error toast once and sends nothing more.
                            countdownQrcode.stop();
                            KLog.i("请求手机点歌二维码完成：respones=" + response);
                            JsonData responseData = new JsonData(response);

                            if (TextUtils.equals("0", responseData.getValueString("code"))) {
                                //请求二维码消息成功
                                QrcodeManager.getInstance().setUrlByType("WECHAT", responseData.getValueString("result"));
                                // The URL is stored under WECHAT before QrcodeUtil starts loading
                                // it, and event 263 is posted last.
                                QrcodeUtil.startLoadWechatQrcode();
                                EventBusManager.post(new EventBusMsg(263, null));
                            } else {
                                KLog.e("请求手机点歌二维码失败：response=" + response);
                                MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_get_wechat_qrcode_error) + responseData.getValueString("message"));
                            }

                        }
                    });
                }
            });
        }
        if (!countdownQrcode.isRuning()) {
            countdownQrcode.start();
        }
    }

    //退出微信用户 :发送到微信
    public void userLogout(WechatUser user) {
        // Only forwards the user to WechatWebSocketManager; no HTTP request is made here.
        WechatWebSocketManager.getInstance().sendUserLogout(user);
    }

    //获取手机收藏歌曲列表
    public void getCollectList(final String userId, final WechatLoginManager.WechatCallback callback) {
        // An empty userId returns without calling the callback.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The fixed values 0 and 99 are passed along with the user and store ids.
        SStarSystemUtils.httpCollectList(userId, 0, 99, AppConstants.System.STORE_ID, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                KLog.i("获取收藏歌曲列表：err=" + e.getMessage());
                MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_get_collection_list_fail));
            }

            @Override
            public void onResponse(String response, long id) {
                KLog.i("获取收藏歌曲列表：respones=" + response);
                // Parsing and the callback call are left to WechatLoginManager.analyzeSongList
                // whatever the code is; on a network error the callback is never called.
                JsonData responseData = new JsonData(response);
                //解析成已点歌曲列表,并刷新数据以及顺序
                WechatLoginManager.getInstance().analyzeSongList(callback, responseData, userId);
            }
        });
    }

    //收藏歌曲
    public void collectSong(String userId, String songId) {
        //收藏歌曲
        SStarSystemUtils.httpCollectSong(userId, "1", songId,
                AppConstants.System.STORE_ID, new StringCallback() {
                    // Uses the same endpoint as collectDeleteSong; the second argument is "1" here
                    // and "2" there, and success only shows a toast.
                    @Override
                    public void onError(Call call, Exception e, long id) {
                        KLog.i("收藏歌曲失败：err=" + e.getMessage());
                        MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_add_collect_fail_retry));
                    }

                    @Override
                    public void onResponse(String response, long id) {
                        KLog.i("收藏歌曲完成：respones=" + response);
                        JsonData responseData = new JsonData(response);
                        if (TextUtils.equals("0", responseData.getValueString("code"))) {
                            MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_add_collect_success));
                        } else {
                            MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_add_collect_error)
                                    + responseData.getValueString("message"));
                        }
                    }
                });
    }

    //删除收藏歌曲
    public void collectDeleteSong(final String userId, final String songId) {
        //删除收藏歌曲
        SStarSystemUtils.httpCollectSong(userId, "2", songId,
                AppConstants.System.STORE_ID, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, long id) {
                        KLog.i("删除收藏歌曲失败：err=" + e.getMessage());
                        MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_delete_collect_fail_retry));
                    }

                    @Override
                    public void onResponse(String response, long id) {
                        KLog.i("删除收藏歌曲完成：respones=" + response);
                        JsonData responseData = new JsonData(response);
                        if (TextUtils.equals("0", responseData.getValueString("code"))) {
                            MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_delete_collect_success));
                            // Only delete success posts an event, 524, carrying songId and userId.
                            EventBusManager.post(new EventMsgWechat(524, songId, userId));
                        } else {
                            MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_delete_collect_error)
                                    + responseData.getValueString("message"));
                        }
                    }
                });
    }

    /**
     * 请求小程序支付列表
     */
    public void requestPayList() {
        KLog.i("开始请求VIP价格列表信息");
        // Without a room id no request is sent and the package list keeps its previous contents.
        if (TextUtils.isEmpty(ROOM_ID)) {
            KLog.e("room_id 为空");
            return;
        }
        // The trailing 2 after the callback is forwarded to SStarSystemUtils unchanged, as are the
        // 3 in requestOpinionUrl and the -1 in requestNowtime.
        SStarSystemUtils.httpGetPayList(AppConstants.System.STORE_ID, ROOM_ID, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                KLog.e("请求VIP价格列表信息失败：error=" + e.getMessage());
            }

            @Override
            public void onResponse(String response, long id) {
                KLog.i("请求VIP价格列表信息. response = " + response);
                JsonData responseData = new JsonData(response);
                // The code is compared as an int here, unlike requestRoomId.
                if (responseData.getValueInt("code") == 0) {
                    // Cleared before refilling, so a success with an empty vip_packages array
                    // leaves the list empty.
                    VIP_PACKAGE_LIST.clear();
                    PAY_URL = responseData.getSection("result").getValueString("vip_url");
                    // Each array item is JSON text parsed again into its own JsonData to read the
                    // package fields.
                    for (String vipStr : responseData.getSection("result").getValueStringArray("vip_packages")) {
                        final VipPackages vipPackage = new VipPackages();
                        JsonData vipInfo = new JsonData(vipStr);
                        vipPackage.setId(vipInfo.getValueInt("id"));
                        vipPackage.setValue(vipInfo.getValueInt("value"));
                        vipPackage.setUnit(vipInfo.getValueInt("unit"));
                        vipPackage.setCostPrice(vipInfo.getValueInt("cost_price"));
                        vipPackage.setPrice(vipInfo.getValueInt("price"));
                        vipPackage.setShowTag(vipInfo.getValueString("show_tag"));
                        VIP_PACKAGE_LIST.add(vipPackage);
                    }

                    // Posted only after PAY_URL and every package are stored.
                    EventBusManager.post(new EventBusMsg(265, null));
                } else {
                    KLog.e("请求VIP价格列表信息失败. response = " + response);
                }
            }
        }, 2);
    }

    /**
     * 获取支付结果
     * @param callback
     */
    public void requestPayResult(StringCallback callback) {
        // ROOM_ID is sent as held, with no empty check; the caller's callback receives the raw
        // response.
        SStarSystemUtils.httpGetPayResult(AppConstants.System.STORE_ID, ROOM_ID, callback, 2);
    }

    /**
     * 获取歌单列表
     * @param type
     * @param keyword
     * @param callback
     */
    public void requestTrendList(String type, String keyword, StringCallback callback, int pageNo) {
        // This and the following query methods add STORE_ID and pass the caller's callback and
        // page number straight through; the caller parses the responses.
        KLog.i("开始请求歌单列表信息");
        SStarSystemUtils.httpGetTrendList(AppConstants.System.STORE_ID, type, keyword, callback, pageNo);
    }

    /**
     * 获取歌单歌曲
     * @param trendId
     * @param callback
     */
    public void requestTrendListSong(String trendId, String songListType, String sort, StringCallback callback, int pageNo) {
        SStarSystemUtils.httpPostTrendListSong(AppConstants.System.STORE_ID, trendId, songListType, sort, callback, pageNo);
    }

    /**
     * 获取电影主题曲
     * @param version
     * @param key
     * @param callback
     */
    public void requestThemeList(String version, String key, StringCallback callback, int pageNo) {
        SStarSystemUtils.httpGetThemeList(AppConstants.System.STORE_ID, version, key, callback, pageNo);
    }

    /**
     * Same forwarding pattern, with listType and keyword passed as given.
     */
    public void requestVarietyList(String listType, String keyword, StringCallback callback, int pageNo) {
        SStarSystemUtils.httpGetVarietyList(AppConstants.System.STORE_ID, listType, keyword, callback, pageNo);
    }
    /**
     * 获取搜索歌曲
     * @param query
     * @param isNeedSort
     * @param callback
     */
    public void requestSongList(SongQuery query, boolean isNeedSort, StringCallback callback, int pageNo) {
        SStarSystemUtils.httpPostQuerySong(AppConstants.System.STORE_ID, query, isNeedSort, callback, pageNo);
    }

    /**
     * 获取搜索歌手
     * @param query
     * @param isNeedSort
     * @param callback
     */
    public void requestSingerList(SingerQuery query, boolean isNeedSort, StringCallback callback, int pageNo) {
        SStarSystemUtils.httpPostQuerySinger(AppConstants.System.STORE_ID, query, isNeedSort, callback, pageNo);
    }

    /**
     * 获取空闲歌曲列表
     */
    public void requestFreeSongList(StringCallback callback, int pageNo) {
        KLog.i("开始请求空闲歌曲信息");
        SStarSystemUtils.httpGetFreeSongList(AppConstants.System.STORE_ID, callback, pageNo);
    }

    /**
     * 提交歌曲选择信息
     * @param songInfo
     */
    public void submitSelectSongInfo(SongInfo songInfo, int postPriority) {
        // A null song sends nothing and logs nothing.
        if (songInfo == null) {
            return;
        }
        KLog.i("开始提交歌曲选择信息: songId = " + songInfo.getSongId()
                + " songName = " + songInfo.getSongName() + " selectId = " + songInfo.getSelectId());
        // PARTY_ID is sent as currently held, so before open-room succeeds or after close-room it
        // is the empty string.
        SStarSystemUtils.httpPostSelectSongInfo(AppConstants.System.STORE_ID, PARTY_ID, songInfo, postPriority);
    }

    /**
     * 提交播放信息
     */
    public void submitPlaySongInfo(PlaySongInfo playSongInfo, int postPriority) {
        // A null play record sends nothing.
        if (playSongInfo == null) {
            return;
        }
        KLog.i("开始提交歌曲播放信息: songId = " + playSongInfo.getSongId()
                + " started_at = " + playSongInfo.getStartedAt() + " play_duration = "
                + playSongInfo.getPlayDuration());
        // Both ROOM_ID and PARTY_ID are read at call time and sent as they are.
        SStarSystemUtils.httpPostPlaySongInfo(AppConstants.System.STORE_ID, ROOM_ID, PARTY_ID, playSongInfo, postPriority);
    }

    /**
     * 获取歌曲播放地址
     */
    public void requestSongWebUrl(String songId, int majorType, int songType, String bco, StringCallback callback, int priority) {
        // With no room id the method returns without invoking the callback, so a caller waiting on
        // it gets no reply.
        if (TextUtils.isEmpty(ROOM_ID)) {
            return;
        }
        int type;
        // Only majorType 1 maps to type 1. Every other value, including 0 and negative values,
        // maps to type 0.
        if (majorType == 1) {
            type = 1;
            //高清视频
        } else {
            type = 0;
            //采用标清方式
        }

        // The log shows the mapped type, not the majorType passed in; for example majorType 2 logs
        // major_type = 0.
        KLog.i("开始请求歌曲播放地址>>> song_id = " + songId + " major_type = " + type);
        SStarSystemUtils.httpGetSongWebUrl(AppConstants.System.STORE_ID, ROOM_ID, songId,
                type, songType, bco, callback, priority);
    }


    /**
     * 获取意见调查URL
     */
    public void requestOpinionUrl() {
        // Called from the room-id success path after ROOM_ID is set; any earlier call returns
        // here.
        if (TextUtils.isEmpty(ROOM_ID)) {
            return;
        }
        KLog.i("开始获取意见调查URL");

        SStarSystemUtils.httpGetOpinionUrl(AppConstants.System.STORE_ID, ROOM_ID, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                KLog.e("获取意见调查URL失败. error = " + e.getMessage());
            }

            @Override
            public void onResponse(String response, long id) {
                KLog.i("获取意见调查URL: onResponse = " + response);
                JsonData responseData = new JsonData(response);

                if (responseData.getValueInt("code") == 0) {
                    // The URL is kept in OPINION_URL and also registered with QrcodeManager under
                    // OPINION before event 264 is posted.
                    OPINION_URL = responseData.getSection("result").getValueString("opinion_url");
                    QrcodeManager.getInstance().setUrlByType("OPINION", OPINION_URL);
                    EventBusManager.post(new EventBusMsg(264, null));
                } else {
                    KLog.e("获取意见调查URL失败: onResponse = " + response);
                }
            }
        }, 3);
    }


    /**
     * 请求网络时间
     */
    public void requestNowtime() {
        KLog.i("开始请求网络时间");
        SStarSystemUtils.httpGetNowTime(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                KLog.e("请求网络时间失败. onError: " + e.getMessage());
                MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_syn_server_time_fail) + e.getMessage());
            }

            @Override
            public void onResponse(String response, long id) {
                KLog.i("请求网络时间: onResponse: " + response);
                JsonData responseData = new JsonData(response);
                if (responseData.getValueInt("code") == 0) {
                    // serverTime is handled as seconds; for example server 1000 and local 995400
                    // ms give 1000 minus 995 = 5, with integer division dropping the 400 ms, and a
                    // positive interval means the server clock is ahead.
                    serverTime = responseData.getValueLong("result");
                    SStarSystemUtils.interval = serverTime - System.currentTimeMillis() / 1000;
                    KLog.i("请求网络时间成功: 本地时间与服务器时间差值: " + SStarSystemUtils.interval);
                    EventBusManager.post(new EventBusMsg(257, null));
                } else {
                    KLog.e("请求网络时间错误: onResponse: " + response);
                    MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_syn_server_time_error)
                            + responseData.getValueString("message"));
                }
                // Runs after both the success and error branches, so a non-zero time code still
                // leads to the room request; a network error does not, because onError has no such
                // call.
                if (TextUtils.isEmpty(ROOM_ID)) {
                    // 请求 room ID
                    requestRoomId();
                }
            }
        }, -1);
    }


    /**
     * 发送恢复聚会
     *
     * @param unionIds
     * @param callback
     */
    public void requestRecoverParty(String unionIds, StringCallback callback) {
        // Both ids are needed; otherwise nothing is sent and the callback is never called.
        if (TextUtils.isEmpty(ROOM_ID) || TextUtils.isEmpty(PARTY_ID)) {
            return;
        }
        KLog.i("开始请求恢复聚会 room_id = " + ROOM_ID + ", party_id = " + PARTY_ID);
        SStarSystemUtils.httpRecoverParty(AppConstants.System.STORE_ID, ROOM_ID, PARTY_ID, unionIds, callback, 2);
    }

    public void checkVipCode(String code, StringCallback callback) {
        KLog.i("开始验证 vip 兑换码有效性。code = " + code);
        // ROOM_ID is not checked here and is sent as held; the same holds for exchangeVipCode.
        SStarSystemUtils.httpCheckVipCode(AppConstants.System.STORE_ID, ROOM_ID, code, callback);
    }

    public void exchangeVipCode(String code, StringCallback callback) {
        KLog.i("开始兑换 vip 。code = " + code);
        SStarSystemUtils.httpExchangeVipCode(AppConstants.System.STORE_ID, ROOM_ID, code, callback);
    }

    public void requestVipActivity () {
        KLog.i("开始请求VIP活动信息");
        // Both a store id and a room id are needed before any request is sent.
        if (TextUtils.isEmpty(AppConstants.System.STORE_ID)
                || TextUtils.isEmpty(ServerManager.ROOM_ID) ) {
            KLog.w("请求VIP活动信息 门店信息为空");
            return;
        }
        SStarSystemUtils.getVipActivity(AppConstants.System.STORE_ID, ServerManager.ROOM_ID, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, long id) {
                KLog.e("获取VIP活动失败:error=" + e.getMessage());
            }

            @Override
            public void onResponse(String response, long id) {
                KLog.i("获取VIP活动成功: response = " + response);
                JsonData responseData = new JsonData(response);
                if (responseData.getValueString("code").equals("0")) {
                    JsonData.Section dataSection = responseData.getSection("result");
                    // A missing vip_activity or vip_url means no activity is set up, so nothing is
                    // posted.
                    if (!dataSection.hasKey("vip_activity") || !dataSection.hasKey("vip_url")) {
                        KLog.e("未配置VIP活动.");
                        return;
                    }

                    String vipUrl = dataSection.getValueString("vip_url");
                    String activityName = dataSection.getSection("vip_activity").getValueString("activity_name");
                    int vipDays = dataSection.getSection("vip_activity").getValueInt("vip_days");
                    // Posted only when both keys exist, carrying the URL, name and day count
                    // together.
                    EventBusManager.post(new EventVipActivity(vipUrl, activityName, vipDays));
                } else {
                    KLog.e("请求 VIP 活动: 错误. msg = " + response);
                }
            }
        });

    }
}
