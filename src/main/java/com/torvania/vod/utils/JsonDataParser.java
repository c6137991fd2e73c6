/*
 * Turns JSON text from the song service into SongInfo, SingerInfo, ThemeInfo and VarietyInfo
 * objects. Each list method takes a JsonData (some also accept a raw string, which they wrap in
 * one). It reads the string array under data inside a named section and parses each non-empty
 * element with the matching single-item method. The result is appended to the caller's list. The
 * single-item methods copy fields by key into a new object, and getThemeInfo also swaps in a
 * localized name from ResManager for certain codes; the class keeps no state.
 */
package com.torvania.vod.utils;

import android.text.TextUtils;

import com.torvania.vod.R;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.db.singer.SingerInfo;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.db.trendlist.ThemeInfo;
import com.torvania.vod.db.trendlist.VarietyInfo;
import com.torvania.vod.manager.ResManager;

import java.util.ArrayList;
import java.util.List;

public class JsonDataParser {
	
	/**
	 * Each element of the data array is itself JSON text, so it is parsed again into its own
	 * JsonData. The keys do not match the setter names one to one: score feeds the tag,
	 * accompany_sing_track feeds karaoke, karaoke_track feeds vocal and guid_new feeds guide.
	 */
	public static SongInfo getSongInfo(String song) {
		JsonData jsonData = new JsonData(song);
		SongInfo songInfo = new SongInfo();
		songInfo.setSongId(jsonData.getValueString("id"));
		songInfo.setSongName(jsonData.getValueString("name"));
		songInfo.setJianpin(jsonData.getValueString("jianpin"));
		songInfo.setLanguage(jsonData.getValueString("language"));
		songInfo.setSingerName(jsonData.getValueString("singer"));
		songInfo.setSingerId1(jsonData.getValueString("singer_id1"));
		songInfo.setVersion(jsonData.getValueString("version"));
		songInfo.setMovieName(jsonData.getValueString("movie"));
		songInfo.setTag(jsonData.getValueString("score"));
		songInfo.setKaraoke(jsonData.getValueString("accompany_sing_track"));
		songInfo.setVocal(jsonData.getValueString("karaoke_track"));
		songInfo.setGuide(jsonData.getValueString("guid_new"));
		return songInfo;
	}
	
	/**
	 * Appends rather than replaces, so entries already in the list are kept and calling twice with
	 * the same data adds the songs twice. A null jsonData adds nothing.
	 */
	public static void getSongInfoList(JsonData jsonData, List<SongInfo> songInfoList) {
		if (jsonData == null) return;
		if (songInfoList == null) {
			songInfoList = new ArrayList<SongInfo>();
		}
		// Expects the shape {"result": {"data": [...]}}, where each array element arrives as a
		// JSON string.
		JsonData resultData = jsonData.getSection("result");
		String[] songs = resultData.getValueStringArray("data");
		
		for (String song : songs) {
			// TextUtils.isEmpty is true for both null and empty strings, so neither produces a
			// blank SongInfo.
			if (TextUtils.isEmpty(song)) continue;
			songInfoList.add(getSongInfo(song));
		}
	}
	
	/**
	 * An empty or null string adds nothing; any other string is wrapped in a JsonData and handled
	 * by the overload above.
	 */
	public static void getSongInfoList(String jsonStr, List<SongInfo> songInfoList) {
		if (TextUtils.isEmpty(jsonStr))
			return;
		JsonData jsonData = new JsonData(jsonStr);
		getSongInfoList(jsonData, songInfoList);
	}
	
	/**
	 * Copies the singer fields by key; region and region_new are stored as two separate values.
	 */
	public static SingerInfo getSingerInfo(String singer) {
		JsonData jsonData = new JsonData(singer);
		SingerInfo singerInfo = new SingerInfo();
		singerInfo.setSingerId(jsonData.getValueString("id"));
		singerInfo.setSingerName(jsonData.getValueString("name"));
		singerInfo.setHeadImg(jsonData.getValueString("headimg"));
		singerInfo.setRegion(jsonData.getValueString("region"));
		singerInfo.setRegionNew(jsonData.getValueString("region_new"));
		singerInfo.setSingerSex(jsonData.getValueString("sex"));
		return singerInfo;
	}
	
