/*
 * Keeps, per user id, a cached list of collected songs, and saves and restores up to four users
 * through a text file. WechatLoginManager supplies the current user and fetches collection lists:
 * querySongListByUserid stores each fetched list in mapSongList under the id it came back with,
 * and getSongList and getSongCount read that map for the current user only. collectSong asks for
 * an account in a dialog and passes the choice to WechatLoginManager. saveUserInfo and
 * recoverUserInfo run on ThreadTask's other-thread executor, joining users with the separator
 * 0xUUU and parsing each part back as JSON.
 */
package com.torvania.vod.manager;

import android.text.TextUtils;

import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.data.entity.WechatUser;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.utils.FileUtil;
import com.torvania.vod.utils.ThreadTask;
import com.torvania.vod.view.dialog.ChooseUserDialog;
import com.torvania.vod.view.dialog.ChooseUserDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollectSongManager {
    public interface ICallbackListener {
        void onFinish();
    }

    //每个微信用户, 收藏的歌单列表.
    //Map<用户id, 收藏的歌曲列表>
    private Map<String, List<SongInfo>> mapSongList = new HashMap<>();

    //微信用户持久化, 数量在4个以内, 利用本地文件存储.
    private String WECHAT_USER = "wechat_user.txt";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static CollectSongManager mInstance;

    public static CollectSongManager getInstance() {
        if (mInstance == null) {
            synchronized (CollectSongManager.class) {
                if (mInstance == null) {
                    mInstance = new CollectSongManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Gets song list. 返回的是一个副本, 不破坏原型.
     *
     * @param startIndex the page index
     * @param pageSize   the page size
     * @return the song list
     */
    public List<SongInfo> getSongList(int startIndex, int pageSize) {
        List<SongInfo> listSong = new ArrayList<>();

        // With no current user or no cached list for that user, an empty list is returned.
        if (WechatLoginManager.getInstance().getCurUser() == null) {
            return listSong;
        }

        String userid = WechatLoginManager.getInstance().getCurUser().userid;


        if (!mapSongList.containsKey(userid)) {
            return listSong;
        }

        listSong.addAll(mapSongList.get(userid));


        int count = listSong.size();
        List<SongInfo> list = new ArrayList<>();
        if (count > 0) {
            //拷贝一个副本返回.
            for (int i = 0; i < pageSize; i++) {
                // startIndex is a page number, not an item index: with pageSize 10 and startIndex
                // 2 the items are 20 to 29, fewer if the list ends first, and a negative index
                // ends the loop at once.
                int index = i + startIndex * pageSize;
                if (index >= count || index < 0) {
                    break;
                }

                // Items are added as clone() copies rather than the cached objects.
                list.add(i, listSong.get(index).clone());
            }
        }

        return list;
    }

    /**
     * Gets song count.
     *
     * @return the song count
     */
    public int getSongCount() {

        if (WechatLoginManager.getInstance().getCurUser() == null) {
            return 0;
        }

        String userid = WechatLoginManager.getInstance().getCurUser().userid;

        return mapSongList.containsKey(userid) ? mapSongList.get(userid).size() : 0;
    }

    /**
     * 查询收藏歌单, 是当前用户的结果则回调.
     */
    public void querySongListByUserid(ICallbackListener callback) {
        WechatLoginManager.getInstance().getCollectList(new WechatLoginManager.WechatCallback() {
            @Override
            public void onSuccess(String userid, List<SongInfo> list) {
                // The list is cached under the id the response carries even when that user is no
                // longer current; the callback fires only if the id matches the current user.
                mapSongList.put(userid, list);

                //查询成功后, 是当前用户, 则回调.
                if (WechatLoginManager.getInstance().getCurUser() != null &&
                        TextUtils.equals(userid, WechatLoginManager.getInstance().getCurUser().userid)) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }

            @Override
            public void onFailure(String userid, String msg) {
                //查询失败后, 是当前用户, 则回调.
                if (WechatLoginManager.getInstance().getCurUser() != null &&
                        TextUtils.equals(userid, WechatLoginManager.getInstance().getCurUser().userid)) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * Remove collect song.
     *
     * @param songid the songid
     * @param userid the userid
     */
    public void removeCollectSong(String songid, String userid) {
        if (TextUtils.isEmpty(songid) || TextUtils.isEmpty(userid)) {
            return;
        }

        if (!mapSongList.containsKey(userid)) {
            return;
        }

        // Only the first song with a matching id is removed; the loop breaks right after remove,
        // before the iterator is used again.
        Iterator<SongInfo> iterator = mapSongList.get(userid).iterator();
        while (iterator.hasNext()) {
            SongInfo song = iterator.next();
            if (TextUtils.equals(songid, song.getSongId())) {
                mapSongList.get(userid).remove(song);
                break;
            }
        }
    }

    public void collectSong(String songid) {
        // The song goes to whichever user id the dialog returns; cancel does nothing.
        ChooseUserDialogManager.getInstance().show(new ChooseUserDialog.IChooseUserListener() {
            @Override
            public void onConfirm(String userid) {
                //收藏该歌曲.
                WechatLoginManager.getInstance().addSongToCollectList(songid, userid);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 保存已登录的用户信息到本地, 以做持久化，以便重启之后复用.
     */
    public void saveUserInfo() {

        ThreadTask.getInstance().executorOtherThread(new Runnable() {
            @Override
            public void run() {
                int count = 0;

                List<WechatUser> listUser = new ArrayList<>();
                // Users are copied into a local list first, so the content is built from that
                // copy.
                listUser.addAll(WechatLoginManager.getInstance().getUsers());
                String content = "";
                for (int i = 0; i < listUser.size(); i++) {
                    WechatUser wechatUser = listUser.get(i);
                    if (!TextUtils.isEmpty(content)) {
                        //用户之间的分隔符.
                        content += "0xUUU";
                    }

                    content += wechatUser.toString();

                    count ++;
                    //最多4个.
                    if (count >= 4) {
                        break;
                    }
                }

                //写入本地文件
                FileUtil.writeTxtToFile(content, PathConstants.PATH_SDCARD_CONFIG, WECHAT_USER);
            }
        });
    }

    /**
     * 从本地文件中读取微信用户信息.
     */
    public void recoverUserInfo() {
        ThreadTask.getInstance().executorOtherThread(new Runnable() {
            @Override
            public void run() {

                //读取本地文件.
                String content = FileUtil.readTxtFileToString(PathConstants.PATH_SDCARD_CONFIG + WECHAT_USER);
                if (!TextUtils.isEmpty(content)) {
                    String[] tmp1 = content.split("0xUUU");
                    if (tmp1.length > 0) {
                        // Parts are read from last to first, so users reach addUser in the reverse
                        // of their saved order.
                        for (int i = tmp1.length - 1; i >= 0; i--) {
                            JsonData jsonData = new JsonData(tmp1[i]);
                            //没有name字段, 则不解析.
                            if (TextUtils.isEmpty(jsonData.getValueString("name"))) {
                                continue;
                            }

                            WechatUser user = new WechatUser();
                            user.userid = jsonData.getValueString("unionid");
                            user.name = jsonData.getValueString("name");
                            user.image = jsonData.getValueString("image");
                            user.sex = jsonData.getValueString("sex");

                            WechatLoginManager.getInstance().addUser(user);
                        }
                    }
                }
            }
        });
    }
}
