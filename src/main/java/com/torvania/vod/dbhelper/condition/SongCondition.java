/*
 * Builds queries on the song table, with a default select list of its main columns prefixed by the
 * table name. makeConditions is overridden so each condition key picks its own SQL form: ranges
 * bounded by the value plus a suffix for several text keys, LIKE for name and jianpin when mFuzzy
 * is set, OR lists for comma-separated category keys, a four-column singer match, a bit test for
 * tag, and plain equality otherwise. makeSql mirrors the base flow, so the fix and main maps both
 * pass through this switch before the raw custom fragments.
 */
package com.torvania.vod.dbhelper.condition;

import com.torvania.vod.dbhelper.constant.DbConstant;
import com.torvania.vod.dbhelper.constant.LanguageEnum;
import com.torvania.vod.dbhelper.constant.WordCountEnum;
import com.torvania.vod.dbhelper.sqlhandle.SqlHandle;

import java.util.Map;

public class SongCondition extends CommonCondition {
    public SongCondition() {
        super();
        // The table is set before makeSelectFields runs, so each default column comes out
        // prefixed, e.g. "song.id,song.name,...".
        mTableName = "song";

        mlistSelectField.clear();
        mlistSelectField.add(ID);
        mlistSelectField.add(NAME);
        mlistSelectField.add(SINGER_NAME);
        mlistSelectField.add(SINGER_ID1);
        mlistSelectField.add(MOVIE_NAME);
        mlistSelectField.add(KARAOKE);
        mlistSelectField.add(VOCAL);
        mlistSelectField.add(GUIDE);

        mlistSelectField.add(LANGUAGE);
        mlistSelectField.add(HOT);
        mlistSelectField.add(TAG);
        mlistSelectField.add(VERSION);
        mlistSelectField.add(FILE_VERSION);

        makeSelectFields();
    }

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String LYRIC = "lyric";
    public static final String PINYIN = "pinyin";
    public static final String JIANPIN = "jianpin";
    public static final String JIANPIN1 = "jianpin1";
    public static final String PINYIN1 = "pinyin1";

    public static final String NAME1 = "name1";

    public static final String LANGUAGE = "language";
    public static final String NAME_COUNT = "name_count";
    public static final String HOT = "hot";
    public static final String DATE = "date";
    public static final String ISSUE_YEAR = "issue_year";
    public static final String TAG = "tag";

    public static final String SINGER_ID1 = "singer_id1";
    public static final String SINGER_ID2 = "singer_id2";
    public static final String SINGER_ID3 = "singer_id3";
    public static final String SINGER_ID4 = "singer_id4";
    public static final String SINGER_NAME = "singer_name";
    public static final String SING_COUNT = "sing_count";
    public static final String KARAOKE = "karaoke";
    public static final String VOCAL = "vocal";
    public static final String AUDIO = "audio";
    public static final String LYRIC1 = "lyric1";
    public static final String GUIDE = "guide";
    public static final String PATH = "path";

    public static final String TYPE = "type";
    public static final String CLASS = "class";
    public static final String THEME = "theme";
    public static final String STAR_SHOW = "star_show";
    public static final String BALLAD = "ballad";

    public static final String FORMAT = "format";

    public static final String VERSION = "version";
    public static final String FILE_VERSION = "file_version";

    public static final String KARAOKE_VOLUME = "karaoke_volume";
    public static final String VOCAL_VOLUME = "vocal_volume";
    public static final String LOCAL = "local";
    public static final String LIGHT = "light";

    // 匹配 singer_id1 ~ singer_id4 中任意一个
    public static final String SINGER_ID = "singer_id";
    public static final String MOVIE_NAME = "movie_name";
    public static final String MOVIE_PINYIN = "movie_pinyin";
    public static final String MOVIE_JIANPIN = "movie_jianpin";
    public static final String MOVIE_INFO = "movie_info";

    @Override
    public String makeSql(int select_flag) {
        SqlHandle sqlHandle = new SqlHandle(mTableName);
        if(select_flag == DbConstant.QUERY_FIELD) {

            if(mSelectFields.equals("")){
                mSelectFields = mTableName + ".*";
            }

            sqlHandle.FIELD(mSelectFields);
            sqlHandle.LIMIT(mOffset, mLimit);
            sqlHandle.ORDERBY_CUSTOM(mOrderby);
        } else {
            sqlHandle.FIELD("COUNT(*)");
            sqlHandle.LIMIT(-1, -1);
            sqlHandle.ORDERBY_CUSTOM("");
        }

        sqlHandle.JOINON(mJoinTableName, mJoinLeftField, mJoinRightField);

        makeConditions(mConditionsFixMap, sqlHandle);
        makeConditions(mConditionsMap, sqlHandle);

        makeCustomConditions(sqlHandle);
        mConditions = sqlHandle.toString();
        return mConditions;
    }

