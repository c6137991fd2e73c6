/*
 * Holds one song row together with the state of a selection, a recording and its upload; every
 * instance field except three is a string that starts empty. build turns the current row of a
 * Cursor into a new SongInfo by matching each column name to a setter, so only catalogue fields
 * are ever filled from the database. majorType, the path, user, selection, recording and upload
 * fields are left for callers to set. clone copies all fields, and isScore derives a flag from bit
 * 0 of tag. Numeric-looking values stay strings, so any arithmetic happens in the reader, as
 * isScore shows.
 */
package com.torvania.vod.db.song;

import android.database.Cursor;

import com.torvania.vod.dbhelper.base.BaseTable;
import com.torvania.vod.utils.ConversionsUtil;

public class SongInfo extends BaseTable {
    //本地点播的VOD
    public final static int SONG_MAJOR_SELECT_SONG =0;

    //本地点播的FREE
    public final static int SONG_MAJOR_FREE_SONG =1;

    //回放
    public final static int SONG_MAJOR_PLAYBACK =2;

    /**
     * build fills this from the "id" column.
     */
    private String songId = "";
    private String songName = "";
    private String jianpin = "";
    private String singerName = "";
    /**
     * The four singer ids come from the columns singer_id1 to singer_id4. build reads the matching
     * *_jianpin columns but drops them.
     */
    private String singerId1 = "";
    private String singerId2 = "";
    private String singerId3 = "";
    private String singerId4 = "";
    private String movieName = "";
    private String movieInfo = "";
    /**
     * karaoke, vocal and guide come from columns of the same names and are kept as text.
     */
    private String karaoke = "";
    private String vocal = "";
    private String guide = "";
    /**
     * Volumes are kept as the raw column text, not as parsed numbers.
     */
    private String karaokeVolume = "";
    private String vocalVolume = "";
    /**
     * language, name_count and hot come from their same-named columns; nameCount and hot hold
     * counts as text.
     */
    private String language = "";
    private String nameCount = "";
    private String hot = "";
    /**
     * isScore treats this value as a bit mask and reads only its lowest bit.
     */
    private String tag = "";//标签
    /**
     * type, theme, star_show, version, light, local, date, file_version and ballad each map
     * one-to-one to a column of that name in build.
     */
    private String type = "";//类型（0：普通歌曲，1：摇滚快板）
    private String theme = "";//主题（0：名曲，1：儿歌）
    private String starShow = "";//明星秀场（0：普通，1：明星）
    private String version = "";//版本
    private String light = "";//轻音乐
    private String local = "";//地域
    private String date = "";//更新日期
    private String fileVersion = "";//版本
    private String ballad = "";//抒情慢歌

    /**
     * This is not a database column: build never sets it, so a row loaded from a query stays
     * SONG_MAJOR_SELECT_SONG until a caller changes it.
     */
    private int majorType = SONG_MAJOR_SELECT_SONG;
    /**
     * build reads none of the fields from here down to loadProgress from any column; they keep
     * their defaults until set.
     */
    private String songPath = "";
    private String userid = "";//用户ID
    /**
     * selectId, userid, startAt and client describe one selection. clone copies them, but build
     * never fills them.
     */
    private String selectId = "";//点歌ID
    private long startAt = 0L;//点歌时间
    /**
     * Starts at 2 for every new object, including those made by build.
     */
    private int client = 2;//系统区分
    /**
     * recordPath and recordId start empty, so a recording has no server id until a caller sets
     * recordId.
     */
    private String recordPath = "";//录音文件地址
    private String recordId = "";//服务器录音id

    //loading下载状态：2 下载中 1 下载完成 0 下载出错
    private String loadStatus = "2";
    private String loadProgress = "";//loading下载进度

    /**
     * Every field is copied, the upload's loadStatus and loadProgress too, so a listed copy of a
     * recording shows its upload as it stands. Add any new field here as well.
     */
    @Override
    public SongInfo clone(){
        SongInfo info = new SongInfo();
        info.songId = songId;
        info.songName = songName;
        info.jianpin = jianpin;
        info.singerName = singerName;
        info.singerId1 = singerId1;
        info.singerId2 = singerId2;
        info.singerId3 = singerId3;
        info.singerId4 = singerId4;
        info.movieName = movieName;
        info.movieInfo = movieInfo;
        info.karaoke = karaoke;
        info.vocal = vocal;
        info.guide = guide;
        info.karaokeVolume = karaokeVolume;
        info.vocalVolume = vocalVolume;
        info.language = language;
        info.nameCount = nameCount;
        info.type = type;
        info.theme = theme;
        info.starShow = starShow;
        info.hot = hot;
        info.tag = tag;
        info.version = version;
        info.local = local;
        info.light = light;
        info.fileVersion = fileVersion;
        info.date = date;
        info.ballad = ballad;
        info.majorType = majorType;
        info.songPath = songPath;
        info.userid = userid;
        info.selectId = selectId;
        info.startAt = startAt;
        info.client = client;
        info.recordId = recordId;
        info.recordPath = recordPath;
        info.loadStatus = loadStatus;
        info.loadProgress = loadProgress;
        return info;
    }

