/*
 * Loads an INI config file once and pushes its SYSTEM section into static fields and AppConstants.
 * Call either init before reading the values; the first non-null IniData wins. Later init calls
 * are ignored.
 */
package com.torvania.vod.manager;

import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.custom.IniData;
import com.torvania.vod.utils.FileUtil;

/**
 * 配置文件管理类
 */
public class ConfigManager {
	private static final String sSYSTEM = "SYSTEM";

	/**
	 * Null until the first successful init. SYSTEM's setter checks it; SYSTEM.init reads it
	 * without a check, so it needs init first.
	 */
	private static IniData configIni;

	/**
	 * Creates the config directory if it is missing, then delegates with the config.ini file
	 * inside it.
	 */
	public static void init() {
		if (configIni != null) {
			return;
		}

		String directory = PathConstants.PATH_SDCARD_CONFIG;
		if (!FileUtil.fileIsExists(directory)) {
			FileUtil.makeRootDirectory(directory);
		}
		String file = directory + "/config.ini";

		IniData data = new IniData(file);

		init(data);
	}

	public static void init(IniData configData) {
		if (configData == null) {
			return;
		}

		if (configIni == null) {
			configIni = configData;

			SYSTEM.init();
		}
	}

	/**
	 * Any parse failure falls back to the default. For example, "abc" or null with default 60
	 * returns 60.
	 */
	private static int stringToInt(String str, int defaultValue) {
		int value;
		try {
			value = Integer.parseInt(str);
		} catch (Exception e) {
			value = defaultValue;
		}

		return value;
	}

	public static class SYSTEM {
		private static int fullscreenTime;// 全屏待机时间 默认值 60

		public static void init() {
			// Each value is read as a String, and the key's default is used when the key is
			// absent.
			String time = (String) configIni.get(sSYSTEM, "FULLSCREEN_TIME", "60");
			fullscreenTime = stringToInt(time, 60);
			// 门店编号、接口签名key和管理员密码由配置文件提供
			AppConstants.System.STORE_ID = (String) configIni.get(sSYSTEM, "STORE_ID", AppConstants.System.STORE_ID);
			AppConstants.System.SIGN_KEY = (String) configIni.get(sSYSTEM, "SIGN_KEY", AppConstants.System.SIGN_KEY);
			AppConstants.System.ADMIN_PASSWORD = (String) configIni.get(sSYSTEM, "ADMIN_PASSWORD", "");
		}

		public static int getFullscreenTime() {
			return fullscreenTime;
		}

		/**
		 * Does nothing before init. Otherwise it updates memory, writes the key and saves the file
		 * right away.
		 */
		public static void setFullscreenTime(int time) {
			if (configIni == null) {
				return;
			}

			fullscreenTime = time;
			configIni.set(sSYSTEM, "FULLSCREEN_TIME", fullscreenTime);
			configIni.save();
		}
	}
}
