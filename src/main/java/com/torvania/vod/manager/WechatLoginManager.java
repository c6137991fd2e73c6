/*
 * Keeps the list of signed-in WeChat users, at most MAX_USER of them with the newest at index 0,
 * plus the current user that collection requests act on. Each list change posts the same
 * EventMsgWechat code under the instance lock, and removeUserById also logs the removed user out
 * through ServerManager. Collection requests are forwarded to ServerManager. analyzeSongList
 * parses a server reply off the main thread and delivers the result to a WechatCallback on the
 * main handler.
 */
package com.torvania.vod.manager;

import android.annotation.SuppressLint;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.data.entity.WechatUser;
import com.torvania.vod.data.eventbusmsg.EventMsgWechat;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.utils.JsonDataParser;
import com.torvania.vod.utils.ThreadTask;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.dialog.MyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 微信用户登录管理
 */
public class WechatLoginManager {

    /**
     * addUser silently drops a new user once this many are listed, and posts no event for the
     * rejection.
     */
    public static final int MAX_USER = 4;
    private static volatile WechatLoginManager mInstance;

    /**
     * A copy-on-write list, so the for-each loops and the copy in getUsers iterate a snapshot even
     * if the list changes meanwhile.
     */
    private CopyOnWriteArrayList<WechatUser> users = new CopyOnWriteArrayList<>();
    private WechatUser curUser = null;
    private String curRecordUserId = "";

    public static WechatLoginManager getInstance() {
        if (mInstance == null) {
            synchronized (WechatLoginManager.class) {
                if (mInstance == null) {
                    mInstance = new WechatLoginManager();
                }
            }
        }
        return mInstance;
    }

    public String getCurRecordUserId() {
        return curRecordUserId;
    }

    public void setCurRecordUserId(String curRecordUserId) {
        this.curRecordUserId = curRecordUserId;
    }

    public void addUser(WechatUser user) {
        synchronized (this) {
            // A user whose userid is already listed is ignored, even if its other fields differ.
            for (WechatUser tempUser : users) {
                if (TextUtils.equals(tempUser.userid, user.userid)) {
                    return;
                }
            }

            if (users.size() >= MAX_USER) {
                return;
            }
            // Users are inserted at the front: after adding A and then B the list is [B, A], and
            // curUser stays A because it is set only when no current user exists.
            users.add(0, user);
            if (curUser == null) {
                curUser = user;
            }
            KLog.i("微信用户登录：name=" + user.name + ",userid=" + user.userid);
            // 266: 微信用户列表变化
            EventBusManager.post(new EventMsgWechat(266));
        }
    }

    public void removeUser() {
        // Reads curUser into a local before the null check; removeUserById then takes the lock.
        WechatUser user = curUser;
        if (user != null) {
            removeUserById(user.userid);
        }
    }

    public void removeUserById(String userId) {
        synchronized (this) {
            KLog.i("删除用户: " + userId);
            int removeIndex = -1;
            WechatUser removeUser = null;
            boolean removeIsCurUser = false;
            for (int i = 0; i < users.size(); i++) {
                if (TextUtils.equals(users.get(i).userid, userId)) {
                    removeIndex = i;
                    removeUser = users.get(removeIndex);
                    // The match is by userid, so it holds even when curUser is a different object
                    // with the same id.
                    if (curUser != null && removeUser.userid.equals(curUser.userid)) {
                        removeIsCurUser = true;
                    }
                    break;
                }
            }

            // With no match, nothing is removed or logged out, but the change event below is still
            // posted.
            if (removeIndex != -1 && removeUser != null) {
                ServerManager.getInstance().userLogout(removeUser);
                users.remove(removeIndex);
                if (removeIsCurUser) {
                    if (users.size() == 0) {
                        curUser = null;
                    } else {
                        // A removed current user is replaced by the front entry, the most recently
                        // added remaining user; for example, removing current A from [C, B, A]
                        // makes C current.
                        curUser = users.get(0);
                    }
                }
            }
            EventBusManager.post(new EventMsgWechat(266));
        }
    }