    /**
     * build and clone both use this constructor. It sets nothing, so every field keeps its
     * declared default.
     */
    public SongInfo() {
    }

    /**
     * 获取歌曲ID
     * @return
     */
    public String getSongId() {
        return songId;
    }

    /**
     * 设置歌曲ID
     * @param songId
     */
    public void setSongId(String songId) {
        this.songId = songId;
    }

    /**
     * 获取歌曲名字
     * @return
     */
    public String getSongName() {
        return songName;
    }

    /**
     * 设置歌曲名字
     * @param songName
     */
    public void setSongName(String songName) {
        this.songName = songName;
    }


    /**
     * Filled from the "jianpin" column; build drops the separate jianpin1 column.
     */
    public String getJianpin() {
        return jianpin;
    }

    public void setJianpin(String jianpin) {
        this.jianpin = jianpin;
    }

    /**
     * 获取歌手
     * @return
     */
    public String getSingerName() {
        return singerName;
    }

    /**
     * 设置歌手
     * @param singerName
     */
    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    /**
     * 获取歌手id1
     * @return
     */
    public String getSingerId1() {
        return singerId1;
    }

    /**
     * 设置歌手id1
     * @param singerId1
     */
    public void setSingerId1(String singerId1) {
        this.singerId1 = singerId1;
    }

    /**
     * 获取歌手id2
     * @return
     */
    public String getSingerId2() {
        return singerId2;
    }

    /**
     * 设置歌手id2
     * @param singerId2
     */
    public void setSingerId2(String singerId2) {
        this.singerId2 = singerId2;
    }

    /**
     * 获取歌手id3
     * @return
     */
    public String getSingerId3() {
        return singerId3;
    }

    /**
     * 设置歌手id3
     * @param singerId3
     */
    public void setSingerId3(String singerId3) {
        this.singerId3 = singerId3;
    }

    /**
     * 获取歌手id4
     * @return
     */
    public String getSingerId4() {
        return singerId4;
    }

    /**
     * 设置歌手id4
     * @param singerId4
     */
    public void setSingerId4(String singerId4) {
        this.singerId4 = singerId4;
    }

    /**
     * 获取影片名字
     * @return
     */
    public String getMovieName() {
        return movieName;
    }

    /**
     * 设置影片名字
     * @param movieName
     */
    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    /**
     * 获取影片信息
     * @return
     */
    public String getMovieInfo() {
        return movieInfo;
    }

    /**
     * 设置影片信息
     * @param movieInfo
     */
    public void setMovieInfo(String movieInfo) {
        this.movieInfo = movieInfo;
    }

    /**
     * 获取伴唱序号
     * @return
     */
    public String getKaraoke() {
        return karaoke;
    }

    /**
     * 设置伴唱序号
     * @param karaoke
     */
    public void setKaraoke(String karaoke) {
        this.karaoke = karaoke;
    }

    /**
     * 获取主唱序号
     * @return
     */
    public String getVocal() {
        return vocal;
    }

    /**
     * 设置主唱序号
     * @param vocal
     */
    public void setVocal(String vocal) {
        this.vocal = vocal;
    }

    /**
     * 获取导唱序号
     * @return
     */
    public String getGuide() {
        return guide;
    }

    /**
     * 设置导唱序号
     * @param guide
     */
    public void setGuide(String guide) {
        this.guide = guide;
    }

    /**
     * 获取伴唱音量
     * @return
     */
    public String getKaraokeVolume() {
        return karaokeVolume;
    }

    /**
     * 设置伴唱音量
     * @param karaokeVolume
     */
    public void setKaraokeVolume(String karaokeVolume) {
        this.karaokeVolume = karaokeVolume;
    }

    /**
     * 获取主唱音量
     * @return
     */
    public String getVocalVolume() {
        return vocalVolume;
    }

    /**
     * 设置主唱音量
     * @param vocalVolume
     */
    public void setVocalVolume(String vocalVolume) {
        this.vocalVolume = vocalVolume;
    }

