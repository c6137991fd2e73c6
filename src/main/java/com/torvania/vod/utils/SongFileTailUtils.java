/*
 * Reads song metadata from fixed-size blocks found at fixed distances from the end of a song file.
 * Each public method opens the file read-only, seeks to length minus a block size, and reads a
 * header marker with readField. It then walks the block by reading fixed-width text fields and
 * skipping gaps, so the sequence of reads and skips is the layout itself. getSongInfo handles 1.0,
 * 2.0 and 3.0 blocks, while getBcoFile, checkSongFileAndVersion and getSongTailInfo act only on
 * 3.0 blocks. Each public method closes its file in a finally block and catches IOException rather
 * than throwing it.
 */
package com.torvania.vod.utils;

import android.text.TextUtils;

import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.utils.log.KLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Title: 歌曲文件尾工具类
 * Description: 获取歌曲文件尾信息
 */

public class SongFileTailUtils {

    /**
     * Marker text expected at the start of each tail block; 2.0 and 3.0 blocks share one position
     * and one field layout in getSongInfo.
     */
    private static final String HEADER_TORVANIA1_0 = "TORVANIA1.0:";
    private static final String HEADER_TORVANIA2_0 = "TORVANIA2.0:";
    private static final String HEADER_TORVANIA3_0 = "TORVANIA3.0:";
    /**
     * Marker of the separate 3.0 information block that holds the guide field; it is compared
     * against a read of HEADER_LEN + 12 = 36 bytes.
     */
    private static final String HEADER_SHINEINFORMATION = "SHINE_INFORMATION:";
    /**
     * Number of bytes read for each block marker, which is wider than the marker strings
     * themselves.
     */
    private static final int HEADER_LEN = 24;
    private static final int FILE_HEADER_LEN = 16;
    /**
     * Distance in bytes from the end of the file to the start of the 1.0 tail block; files no
     * longer than this have no readable tail.
     */
    private static final long SONG_INFO_BYTE_1_0 = 106752L;
    /**
     * 2.0 and 3.0 blocks start at the same distance from the end, so one seek and one header read
     * tell them apart.
     */
    private static final long SONG_INFO_BYTE_2_0 = 1233152L;
    private static final long SONG_INFO_BYTE_3_0 = 1233152L;
    /**
     * Distance from the end of the file to the 3.0 information block, which lies further from the
     * end than the main tail block.
     */
    private static final long INFORMATION_BYTE = 1851648L;
    private static final long SONG_BYTE = 2048;
    private static final long SINGER_BYTE = 2048;