    @Override
    protected void makeConditions(Map<String, String> map, SqlHandle sqlHandle) {
        if(map == null || sqlHandle == null){
            return;
        }
        String sql = "";
        for (Map.Entry<String, String> entry : map.entrySet()){
            String field = entry.getKey();
            String value = escapeValue(entry.getValue());

            String fullFieldName = String.format("%s.%s", mTableName, field);

            switch (field){
                // 不模糊的字段
                case ID:
                    // Range from the value to the value plus "z": id "12" gives song.id>='12' AND
                    // song.id<='12z', which admits "12" and "123" under string comparison.
                    sql = String.format("(%s>='%s' AND %s<='%sz')", fullFieldName, value, fullFieldName, value);
                    break;
                case NAME:
                case JIANPIN:
                    // mFuzzy is read only here; e.g. name "love" gives (song.name LIKE '%love%'),
                    // where the doubled %% in the format prints one literal %.
                    if(mFuzzy){
                        sql = String.format("(%s LIKE '%%%s%%')", fullFieldName, value);
                    } else {
                        // 前缀匹配
                        sql = String.format("(%s>='%s' AND %s<='%s')", fullFieldName, value, fullFieldName, value + new String(DbConstant.MAX_CODE));
                    }
                    break; // 支持模糊搜索的字段
                case PINYIN:
                    // Always uses the range form, whatever mFuzzy is.
                    sql = String.format("(%s>='%s' AND %s<='%s')", fullFieldName, value, fullFieldName, value + new String(DbConstant.MAX_CODE));
                    break;

                case NAME_COUNT:
                    // The OTHER value switches to a >= bound, so values at or above it also match.
                    if(value.equals(WordCountEnum.OTHER.value())){
                        sql = String.format("(%s>='%s')", fullFieldName, value);
                    } else {
                        sql = String.format("(%s='%s')", fullFieldName, value);
                    }
                    break;
                case TYPE:
                case CLASS:
                case THEME:
                case STAR_SHOW:
                    // String.split drops trailing empty parts, so "1,2,3," gives three terms:
                    // ((song.type='1') OR (song.type='2') OR (song.type='3')).
                    String[] split = value.split(","); // 1,2,3,
                    if(split != null) {
                        String sql_type = "(";
                        for(int i=0; i<split.length; i++){
                            String sql_ = String.format("(%s='%s')", fullFieldName, split[i]);
                            if(i != split.length - 1){
                                sql_ += " OR ";
                            }
                            sql_type += sql_;
                        }
                        sql_type += ")";
                        sql =sql_type;
                    } else {
                        sql = "";
                    }
                    break;
                case LANGUAGE:
                    // The OTHER value becomes a greater-than test against the JP value, written
                    // without quotes.
                    if(value.equals(LanguageEnum.OTHER.value())){
                        sql = String.format("(%s>%s)", fullFieldName, LanguageEnum.JP.value());
                    } else {
                        sql = String.format("(%s='%s')", fullFieldName, value);
                    }
                    break;
                case SINGER_ID:
                    // singer_id expands into four equalities joined by OR, one per singer column,
                    // all with the same value.
                    sql = String.format("((%s.%s='%s') OR (%s.%s='%s') OR (%s.%s='%s') OR (%s.%s='%s'))",
                            mTableName,  SINGER_ID1, value,
                            mTableName,  SINGER_ID2, value,
                            mTableName,  SINGER_ID3, value,
                            mTableName,  SINGER_ID4, value);
                    break;
                case SINGER_ID1:
                case SINGER_ID2:
                case SINGER_ID3:
                case SINGER_ID4:
                    sql = String.format("(%s='%s')", fullFieldName, value);
                    break;
                case SINGER_NAME: // 不支持模糊搜索
                    sql = String.format("(%s>='%s' AND %s<='%s')", fullFieldName, value, fullFieldName, value + new String(DbConstant.MAX_CODE));
                    break;
                case MOVIE_NAME:
                    // Matches the range on movie_name or on the song's own name column, so a title
                    // search checks both.
                    sql = String.format("((%s>='%s' AND %s<='%s') OR (%s.%s>='%s' AND %s.%s<='%s'))",
                            fullFieldName, value, fullFieldName, value + new String(DbConstant.MAX_CODE),
                            mTableName, NAME, value, mTableName, NAME, value + new String(DbConstant.MAX_CODE));
                    break;
                case MOVIE_JIANPIN:
                    // Same two-column form, pairing movie_jianpin with jianpin.
                    sql = String.format("((%s>='%s' AND %s<='%s') OR (%s.%s>='%s' AND %s.%s<='%s'))",
                            fullFieldName, value, fullFieldName, value + new String(DbConstant.MAX_CODE),
                            mTableName, JIANPIN, value, mTableName, JIANPIN, value + new String(DbConstant.MAX_CODE));
                    break;
                case TAG:
                    // Tests for a nonzero bitwise AND, e.g. tag "4" gives (song.tag&'4'!=0).
                    sql = String.format("(%s&'%s'!=0)", fullFieldName, value);
                    break;

                default:
                    sql = String.format("(%s='%s')", fullFieldName, value);
                    break;
            }
            // Each fragment is handed to SqlHandle separately; joining them into one WHERE clause
            // happens inside SqlHandle.
            sqlHandle.CONDITION_CUSTOM(sql);
        }
    }
}