    // 退出所有账号
    public synchronized void clearUser() {
        // Clears the current user and the whole list, then posts the same change event; no logout
        // request is sent from here.
        curUser = null;
        users.clear();
        EventBusManager.post(new EventMsgWechat(266));
    }

    public void setCurUserById(String userId) {
        synchronized (this) {
            // An empty or unknown id clears the current user instead of keeping the old one.
            if (!TextUtils.isEmpty(userId)) {
                for (WechatUser user : users) {
                    if (TextUtils.equals(user.userid, userId)) {
                        curUser = user;
                        return;
                    }
                }
                curUser = null;
            } else {
                curUser = null;
            }
        }
    }

    public synchronized void resetCurUser() {
        this.curUser = null;
    }

    public synchronized WechatUser getCurUser() {
        if (curUser == null) {
            return null;
        }
        // Hands out curUser.clone() instead of the stored object, or null when no user is current.
        return curUser.clone();
    }

    /**
     * Builds a new list on each call, so adding to or removing from it leaves users unchanged.
     */
    public synchronized List<WechatUser> getUsers() {
        List<WechatUser> userList = new ArrayList<>();
        userList.addAll(users);
        return userList;
    }

    public synchronized int getUsersSize() {
        return users.size();
    }

    /**
     * 获取所有微信用户id，以逗号分隔
     */
    public String getUserIds() {
        synchronized (this) {
            // Each id is followed by a comma, so users a and b give "a,b,", and an empty list
            // gives an empty string.
            StringBuilder sb = new StringBuilder();
            for (WechatUser user : users) {
                sb.append(user.userid);
                sb.append(",");
            }
            return sb.toString();
        }
    }

    @UiThread
    public interface WechatCallback {
        void onSuccess(String userid, List<SongInfo> list);

        void onFailure(String userid, String errorMessage);
    }

    public void getCollectList(final WechatCallback callback) {
        // With no current user, the failure is posted to the main handler, which keeps callbacks
        // on the UI thread as WechatCallback is marked.
        WechatUser user = curUser;
        if (user == null) {
            MyApplication.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure("userid is null", "user is null");
                    }
                }
            });
            return;
        }

        final String userid = user.userid;
        ServerManager.getInstance().getCollectList(userid, callback);
    }

    public void analyzeSongList(final WechatCallback callback, final JsonData json, final String userid) {
        ThreadTask.getInstance().executorOtherThread(new Runnable() {
            @Override
            public void run() {
                // Parsing and the code check run on a ThreadTask thread; any code other than "0"
                // reports a fixed failure message, and both outcomes are posted back to the main
                // handler.
                final String code = json.getValueString("code");
                if (!code.equals("0")) {
                    MyApplication.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(userid, "下载收藏歌单失败，请稍后重试！");
                            }
                        }
                    });
                    return;
                }

                final List<SongInfo> songList = new ArrayList<>();
                // getSongInfoList fills songList in place, and the filled list is what onSuccess
                // receives.
                JsonDataParser.getSongInfoList(json, songList);
                MyApplication.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(userid, songList);
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("ShowToast")
    public synchronized void addSongToCollectList(String songId, String wechatUserId) {
        // Uses the user id passed in rather than curUser; an empty song id or user id shows a
        // toast and sends nothing.
        if (TextUtils.isEmpty(songId) || TextUtils.isEmpty(wechatUserId)) {
            MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_add_collect_fail_retry));
            return;
        }
        ServerManager.getInstance().collectSong(wechatUserId, songId);
    }

    public synchronized void removeSongFromCollectList(String songId) {
        // Acts on the current user only, and returns without a toast when no user is current.
        if (curUser == null) {
            return;
        }
        String wechatuserId = curUser.userid;
        if (TextUtils.isEmpty(wechatuserId) || TextUtils.isEmpty(songId)) {
            MyToast.getInstance().show(ResManager.getInstance().getString(R.string.toast_delete_collect_fail_retry));
            return;
        }

        ServerManager.getInstance().collectDeleteSong(wechatuserId, songId);
    }
}
