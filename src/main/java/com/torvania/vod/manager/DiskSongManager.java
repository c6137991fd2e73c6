/*
 * Keeps a thread-safe map of downloaded song ids to file paths, and reclaims disk space when free
 * space drops below a floor sized from the disk's total capacity. init builds a checker thread,
 * then on an executor it validates storage, sets the resource directory, scans .mpg files into the
 * map and removes leftover .mpg_tmp files. Only after that does it start the checker, which loops
 * every ten minutes or when notifyCheck wakes it. Deletion takes songs in escalating tiers from
 * the local rank database and then from the map, skipping free, playing and selected songs. The
 * insert and delete helpers update the map, the ksong data and the local rank table together.
 */
package com.torvania.vod.manager;

import android.text.TextUtils;

import com.torvania.vod.R;
import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.dao.FreeSongList;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.entity.StorageInfo;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.data.eventbusmsg.EventMsgSong;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.dbhelper.condition.LocalRankSongCondition;
import com.torvania.vod.dbhelper.info.LocalRankSongInfo;
import com.torvania.vod.utils.DateUtil;
import com.torvania.vod.utils.FileUtil;
import com.torvania.vod.utils.StorageUtil;
import com.torvania.vod.utils.ThreadTask;
import com.torvania.vod.utils.TimerUtils;
import com.torvania.vod.utils.log.KLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 硬盘歌曲管理类
 *
 */
public class DiskSongManager {
	/**
	 * Free-space floor in GB used by checkDisk. caclCriticalSize overwrites it from the disk size
	 * and sets it to 0 for disks of 4 GB or less, so checkDisk then never deletes.
	 */
	private static float CRITICAL_SIZE = 10f;// 临界值(单位: GB)
	/**
	 * Target number of songs for one deleteSongFile call; caclCriticalSize resets it per capacity
	 * band.
	 */
	private static int DEL_SONG_FILE_COUNT = 10;// 每次删除文件个数

	private static volatile DiskSongManager mInstance;

	// 已下载歌曲map<songid, path>
	private Map<String, String> songFileMap = new HashMap<>();
	/**
	 * Guards every read and write of songFileMap. Code outside this class gets only copies,
	 * through cloneSongFileMap.
	 */
	private final Object songLock = new Object();