	/**
	 * Same result/data shape and append behaviour as getSongInfoList, but each element becomes a
	 * SingerInfo.
	 */
	public static void getSingerInfoList(JsonData jsonData, List<SingerInfo> singerInfoList) {
		if (jsonData == null) return;
		if (singerInfoList == null) {
			singerInfoList = new ArrayList<SingerInfo>();
		}
		JsonData resultData = jsonData.getSection("result");
		String[] singers = resultData.getValueStringArray("data");
		
		for (String singer : singers) {
			if (TextUtils.isEmpty(singer)) continue;
			singerInfoList.add(getSingerInfo(singer));
		}
	}
	
	public static void getSingerInfoList(String jsonStr, List<SingerInfo> singerInfoList) {
		if (TextUtils.isEmpty(jsonStr))
			return;
		JsonData jsonData = new JsonData(jsonStr);
		getSingerInfoList(jsonData, singerInfoList);
	}
	
	/**
	 * Reads the same keys as getSongInfo plus select_id, unionid (stored as the user id) and
	 * client, which is the only field here read as an int.
	 */
	public static SongInfo getSelectSongInfo(String song) {
		JsonData jsonData = new JsonData(song);
		SongInfo songInfo = new SongInfo();
		songInfo.setSongId(jsonData.getValueString("id"));
		songInfo.setSongName(jsonData.getValueString("name"));
		songInfo.setJianpin(jsonData.getValueString("jianpin"));
		songInfo.setLanguage(jsonData.getValueString("language"));
		songInfo.setSingerName(jsonData.getValueString("singer"));
		songInfo.setSingerId1(jsonData.getValueString("singer_id1"));
		songInfo.setVersion(jsonData.getValueString("version"));
		songInfo.setMovieName(jsonData.getValueString("movie"));
		songInfo.setTag(jsonData.getValueString("score"));
		songInfo.setKaraoke(jsonData.getValueString("accompany_sing_track"));
		songInfo.setVocal(jsonData.getValueString("karaoke_track"));
		songInfo.setGuide(jsonData.getValueString("guid_new"));
		songInfo.setSelectId(jsonData.getValueString("select_id"));
		songInfo.setUserid(jsonData.getValueString("unionid"));
		songInfo.setClient(jsonData.getValueInt("client"));
		return songInfo;
	}
	
	/**
	 * Unlike the other list methods, the array sits under the selectsong section rather than under
	 * result.
	 */
	public static void getSelectSongInfoList(JsonData jsonData, List<SongInfo> songInfoList) {
		if (jsonData == null) return;
		if (songInfoList == null) {
			songInfoList = new ArrayList<SongInfo>();
		}
		JsonData resultData = jsonData.getSection("selectsong");
		String[] songs = resultData.getValueStringArray("data");
		
		for (String song : songs) {
			if (TextUtils.isEmpty(song)) continue;
			songInfoList.add(getSelectSongInfo(song));
		}
	}
	
	public static void getSelectSongInfoList(String jsonStr, List<SongInfo> songInfoList) {
		if (TextUtils.isEmpty(jsonStr))
			return;
		JsonData jsonData = new JsonData(jsonStr);
		getSelectSongInfoList(jsonData, songInfoList);
	}
	