    /**
     * 获取歌曲歌手信息
     */
    public static SongInfo getSongInfo(String path) {
        // The start time is kept only to log how long the parse took.
        long start = System.currentTimeMillis();
        if (!FileUtil.fileIsExists(path)) {
            KLog.e("歌曲文件不存在. path = " + path);
            return null;
        }
        KLog.i("getSongInfo: songpath = " + path);
        SongInfo info = null;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            //获取文件长度
            long length = file.length();
            String header;
            // The 2.0/3.0 check comes first because that block is larger. A file whose header
            // matches neither is tried as 1.0.
            if (length > SONG_INFO_BYTE_2_0) {
                // Seek to the block start; the 24-byte header read leaves the file pointer at the
                // song id field.
                file.seek(length - SONG_INFO_BYTE_2_0);
                header = readField(file, HEADER_LEN);
                // Both newer markers share one layout: each readField call advances the pointer by
                // its width and each skipBytes passes bytes this method does not read, so changing
                // one width shifts every later field.
                if (TextUtils.equals(header, HEADER_TORVANIA3_0) || TextUtils.equals(header, HEADER_TORVANIA2_0)) {
                    info = new SongInfo();
                    info.setSongId(readField(file, 32));
                    info.setKaraoke(readField(file, 8));
                    file.skipBytes(8);
                    info.setVocal(readField(file, 8));
                    String aSongName = readField(file, 128);
                    // Text from the first '(' onward is dropped from the song name, e.g.
                    // 'Song(Live)' has '(' at index 4 and becomes 'Song'; when '(' is at index 0
                    // or absent, the whole field is kept.
                    int tile_index = aSongName.indexOf("(");
                    info.setSongName(tile_index > 0 ? aSongName.substring(0, tile_index) : aSongName);
                    info.setMovieName(readField(file, 128));
                    file.skipBytes(280);
                    // Language and version are stored as text labels and turned into numeric codes
                    // by Language_s2n and SongVersion_s2n.
                    info.setLanguage(Language_s2n(readField(file, 16)));
                    file.skipBytes(32);
                    info.setSingerName(readField(file, 64));
                    file.skipBytes(8);
                    info.setJianpin(readField(file, 64));
                    file.skipBytes(152);
                    info.setVersion(SongVersion_s2n(readField(file, 16)));
                    file.skipBytes(392);
                    // Singer id 1 ends 1392 bytes into the block: the 24-byte header plus 1368
                    // bytes of fields and skipped gaps.
                    info.setSingerId1(readField(file, 32));

                    //BCO特征码相对文件尾的位置
                    file.seek(length - 1126656L);
                    String tag = readField(file, 16);
                    // A tag that parses to a number above zero sets '1'; any other result sets
                    // '0'.
                    info.setTag(ConversionsUtil.stringToInteger(tag, 0) > 0 ? "1": "0");

                    // Only 3.0 files have the information block; the guide field is set only when
                    // its 36-byte header matches SHINE_INFORMATION, and it is read after skipping
                    // 536 bytes.
                    if (TextUtils.equals(header,HEADER_TORVANIA3_0)) {
                        file.seek(length - INFORMATION_BYTE);
                        String headerNew = readField(file, HEADER_LEN + 12);
                        if (TextUtils.equals(headerNew,HEADER_SHINEINFORMATION)) {
                            file.skipBytes(536);
                            info.setGuide(readField(file, 8));
                        }
                    }
                }
            }
            // Reached when the file is too short for a 2.0/3.0 block or its header matched neither
            // newer marker; files of SONG_INFO_BYTE_1_0 bytes or less return null without the
            // header log below.
            if (info == null && length > SONG_INFO_BYTE_1_0) {
                file.seek(length - SONG_INFO_BYTE_1_0);
                header = readField(file, HEADER_LEN);
                if (TextUtils.equals(header, HEADER_TORVANIA1_0)) {
                    info = new SongInfo();
                    info.setSongId(readField(file, 32));
                    // The 1.0 layout uses 2-byte karaoke and vocal fields and different gap
                    // widths, so it cannot share the reading code above; its version field is 12
                    // bytes, and no singer id, tag or guide is read.
                    info.setKaraoke(readField(file, 2));
                    file.skipBytes(2);
                    info.setVocal(readField(file, 2));
                    String aSongName = readField(file, 128);
                    int tile_index = aSongName.indexOf("(");
                    info.setSongName(tile_index > 0 ? aSongName.substring(0, tile_index) : aSongName);
                    info.setMovieName(readField(file, 128));
                    file.skipBytes(272);
                    info.setLanguage(Language_s2n(readField(file, 16)));
                    file.skipBytes(20);
                    info.setSingerName(readField(file, 64));
                    file.skipBytes(8);
                    info.setJianpin(readField(file, 64));
                    file.skipBytes(56);
                    info.setVersion(SongVersion_s2n(readField(file, 12)));
                } else {
                    // The header is logged as raw byte values so that padding or unprintable bytes
                    // show up.
                    KLog.e("读取头信息失败: header = " + Arrays.toString(header.getBytes()));
                }
            }
        } catch (IOException e) {
            // An exception thrown after info was created does not clear it, so a partly filled
            // SongInfo can still be returned.
            e.printStackTrace();
            KLog.e("读取头信息异常: error = " + e.getMessage());
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        KLog.i("getSongInfo: 用时：" + (System.currentTimeMillis() - start) + " ms");
        return info;
    }