    /**
     * 获取语种
     * @return
     */
    public String getLanguage() {
        return language;
    }

    /**
     * 设置语种
     * @param language
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 获取服务器点击次数
     * @return
     */
    public String getNameCount() {
        return nameCount;
    }

    /**
     * 设置服务器点击次数
     * @param nameCount
     */
    public void setNameCount(String nameCount) {
        this.nameCount = nameCount;
    }

    /**
     * 获取6个月统计数
     * @return
     */
    public String getHot() {
        return hot;
    }

    /**
     * 设置6个月统计数
     * @param hot
     */
    public void setHot(String hot) {
        this.hot = hot;
    }

    /**
     * 获取标签(1:是否评分)
     * @return
     */
    public String getTag() {
        return tag;
    }

    /**
     * 设置标签
     * @param tag
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Converts tag with ConversionsUtil.stringToInteger and tests only bit 0, so other bits set in
     * tag don't change the result.
     */
    public boolean isScore() {
        int itag = ConversionsUtil.stringToInteger(tag);
        // For example, tag "3" gives 3 & 0x01 = 1 and returns true, while tag "2" gives 2 & 0x01 =
        // 0 and returns false.
        if ((itag & 0x01) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 类型（0：普通歌曲，1：摇滚快板）
     * @return
     */
    public String getType() {
        return type;
    }

    /**
     * 类型（0：普通歌曲，1：摇滚快板）
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 主题（0：名曲，1：儿歌）
     * @return
     */
    public String getTheme() {
        return theme;
    }

    /**
     * 主题（0：名曲，1：儿歌）
     * @param theme
     */
    public void setTheme(String theme) {
        this.theme = theme;
    }

    /**
     * 明星秀场（0：普通，1：明星）
     * @return
     */
    public String getStarShow() {
        return starShow;
    }

    /**
     * 明星秀场（0：普通，1：明星）
     * @param starShow
     */
    public void setStarShow(String starShow) {
        this.starShow = starShow;
    }

    /**
     * 版本
     * @return
     */
    public String getVersion() {
        return version;
    }

    /**
     * 版本
     * @param version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 轻音乐
     * @return
     */
    public String getLight() {
        return light;
    }

    /**
     * 轻音乐
     * @param light
     */
    public void setLight(String light) {
        this.light = light;
    }

    /**
     * 地域
     * @return
     */
    public String getLocal() {
        return local;
    }

    /**
     * 地域
     * @param local
     */
    public void setLocal(String local) {
        this.local = local;
    }

    /**
     * 更新日期
     * @return
     */
    public String getDate() {
        return date;
    }

    /**
     * 更新日期
     * @param date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 版本
     * @return
     */
    public String getFileVersion() {
        return fileVersion;
    }

    /**
     * 版本
     * @param fileVersion
     */
    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion;
    }

    /**
     * 抒情慢歌
     * @return
     */
    public String getBallad() {
        return ballad;
    }

    /**
     * 抒情慢歌
     * @param ballad
     */
    public void setBallad(String ballad) {
        this.ballad = ballad;
    }

    /**
     * Returns whatever int was last set; setMajorType accepts any value, not only the three
     * SONG_MAJOR_* constants.
     */
    public int getMajorType() {
        return majorType;
    }

    public void setMajorType(int majorType) {
        this.majorType = majorType;
    }

    /**
     * build never fills songPath, even when the row carries a "path" column, which it drops.
     */
    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    /**
     * 点歌用户
     * @return
     */
    public String getUserid() {
        return userid;
    }

    /**
     * 点歌用户
     * @param userid
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * 点歌id
     * @return
     */
    public String getSelectId() {
        return selectId;
    }

    /**
     * 点歌id
     * @param selectId
     */
    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }

    /**
     * 点歌时间
     * @return
     */
    public long getStartAt() {
        return startAt;
    }

    /**
     * 点歌时间
     * @param startAt
     */
    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    /**
     * 点歌系统
     * @return
     */
    public int getClient() {
        return client;
    }

    /**
     * 点歌系统
     * @param client
     */
    public void setClient(int client) {
        this.client = client;
    }

    /**
     * 录音文件路径
     * @return
     */
    public String getRecordPath() {
        return recordPath;
    }