	/**
	 * Lazy singleton with a double check; the volatile field makes the finished instance visible
	 * to other threads.
	 */
	public static DiskSongManager getInstance() {
		if (mInstance == null) {
			synchronized (DiskSongManager.class) {
				if (mInstance == null) {
					mInstance = new DiskSongManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * The guard tests checkDiskThread, which is assigned before the async work runs. A second call
	 * therefore returns early even if storage was not found and the thread never started.
	 */
	public synchronized void init() {
		if (checkDiskThread != null) {
			KLog.e("已经初始化过了");
			return;
		}

		checkDiskThread = new Thread(() -> {
            // The first disk check runs 30 seconds after the thread starts.
            TimerUtils.sleep(30 * 1000);
            // The checker watches PATH_STORAGE_SATA2, the same directory that scanSongFile and
            // deleteInvalidFile use.
            String path = PathConstants.PATH_STORAGE_SATA2;

            // The loop never exits. Each pass checks the disk, then waits up to 10 minutes on
            // checkLock unless notifyCheck wakes it sooner.
            while (true) {
                checkDisk(path);

				try {
					synchronized (checkLock) {
						checkLock.wait(10 * 60 * 1000);
					}
				} catch (InterruptedException e) {
					KLog.e("lock wait error. error = " + e.getMessage());
					e.printStackTrace();

					// After an interrupt it still pauses the full 10 minutes, by sleeping instead
					// of waiting.
					TimerUtils.sleep(10 * 60 * 1000);
				}
			}
        });

		Executors.newSingleThreadExecutor().execute(() -> {
            KLog.i("init ...");
            StorageInfo storageInfo = SongStorageManager.getInstance().getStorageInfo();
            String path = "";
            if (storageInfo != null) {
                String shineDir = storageInfo.getShineDir();
                // A failed size calculation clears the stored storage info and leaves path empty,
                // which leads to the not-found branch below.
                if (!caclCriticalSize(shineDir)) {
                    SongStorageManager.getInstance().setStorageInfo(null);
                } else {
					path = shineDir;
                }
            }

            if (TextUtils.isEmpty(path)) {
                KLog.e("未找到歌曲存储目录...");
                // 存储设备未找到更新启动界面提示
                EventBusManager.post(new EventBusMsg(19, false));
                return;
            }

            // 设置资源目录
            PathConstants.resetResDir(storageInfo.getShineDir());

            // 扫描歌曲
            DiskSongManager.this.scanSongFile();
            // 删除过期文件
            deleteInvalidFile();

            // 开始查询硬盘
            if (checkDiskThread != null) {
                // Scanning and cleanup are done before the checker starts, so the map already
                // holds the existing files when deleteSongFile falls back to it.
                checkDiskThread.setName("CheckDisk");
                checkDiskThread.start();
            }

            // 更新启动界面提示
            EventBusManager.post(new EventBusMsg(19, true));
        });
	}

	private Thread checkDiskThread = null;
	private final Object checkLock = new Object();

	/**
	 * Wakes the checker from its wait so a disk check runs at once. If the thread is busy inside
	 * checkDisk at that moment, the notify has no waiter and is lost.
	 */
	public void notifyCheck() {
		synchronized (checkLock) {
			checkLock.notify();
		}
	}

	/**
	 * 计算临界值, 需要删除多少个文件
	 * 
	 * @param path
	 *            :待检查路径
	 * @return true:计算成功; false:计算失败
	 */
	private boolean caclCriticalSize(String path) {
		// Total size in GB. The thresholds below choose a reserve fraction and a batch size.
		float total_size = StorageUtil.getUSBStorageTotalSize(path, 3);
		KLog.i("计算临界清理空间大小: path = " + path + " total_size = " + total_size + " GB");
		if (total_size <= 4) {// 如果硬盘总空间都小于4GB，那么不清理文件
			CRITICAL_SIZE = 0;
			KLog.i("计算临界清理空间大小: 总空间太小, 不开启歌曲缓存策略");
			return false;
		}

		// Worked values: 32 GB gives 1.6 GB and 5 files; 100 GB gives 4 GB and 10 files; 300 GB
		// gives 6 GB and 20 files; 2000 GB gives 20 GB and 30 files.
		if (total_size <= 64) {// 硬盘总空间<=64G
			// 如果硬盘总空间在64G以内，那么保留1/20(5%)的空间
			CRITICAL_SIZE = total_size * 0.05f;
			DEL_SONG_FILE_COUNT = 5;
		} else if (total_size <= 128) {// 硬盘总空间<=128G
			// 如果硬盘总空间在128G以内，那么保留1/25(4%)的空间
			CRITICAL_SIZE = total_size * 0.04f;
			DEL_SONG_FILE_COUNT = 10;
		} else if (total_size <= 512) {// 硬盘总空间<=512G
			// 如果硬盘总空间在512G以内，那么保留1/50(2%)的空间
			CRITICAL_SIZE = total_size * 0.02f;
			DEL_SONG_FILE_COUNT = 20;
		} else {// 硬盘总空间>512G
			// 如果硬盘总空间大于512G，那么保留1/100(1%)的空间
			CRITICAL_SIZE = total_size * 0.01f;
			DEL_SONG_FILE_COUNT = 30;
		}

		// 最大只需要保留50G的空间
		if (CRITICAL_SIZE > 50f) {
			// A 8000 GB disk would reserve 80 GB, which is capped here to 50.
			CRITICAL_SIZE = 50f;
		} else if (CRITICAL_SIZE > 0 && CRITICAL_SIZE < 1) {
			// Small results are raised to 1 GB; for example, a 6 GB disk gives 0.3, which becomes
			// 1.
			CRITICAL_SIZE = 1;
		}

		KLog.i("计算临界清理空间大小. critical_size = " + CRITICAL_SIZE + " GB" + ". 每次删除歌曲数 = " + DEL_SONG_FILE_COUNT);
		return true;
	}

	/**
	 * 查询存储设备
	 * 
	 * @param path
	 *            :待检查的硬盘
	 */
	private void checkDisk(String path) {
		// An absent or empty path ends the check without deleting anything.
		if (TextUtils.isEmpty(path) || !FileUtil.fileIsExists(path)) {
			KLog.e("checkDisk: 磁盘路径为空或不存在, 不再检查>>>>>>path = " + path);
			return;
		}

		float available_size = StorageUtil.getUSBStarageAvailableSize(path, 3);
		KLog.i("checkDisk: 检查剩余空间>>>>>> path = " + path + "  available_size = " + available_size + " GB");
		if (available_size < CRITICAL_SIZE) {
			KLog.i("checkDisk: 剩余空间不足. 开始删除资源>>>>>> critical_size = " + CRITICAL_SIZE + " GB");
			// Recurses after each successful batch until free space reaches the floor or a batch
			// deletes nothing. Each level deletes up to DEL_SONG_FILE_COUNT songs.
			boolean flag = deleteSongFile(DEL_SONG_FILE_COUNT);
			if (flag) {
				checkDisk(path);
			}
			return;
		}
	}

	/**
	 * 删除歌曲文件
	 * 
	 * @param count
	 *            删除文件的数量(单位: 个)
	 * @return true:删除成功; false:删除失败
	 */
	private boolean deleteSongFile(int count) {
		// Returns false without deleting while the cache database is closed, which also stops
		// checkDisk's recursion.
		if (!CacheDbManager.getInstance().isDbOpen()) {
			return false;
		}

		LocalRankSongCondition condition = new LocalRankSongCondition();
		// Tier 1 is never-sung songs last sung more than three days ago, ordered by sing_time. The
		// later tiers reuse this same condition object.
		condition.setOrderby("sing_time");
		// 如果歌曲没有唱过
		condition.insert("sing_count", "0");
		// DAY holds one day in milliseconds (86400000) as a string, parsed back to long where it
		// is used.
		final String DAY = 1000 * 60 * 60 * 24 + "";
		// 如果最后播放时间早于3天时间
		condition.insert_cus("sing_time", "sing_time<'" +
                DateUtil.getDateTimeFormat(System.currentTimeMillis() - Long.parseLong(DAY) * 3) + "'");
		List<LocalRankSongInfo> list = CacheDbManager.getDbHelper().query(condition, LocalRankSongInfo.class);

		int del_count = 0;
		int total_del_count = 0;

		// 删除演唱次数为 0 的歌
		if (list != null && list.size() > 0) {
			KLog.i("deleteSongFile: 删除演唱次数为0且最后播放时间早于3天的歌曲. list_size = " + list.size());
			for (int i = 0; i < list.size(); i++) {
				String songid = list.get(i).getId();
				// The same three skips guard every tier: songs on the free list, the song now
				// playing, and songs on the selected list.
				if (FreeSongList.getInstance().contains(songid)) {
					KLog.i("当前空闲歌曲不删除. songid = " + songid);
					continue;
				}

				if (ControlCenter.isPlayingSong(songid)) {
					KLog.i("当前播放的歌曲不删除. songid = " + songid);
					continue;
				}
				if (SelectSongList.getInstance().getIndexById(songid) >= 0) {
					KLog.i("当前已选的歌曲不删除. songid = " + songid);
					continue;
				}

				boolean success = deleteSongComplete(songid);
				if (success) {
					del_count++;
					total_del_count++;

					// total_del_count runs across all tiers. The method returns true once count
					// songs are gone in total, so a later tier runs only when the earlier ones
					// fall short.
					if (total_del_count >= count) {
						KLog.i("deleteSongFile: 本次删除歌曲. count = " + del_count + " total_count = " + total_del_count);
						return true;
					}
				}
			}
		}
		KLog.i("deleteSongFile: 删除演唱次数为0且最后播放时间早于3天的歌曲. count = " + del_count + " total_count = "
                + total_del_count);

		// Tier 2 reuses the condition with sing_count 1 and a 30-day sing_time cutoff.
		condition.insert("sing_count", "1");
		// 需要删除的是最后演唱时间大于1一个月的歌曲
		condition.insert_cus("sing_time", "sing_time<'" +
                DateUtil.getDateTimeFormat(System.currentTimeMillis() - 30 * Long.parseLong(DAY)) + "'");
		list = CacheDbManager.getDbHelper().query(condition, LocalRankSongInfo.class);

		// 删除演唱次数为 1 最后播放时间超过 1 个月的歌
		del_count = 0;
		if (list != null && list.size() > 0) {
			KLog.i("deleteSongFile: 查询演唱次数为1且最后播放时间早于1个月的歌曲. list_size = " + list.size());
			for (int i = 0; i < list.size(); i++) {
				String songid = list.get(i).getId();
				if (FreeSongList.getInstance().contains(songid)) {
					KLog.i("当前空闲歌曲不删除. songid = " + songid);
					continue;
				}

				if (ControlCenter.isPlayingSong(songid)) {
					KLog.i("当前播放的歌曲不删除. songid = " + songid);
					continue;
				}
				if (SelectSongList.getInstance().getIndexById(songid) >= 0) {
					KLog.i("当前已选的歌曲不删除. songid = " + songid);
					continue;
				}

				boolean success = deleteSongComplete(songid);
				if (success) {
					del_count++;
					total_del_count++;

					if (total_del_count >= count) {
						KLog.i("deleteSongFile: 本次删除歌曲. count = " + del_count + " total_count = " + total_del_count);
						return true;
					}
				}
			}
		}
		KLog.i("deleteSongFile: 删除演唱次数为1且最后播放时间早于1个月的歌曲. count = " + del_count + " total_count = "
                + total_del_count);

		// Tier 3 clears every filter and takes any song last sung more than an hour ago.
		condition.removeAllConditions();
		// 筛选出所有最后播放时间大于1个小时的歌曲
		condition.insert_cus("sing_time", "sing_time<'" +
                DateUtil.getDateTimeFormat(System.currentTimeMillis() - 1000 * 60 * 60) + "'");
		list = CacheDbManager.getDbHelper().query(condition, LocalRankSongInfo.class);

		// 删除最后播放时间 超过一个小时的歌
		del_count = 0;
		if (list != null && list.size() > 0) {
			KLog.i("deleteSongFile: 查询最后播放时间久远的歌曲. list_size = " + list.size());
			for (int i = 0; i < list.size(); i++) {
				String songid = list.get(i).getId();
				if (FreeSongList.getInstance().contains(songid)) {
					KLog.i("当前空闲歌曲不删除. songid = " + songid);
					continue;
				}

				if (ControlCenter.isPlayingSong(songid)) {
					KLog.i("当前播放的歌曲不删除. songid = " + songid);
					continue;
				}
				if (SelectSongList.getInstance().getIndexById(songid) >= 0) {
					KLog.i("当前已选的歌曲不删除. songid = " + songid);
					continue;
				}

				boolean success = deleteSongComplete(songid);
				if (success) {
					del_count++;
					total_del_count++;

					if (total_del_count >= count) {
						KLog.i("deleteSongFile: 本次删除歌曲. count = " + del_count + " total_count = " + total_del_count);
						return true;
					}
				}
			}
		}
		KLog.i("deleteSongFile: 删除最后播放时间久远的歌曲. count = " + del_count + " total_count = " + total_del_count);

		Map<String, String>tmpSongFilePaths;
        synchronized (songLock) {
            // Copies the map under the lock. The loop can then call deleteSongComplete, which
            // removes entries through removeSongFile, without holding songLock or changing the map
            // being iterated.
            tmpSongFilePaths = new HashMap<>(songFileMap);
        }
		// 读取内存数据中的歌曲文件, 删除文件
		del_count = 0;
		KLog.i("deleteSongFile: 读取内存数据删除歌曲文件. map_size = " + tmpSongFilePaths.size());
		// Tier 4 walks every id in the map in hash order, including songs that no query above
		// returned.
		for (Iterator<String> iterator = tmpSongFilePaths.keySet().iterator(); iterator.hasNext();) {
			String songid = iterator.next();
			if (FreeSongList.getInstance().contains(songid)) {
				KLog.i("当前空闲歌曲不删除. songid = " + songid);
				continue;
			}

			if (ControlCenter.isPlayingSong(songid)) {
				KLog.i("当前播放的歌曲不删除. songid = " + songid);
				continue;
			}
			if (SelectSongList.getInstance().getIndexById(songid) >= 0) {
				KLog.i("当前已选的歌曲不删除. songid = " + songid);
				continue;
			}

			boolean success = deleteSongComplete(songid);
			if (success) {
				del_count++;
				total_del_count++;

				if (total_del_count >= count) {
					KLog.i("deleteSongFile: 本次删除歌曲. count = " + del_count + " total_count = " + total_del_count);
					return true;
				}
			}
		}

		KLog.i("deleteSongFile: 读取内存数据删除歌曲文件. count = " + del_count + " total_count = " + total_del_count);

		// Returns true if at least one song was deleted, even when fewer than count were.
		if (total_del_count == 0) {
			KLog.e("deleteSongFile: 歌曲没有删除成功. total_count = " + total_del_count);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 扫描歌曲文件,添加到songFileMap
	 */
	private void scanSongFile() {
		String path = PathConstants.PATH_STORAGE_SATA2;

		if (!FileUtil.fileIsExists(path)) {
			KLog.e("scanSongFile: 目录不存在. path = " + path);
			return;
		}
		// 发送资源扫描事件
		EventBusManager.post(new EventBusMsg(17,
				ResManager.getInstance().getString(R.string.launcher_tips_scan_resource)));
		long start_time = System.currentTimeMillis();
		Map<String, String> tmpMap = new HashMap<>();
		FileUtil.findFiles(tmpMap, path, ".mpg", false);

        synchronized (songLock) {
            // putAll merges the scan into the map. Existing entries stay, and scanned paths
            // replace the values for matching ids.
            songFileMap.putAll(tmpMap);
        }
		long end_time = System.currentTimeMillis();
		long use_time = (end_time - start_time) / 1000;
		KLog.i("scanSongFile: count = " + tmpMap.size() + ". use time = " + use_time);
	}

	/**
	 * 删除残留的.mpg_tmp文件
	 */
	private void deleteInvalidFile() {
		String path = PathConstants.PATH_STORAGE_SATA2;

		if (!FileUtil.fileIsExists(path)) {
			KLog.e("deleteInvalidFile: 目录不存在. path = " + path);
			return;
		}

		File data_path = new File(path);
		if (data_path.isDirectory()) {
			// Lists only the direct children ending in .mpg_tmp; subdirectories are not searched.
			File[] files = data_path.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					if (filename.endsWith(".mpg_tmp")) {
						return true;
					}
					return false;
				}
			});
			if (files != null && files.length > 0) {
				for (File file : files) {
					FileUtil.deleteFile(file.getPath());
				}
			}
		}
	}

	public void addSongFile(String songid, String path) {
		synchronized (songLock) {
			songFileMap.put(songid, path);
		}
	}

	public void removeSongFile(String songid) {
		synchronized (songLock) {
			songFileMap.remove(songid);
		}
	}

	/**
	 * A null or empty id is treated as absent.
	 */
	public boolean containsSong(String songId) {
		if (TextUtils.isEmpty(songId)) {
			return false;
		}

		boolean ret;
		synchronized (songLock) {
			ret = songFileMap.containsKey(songId);
		}
		return ret;
	}

	/**
	 * Returns a new HashMap, so callers can iterate without the lock, and their changes do not
	 * reach the manager's map.
	 */
	public Map<String, String> cloneSongFileMap() {
		synchronized (songLock) {
			return new HashMap<String, String>(songFileMap);
		}
	}

	public String getSongPath(String songId) {
		// The check and the lookup take the lock separately. An entry removed between them yields
		// null, which is returned as "".
		if (!containsSong(songId)) {
			return "";
		}

		String songPath;
		synchronized (songLock) {
			songPath = songFileMap.get(songId);
		}
		KLog.i("getSongPath. path = " + songPath);
		return songPath == null ? "" : songPath;
	}

	/**
	 * 删除磁盘歌曲文件(包括数据)
	 * 
	 * @param songId
	 *            歌曲id
	 * @return true:成功; false:失败
	 */
	public boolean deleteSongFileByDisk(String songId) {
		if (TextUtils.isEmpty(songId)) {
			return false;
		}

		// The file path is built from the storage constant plus the id and .mpg, not read from
		// songFileMap. The map entry is removed only when the file delete succeeds.
		String filepath = PathConstants.PATH_STORAGE_SATA2 + songId + ".mpg";
		boolean success = FileUtil.deleteFile(filepath);
		if (success) {
			KLog.i("删除磁盘歌曲文件成功. songId = " + songId);
			removeSongFile(songId);
		}
		return success;
	}

	/**
	 * 删除歌曲文件(数据和文件)
	 * 
	 * @param songId
	 *            歌曲id
	 * @return true:成功; false:失败
	 */
	public boolean deleteSongComplete(String songId) {
		// Stops before touching either database when the file cannot be deleted. Otherwise the
		// result is that of the local rank delete; the ksong delete's result is ignored.
		boolean success = deleteSongFileByDisk(songId);
		if (!success) {
			KLog.e("删除歌曲文件失败. songID = " + songId);
			return false;
		}

		KSongDbManager.getInstance().deleteSong(songId);
		return CacheDbManager.getInstance().deleteLocalRankSong(songId);
	}

	/**
	 * 删除歌曲文件(数据和文件)
	 * 
	 * @param songId
	 *            歌曲id
	 * @param async
	 *            true:异步删除数据; false:同步删除数据
	 * @return true:成功; false:失败. 如果异步为是, 成功表示执行异步删除. 异步删除更新列表 =
	 *         "0"
	 */
	public boolean deleteSongComplete(final String songId, boolean async) {
		// In async mode it returns true at once because the work runs on the DB thread. Event 771
		// with "0" is posted after the delete, whatever its result.
		boolean success = true;
		if (async) {
			ThreadTask.getInstance().executorDBThread(new Runnable() {
				@Override
				public void run() {
					deleteSongComplete(songId);
					EventBusManager.post(new EventMsgSong(771, "0"));
				}
			});

		} else {
			success = deleteSongComplete(songId);
		}

		return success;
	}

	/**
	 * 插入歌曲完整的数据
	 * 
	 * @param song_info
	 *            :数据
	 * @param path
	 *            :文件本地储存完整路径
	 * @return true:成功; false:失败
	 */
	public boolean insertSongComplete(SongInfo song_info, String path) {
		if (song_info == null) {
			return false;
		}

		// The map entry is added first and is not undone if a later insert fails. The return value
		// reflects only the local rank insert.
		String songId = song_info.getSongId();
		// 添加文件
		getInstance().addSongFile(songId, path);
		// 添加ksong表数据
		KSongDbManager.getInstance().insertSong(song_info);
		// 添加本地已下载歌曲
		return CacheDbManager.getInstance().insertLocalRankSong(songId);
	}

	/**
	 * 插入歌曲完整的数据
	 * 
	 * @param song_info
	 *            :数据
	 * @param path
	 *            :文件本地储存完整路径
	 * @param async
	 *            true:异步插入数据; false:同步插入数据
	 * @return true:成功; false:失败. 如果异步为是, 成功表示执行异步插入. 异步插入更新列表 =
	 *         "0"
	 */
	public boolean insertSongComplete(final SongInfo song_info, final String path, boolean async) {
		if (song_info == null) {
			return false;
		}

		boolean success = true;
		// Like the async delete, this returns true right after queuing, and the "0" event follows
		// the insert whatever its outcome.
		if (async) {
			ThreadTask.getInstance().executorDBThread(new Runnable() {
				@Override
				public void run() {
					insertSongComplete(song_info, path);
					EventBusManager.post(new EventMsgSong(771, "0"));
				}
			});
		} else {
			success = insertSongComplete(song_info, path);
		}

		return success;
	}
}