	/**
	 * The name is chosen by code. For ten fixed codes a localized string resource replaces the
	 * name, so a theme with code "39" gets R.string.song_theme_love whatever name the server sent.
	 * Any other code keeps the name from the JSON.
	 */
	public static ThemeInfo getThemeInfo(String theme) {
		JsonData jsonData = new JsonData(theme);
		ThemeInfo themeInfo = new ThemeInfo();
		themeInfo.setCode(jsonData.getValueString("code"));
		themeInfo.setFieldname(jsonData.getValueString("fieldname"));
		themeInfo.setId(jsonData.getValueInt("id"));
		themeInfo.setIndex(jsonData.getValueInt("index"));
		ThemeInfo.Mediaid mediaid = new ThemeInfo.Mediaid();
		// The image URL is read from the nested mediaid object rather than the top level.
		mediaid.setUrl(jsonData.getSection("mediaid").getValueString("url"));
		themeInfo.setMediaid(mediaid);
		// TextUtils.equals compares string content and returns false for a null code, so a missing
		// code falls through to the JSON name.
		if (TextUtils.equals(themeInfo.getCode(), "40")) {
			themeInfo.setName(ResManager.getInstance().getString(R.string.song_theme_holidy));
		} else if (TextUtils.equals(themeInfo.getCode(), "39")) {
			themeInfo.setName(ResManager.getInstance().getString(R.string.song_theme_love));
		} else if (TextUtils.equals(themeInfo.getCode(), "5")) {
			themeInfo.setName(ResManager.getInstance().getString(R.string.song_theme_bands));
		} else if (TextUtils.equals(themeInfo.getCode(), "3")) {
			themeInfo.setName(ResManager.getInstance().getString(R.string.song_theme_military));
		} else if (TextUtils.equals(themeInfo.getCode(), "7")) {
			themeInfo.setName(ResManager.getInstance().getString(R.string.song_theme_children));
		} else if (TextUtils.equals(themeInfo.getCode(), "29")) {
			themeInfo.setName(ResManager.getInstance().getString(R.string.song_theme_traditional));
		} else if (TextUtils.equals(themeInfo.getCode(), "6")) {
			themeInfo.setName(ResManager.getInstance().getString(R.string.song_theme_indigenous));
		} else if (TextUtils.equals(themeInfo.getCode(), "4")) {
			themeInfo.setName(ResManager.getInstance().getString(R.string.song_theme_congratulatory));
		} else if (TextUtils.equals(themeInfo.getCode(), "19")) {
			themeInfo.setName(ResManager.getInstance().getString(R.string.song_theme_english));
		} else if (TextUtils.equals(themeInfo.getCode(), "2")) {
			themeInfo.setName(ResManager.getInstance().getString(R.string.song_theme_passionate));
		} else {
			themeInfo.setName(jsonData.getValueString("name"));
		}
		return themeInfo;
	}
	
	private static ThemeInfo getMalayIndonesian() {
		ThemeInfo themeInfo = new ThemeInfo();
		themeInfo.setCode("16");
		themeInfo.setFieldname("language");
		ThemeInfo.Mediaid mediaid = new ThemeInfo.Mediaid();
		mediaid.setImageId(R.drawable.song_hot);
		themeInfo.setMediaid(mediaid);
		themeInfo.setName(ResManager.getInstance().getString(R.string.song_theme_malay_indonesian));
		return themeInfo;
	}
	
	/**
	 * Each non-empty element of result/data goes through getThemeInfo, so the code-based localized
	 * names are applied per item before appending.
	 */
	public static void getThemeInfoList(JsonData jsonData, List<ThemeInfo> themeInfoList) {
		if (jsonData == null) return;
		if (themeInfoList == null) {
			themeInfoList = new ArrayList<ThemeInfo>();
		}
		JsonData resultData = jsonData.getSection("result");
		String[] themes = resultData.getValueStringArray("data");
		
		for (String theme : themes) {
			if (TextUtils.isEmpty(theme)) continue;
			themeInfoList.add(getThemeInfo(theme));
		}
	}
	
	/**
	 * Reads the same fields as a theme, but the name is always taken from the JSON with no
	 * code-based replacement.
	 */
	public static VarietyInfo getVarietyInfo(String variety) {
		JsonData jsonData = new JsonData(variety);
		VarietyInfo varietyInfo = new VarietyInfo();
		varietyInfo.setCode(jsonData.getValueString("code"));
		varietyInfo.setName(jsonData.getValueString("name"));
		varietyInfo.setFieldname(jsonData.getValueString("fieldname"));
		varietyInfo.setId(jsonData.getValueInt("id"));
		varietyInfo.setIndex(jsonData.getValueInt("index"));
		VarietyInfo.Mediaid mediaid = new VarietyInfo.Mediaid();
		mediaid.setUrl(jsonData.getSection("mediaid").getValueString("url"));
		varietyInfo.setMediaid(mediaid);
		return varietyInfo;
	}
	
	/**
	 * Appends to the given list like the other list methods, reading the result section and then
	 * its data array.
	 */
	public static void getVarietyInfoList(JsonData jsonData, List<VarietyInfo> varietyInfoList) {
		if (jsonData == null) return;
		if (varietyInfoList == null) {
			varietyInfoList = new ArrayList<VarietyInfo>();
		}
		JsonData resultData = jsonData.getSection("result");
		String[] variety = resultData.getValueStringArray("data");
		for (String item : variety) {
			if (TextUtils.isEmpty(item)) continue;
			varietyInfoList.add(getVarietyInfo(item));
		}
	}
}