    /**
     * Stores the path as given; clone copies it along with recordId.
     */
    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    /**
     * 录音上传到服务器的文件id
     * @return
     */
    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * Status codes are strings ("2", "1", "0" as the field's comment lists) and are stored without
     * any check.
     */
    public void setLoadStatus(String loadStatus) {
        this.loadStatus = loadStatus;
    }

    public String getLoadStatus() {
        return loadStatus;
    }

    public void setLoadProgress(String loadProgress) {
        this.loadProgress = loadProgress;
    }

    public String getLoadProgress() {
        return loadProgress;
    }

    /**
     * 建立一个SongInfo对象
     *
     * @param cursor
     *            当前光标，在此步不需要移动光标
     * @return
     */
    @Override
    public BaseTable build(Cursor cursor) {
        // 获取该条记录的字段数
        int columnCount = cursor.getColumnCount();
        // Reused on each pass of the loop and always set from the current column before it is
        // read.
        String retValue = null;
        // A cursor with no columns yields null rather than an empty SongInfo, so callers must
        // handle a null result.
        if (columnCount == 0) {
            return null;
        }
        SongInfo songs = new SongInfo();

        // Columns are visited by index in the order the query returned them. If two columns share
        // a name, the later one's value wins.
        for (int i = 0; i < columnCount; i++) {
            // 将所有的字段都转换成String推入链表对用用户层屏蔽Cursor
            retValue = cursor.getString(i);
            // 判断是否为空
            if (retValue == null) {
                // Replacing SQL NULL with "" first keeps every string field non-null and lets the
                // "null" text check below call equals without a NullPointerException.
                retValue = "";
            }
            // 若数据为字符 "null" 时变为空（此结果会影响TV展示效果）
            if (retValue.equals("null")) {
                retValue = "";
            }
            // Matching is exact and case-sensitive, so a column whose name matches no case, such
            // as an aliased one, is skipped. Example: a row with id = NULL and name = "null" gives
            // songId "" and songName "".
            switch (cursor.getColumnName(i)) {
                case "id":
                    songs.setSongId(retValue);
                    break;
                case "name":
                    songs.setSongName(retValue);
                    break;
                case "jianpin":
                    songs.setJianpin(retValue);
                    break;
                case "singer_name":
                    songs.setSingerName(retValue);
                    break;
                case "singer_id1":
                    songs.setSingerId1(retValue);
                    break;
                case "singer_id2":
                    songs.setSingerId2(retValue);
                    break;
                case "singer_id3":
                    songs.setSingerId3(retValue);
                    break;
                case "singer_id4":
                    songs.setSingerId4(retValue);
                    break;
                case "movie_name":
                    songs.setMovieName(retValue);
                    break;
                case "movie_info":
                    songs.setMovieInfo(retValue);
                    break;
                case "karaoke":
                    songs.setKaraoke(retValue);
                    break;
                case "vocal":
                    songs.setVocal(retValue);
                    break;
                case "guide":
                    songs.setGuide(retValue);
                    break;
                case "karaoke_volume":
                    songs.setKaraokeVolume(retValue);
                    break;
                case "vocal_volume":
                    songs.setVocalVolume(retValue);
                    break;
                case "language":
                    songs.setLanguage(retValue);
                    break;
                case "name_count":
                    songs.setNameCount(retValue);
                    break;
                case "hot":
                    songs.setHot(retValue);
                    break;
                case "tag":
                    songs.setTag(retValue);
                    break;
                case "type":
                    songs.setType(retValue);
                    break;
                case "theme":
                    songs.setTheme(retValue);
                    break;
                case "star_show":
                    songs.setStarShow(retValue);
                    break;
                case "version":
                    songs.setVersion(retValue);
                    break;
                case "light":
                    songs.setLight(retValue);
                    break;
                case "local":
                    songs.setLocal(retValue);
                    break;
                case "date":
                    songs.setDate(retValue);
                    break;
                case "file_version":
                    songs.setFileVersion(retValue);
                    break;
                case "ballad":
                    songs.setBallad(retValue);
                    break;
                // These columns are recognised but not stored. Each case does nothing, exactly as
                // an unlisted name would.
                case "pinyin":
                    break;
                case "lyric":
                    break;
                case "name1":
                    break;
                case "jianpin1":
                    break;
                case "pinyin1":
                    break;
                case "lyric1":
                    break;
                case "audio":
                    break;
                case "singer_id2_jianpin":
                    break;
                case "singer_id3_jianpin":
                    break;
                case "singer_id4_jianpin":
                    break;
                case "movie_jianpin":
                    break;
                case "movie_pinyin":
                    break;
                case "class":
                    break;
                case "path":
                    break;
                case "issue_year":
                    break;
                case "sing_count":
                    break;
                case "format":
                    break;
                case "singer_id1_jianpin":
                    break;
            }
        }

        // The result is typed as BaseTable to fit the override. Fields with no matching column
        // keep their defaults; for example, loadStatus stays "2".
        return songs;
    }
}
