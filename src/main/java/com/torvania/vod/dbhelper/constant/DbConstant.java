/*
 * Shared constants for the database helper code: a log tag, two integer codes that pick between
 * getting result fields or a result count, the SQL count expression, table names, an image-error
 * marker and a fixed byte-array bound.
 */
package com.torvania.vod.dbhelper.constant;

public class DbConstant {
    public static final String TAG = "SHINE_DB";

    // =============================================================
    // =====================  成员变量定义   =======================
    // =============================================================

    public static final int QUERY_FIELD= 0;                        //数据库查询-结果字段

    /**
     * Paired with QUERY_FIELD; the two values only need to differ so a caller can choose which
     * result kind it wants.
     */
    public static final int QUERY_COUNT = 1;                       //数据库查询-结果个数

    public static final String SELECT_COUNT = "COUNT(*)";                   //数据库查询-选择个数

    public static String IMAGE_ERROR = "_image_error";            //图片错误

    public static final String TABLE_SONG = "song";               //歌曲表

    public static final String TABLE_SONG_LOCALRANK = "song_localrank";         //本地点歌榜

    public static final String TABLE_LOCALRANK_SONG = "localrank_song";         //点歌界面本地排行歌曲表

    public final static byte[] MAX_CODE = new byte[]{-3, -65, -65, -65, -65, -65};  //最大的utf8编码

}