    /**
     * 读取文件头信息
     */
    private static String readField(RandomAccessFile randomFile, int fieldLen) {
        // Reads fieldLen bytes at the current pointer and advances it; if the read throws, the
        // exception is only printed and the buffer, zero-filled where nothing was read, is
        // converted anyway, so callers never see the error.
        byte[] fieldBytes = new byte[fieldLen];
        try {
            randomFile.read(fieldBytes, 0, fieldBytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ByteCharUtil.getString(fieldBytes);
    }

    /**
     * 读取文件头信息
     */
    private static String readFieldAll(RandomAccessFile randomFile, int fieldLen) {
        // Same read as readField, but the bytes are converted by ByteCharUtil.getStringAll instead
        // of getString.
        byte[] fieldBytes = new byte[fieldLen];
        try {
            randomFile.read(fieldBytes, 0, fieldBytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ByteCharUtil.getStringAll(fieldBytes);
    }

    /**
     * Copies a length-prefixed payload to path: a fieldLen-byte prefix at offset bco_seek is
     * decoded by ConversionsUtil.byteToIntSongEOF, and that many following bytes are written to a
     * new file; returns true only after write and flush succeed.
     */
    private static boolean readField2File(RandomAccessFile randomFile, int fieldLen, int bco_seek, String path) {

        byte[] fieldBytes = new byte[fieldLen];
        long beginEOF = bco_seek;
        try {
            randomFile.seek(beginEOF);
            randomFile.read(fieldBytes, 0, fieldBytes.length);
            int bco_len = ConversionsUtil.byteToIntSongEOF(fieldBytes);

            // The decoded length must be positive and fit in the bytes after the prefix, e.g. a
            // prefix of 5000 with 4000 bytes left returns false before any output file is created.
            if (bco_len <= 0 || bco_len > randomFile.length() - randomFile.getFilePointer()) {
                return false;
            }

            byte[] bco_data = new byte[bco_len];
            randomFile.read(bco_data, 0, bco_data.length);

            // try-with-resources closes the stream on success and on failure; a write error falls
            // through to return false.
            try (
                    OutputStream fos = new FileOutputStream(path)) {
                fos.write(bco_data);
                fos.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Labels not listed, including '其他', give '9', and codes 10 and 11 come after it, e.g. 'MTV'
     * gives '1' and '舞曲' gives '11'.
     */
    private static String SongVersion_s2n(String str) {
        String out = "9";
        switch (str) {
            case "MTV":
                out = "1";
                break;
            case "风景":
                out = "2";
                break;
            case "演唱会":
                out = "3";
                break;
            case "人物":
                out = "4";
                break;
            case "故事情节":
                out = "5";
                break;
            case "影视版":
                out = "6";
                break;
            case "欣赏版":
                out = "7";
                break;
            case "影视题材":
                out = "8";
                break;
            case "迪曲":
                out = "10";
                break;
            case "舞曲":
                out = "11";
                break;
            case "其他":
            default:
                break;
        }
        return out;
    }

    //国语：1
//    粤语：2
//    闽南：3
//    英语：4
//    日语：6
//    韩语：5
    private static String Language_s2n(String str) {
        // Several spellings share one code, such as the three Korean labels giving '5'; any label
        // not listed gives '39'.
        String out;
        switch (str) {
            case "国语":
                out = "1";
                break;
            case "粤语":
                out = "2";
                break;
            case "闽南":
            case "闽南语":
                out = "3";
                break;
            case "英语":
                out = "4";
                break;
            case "韩语北":
            case "韩语南":
            case "韩语":
                out = "5";
                break;
            case "日语":
                out = "6";
                break;
            case "其它":
            case "其他":
            default:
                out = "39";
                break;
        }
        return out;
    }

    /**
     * Extracts the BCO payload of a 3.0 song file into bcoPath. An existing bcoPath counts as
     * success without being read, and 1.0 or 2.0 files give false.
     */
    public static boolean getBcoFile(String songPath, String bcoPath) {
        boolean ret = false;

        if (FileUtil.fileIsExists(bcoPath)) {
            KLog.i("BCO文件已经存在. path = " + bcoPath);
            return true;
        }

        if (!FileUtil.fileIsExists(songPath)) {
            KLog.e("歌曲文件不存在. path = " + songPath);
            return false;
        }

        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(songPath, "r");
            //获取文件长度
            long length = file.length();
            if (length > SONG_INFO_BYTE_2_0) {
                file.seek(length - SONG_INFO_BYTE_2_0);
                String header = readField(file, HEADER_LEN);

                if (TextUtils.equals(header, HEADER_TORVANIA3_0)) {
                    // The offset is cast to int because readField2File takes an int; 16 is the
                    // width of its length prefix.
                    int bco_seek = (int) (length - 1126656L);
                    ret = readField2File(file, 16, bco_seek, bcoPath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * 校验歌曲文件尾的文件版本
     */
    public static boolean checkSongFileAndVersion(SongInfo info, String path) {
        // Returns true only when the file has a 3.0 block whose 16-byte file version, read 1488
        // bytes into the block (24 header plus 1464 skipped), equals info.getFileVersion(); a
        // missing song id fails before the file is opened.
        if (info == null || TextUtils.isEmpty(info.getSongId())) {
            return false;
        }
        if (!FileUtil.fileIsExists(path)) {
            KLog.e("歌曲文件不存在. path = " + path);
            return false;
        }

        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            //获取文件长度
            long length = file.length();
            if (length > SONG_INFO_BYTE_2_0) {
                file.seek(length - SONG_INFO_BYTE_2_0);
                String header = readField(file, HEADER_LEN);

                if (TextUtils.equals(header, HEADER_TORVANIA3_0)) {
                    file.skipBytes(1464);
                    String version = readField(file, 16);
                    // Returning inside try still runs the finally block, so the file is closed.
                    return TextUtils.equals(info.getFileVersion(), version);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return false;
    }

    /**
     * 获取歌曲尾
     */
    public static SongTailInfo getSongTailInfo(String songId, String path) {
        // Builds a SongTailInfo only for 3.0 files, with the id taken from songId rather than the
        // file; an empty id, a missing file or an older format gives null.
        if (TextUtils.isEmpty(songId)) {
            return null;
        }

        if (!FileUtil.fileIsExists(path)) {
            KLog.e("歌曲文件不存在. path = " + path);
            return null;
        }

        SongTailInfo info = null;
        RandomAccessFile file = null;

        try {
            file = new RandomAccessFile(path, "r");

            long length = file.length();
            if (length > SONG_INFO_BYTE_2_0) {
                file.seek(length - SONG_INFO_BYTE_2_0);
                String header = readField(file, HEADER_LEN);
                if (TextUtils.equals(header, HEADER_TORVANIA3_0)) {
                    info = new SongTailInfo();
                    info.id = songId;
                    file.skipBytes(1464);

                    // Same file version offset that checkSongFileAndVersion reads, 1488 bytes into
                    // the block.
                    info.file_version = readField(file, 16);

                    file.seek(length - 1126656L);
                    String bco_feature_code = readField(file, 16);
                    // bco uses the same positive-number test as the tag in getSongInfo.
                    info.bco = ConversionsUtil.stringToInteger(bco_feature_code, 0) > 0;

                    KLog.i("解析文件尾: id = " + info.id + " version = " + info.file_version + " bco = " + info.bco);
                }
            }

        } catch (IOException e) {
            KLog.e("获取文件信息：err=" + e.getMessage());
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    /**
     * Plain result holder whose fields start as empty strings and false.
     */
    public static class SongTailInfo {
        public String id = "";
        public boolean bco = false;
        public String file_version = "";
    }
}
