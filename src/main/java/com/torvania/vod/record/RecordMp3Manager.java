/*
 * Records PCM frames from AudioRecordManager into an MP3 file via SimpleLame, keeps finished takes
 * per singer, and uploads them one at a time through AliyunManager. Each recording is written to
 * PATH_SDCARD_RECORD plus its start time in milliseconds plus ".mp3". File, stream and encoder
 * work is queued on one worker thread, so start, restart, frame writes and stop run in the order
 * they are submitted. init must run first, and setOpenFileSucced(true) must be called before any
 * frames are written. On stop, a take longer than 30 seconds and at least 1000 bytes is added to
 * each singer's list and to the upload queue; the upload listener then updates its status and
 * starts the next queued upload.
 */
package com.torvania.vod.record;

import android.text.TextUtils;

import com.buihha.audiorecorder.SimpleLame;
import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.certercontrol.PlayStatus;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.manager.ResManager;
import com.torvania.vod.manager.WechatLoginManager;
import com.torvania.vod.manager.aliyun.AliyunManager;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.dialog.MyToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: 录制MP3文件管理类
 */
public class RecordMp3Manager implements AudioRecordListener{
	private static RecordMp3Manager mInstance;
	private File mp3File;
	private SongInfo songinfo;
	/**
	 * Runs every encoder and file task one after another, in the order submitted, so two of these
	 * tasks never overlap.
	 */
	ExecutorService singleThread = Executors.newSingleThreadExecutor();
	/**
	 * Newest first, because recordFinish inserts at index 0; chorus singers share one SongInfo
	 * instance.
	 */
	private Map<String, List<SongInfo>> mapSongList = new HashMap<>();//录音文件和userid关联关系
	/**
	 * Drained from the head by uploadRecord.
	 */
	private CopyOnWriteArrayList<RecordInfo> listUpload = new CopyOnWriteArrayList<>();//需要上传的队列
	/**
	 * Entries are never removed here; uploadRecordAgain looks records up in this list.
	 */
	private List<RecordInfo> listUploadAll = new ArrayList<>();//所有录制文件，方便待我的演唱列表使用
	private final IRecordUpload uploadListener = new IRecordUpload() {

		@Override
		public void onSuccess(RecordInfo info) {
			KLog.i("录音上传完成功=onSuccess=: name=" + info.songinfo.getSongName());
		}

		@Override
		public void onStart(RecordInfo info) {
			// Status values used here: "0" queued again, "1" uploading, "2" done, "-1" failed.
			info.songinfo.setLoadStatus("1");
			KLog.i("录音上传完开始=onStart=" + info.songinfo.getSongName());
		}

		@Override
		public void onProgress(RecordInfo info) {
			EventBusManager.post(new EventBusMsg(519, info.songinfo));
			KLog.i("录音上传中=onProgress=: name=" + info.songinfo.getSongName() + ", progress=" + info.songinfo.getLoadProgress());
		}

		@Override
		public void onFinish(RecordInfo info) {
			KLog.i("录音上传完成=onFinish=：name=" + info.songinfo.getSongName() + ", status=" + info.songinfo.getLoadStatus());
			// A failed upload keeps "-1" and gets no success toast, but in either case
			// uploadRecord starts the next queued file.
			if(!info.songinfo.getLoadStatus().equals("-1")){
				info.songinfo.setLoadStatus("2");
				refreshSongList(info.songinfo);
				MyToast.getInstance().show(ResManager.getInstance().getStringReplaceXXX(R.string.record_upload_success,info.songinfo.getSongName()),2);
				EventBusManager.post(new EventBusMsg(521, info.songinfo));
			}
			// The upload record holds a clone, so the status reaches the per-singer lists only
			// through this record-id match.
			refreshSongList(info.songinfo);
			uploadRecord();

		}

		@Override
		public void onFailure(RecordInfo info, String strMsg) {
			KLog.i("录音上传文件失败=onFailure=: name=" + info.songinfo.getSongName() + ", error=" + strMsg);
			info.songinfo.setLoadStatus("-1");
			EventBusManager.post(new EventBusMsg(520, info.songinfo));
		}
	};
	/**
	 * encode2 gets this buffer and its length, and only the returned byte count is written.
	 */
	private byte[] mp3Buffer = new byte[8192];
	private long curtime=0;
	private FileOutputStream fos = null;
	private int samplingRate=48000;//采样率，次函数需要采样率要和录音文件中的采样率一致
	private int channel = 2;
	private String curUserIds="";
	private boolean stopRecoed=true;//是否录制处于停止状态
	/**
	 * Set from outside; recording drops frames while it is false, and stop clears it.
	 */
	private boolean openFileSucced=false;//是否打开文件正确，如果打开过就可以写文件了。
	public static RecordMp3Manager getInstance()
	{
		if (mInstance == null) {
			synchronized (RecordMp3Manager.class) {
				mInstance = new RecordMp3Manager();
			}
		}
		return mInstance;
	}
	static{
		// Loads the native library once, when the class is first initialised.
		System.loadLibrary("lamemp3");
	}
	/**
	 * Without this registration receiveData is never called and uploads get no callbacks.
	 */
	public void init(){
		KLog.i("RecordMp3Manager regedit listener!!!");
		AliyunManager.getInstance().init(MyApplication.getInstance());
		AliyunManager.getInstance().setUploadListener(uploadListener);
		AudioRecordManager.getInstance().regeditListener(this);
	}

	/**
	 * Returns silently when recording is unsupported, the song is null or no user ids are given;
	 * user ids are comma-separated.
	 */
	public synchronized void start(final SongInfo songinfo, final String userids) {
		if(!AppConstants.System.SUPPORT_RECORD){
			return;
		}
		if(songinfo==null){
			return;
		}
		if(TextUtils.isEmpty(userids)){
			return;
		}
		singleThread.execute(new Runnable() {

			@Override
			public void run() {
				KLog.i("start record mp3, userids="+userids+" ,songid="+songinfo.getSongId());
				stopRecoed = false;
				curUserIds = userids;
				// Cloned so the caller's SongInfo is not changed; a start time of 12345 gives
				// record id "12345" and the file 12345.mp3.
				RecordMp3Manager.this.songinfo =songinfo.clone();
				curtime = System.currentTimeMillis();
				RecordMp3Manager.this.songinfo.setRecordId(""+curtime);
				RecordMp3Manager.this.songinfo.setRecordPath(PathConstants.PATH_SDCARD_RECORD+curtime+".mp3");
				mp3File = new File(RecordMp3Manager.this.songinfo.getRecordPath());
				if (mp3File.exists()) {
					mp3File.delete();
				}
				try {
					fos = new FileOutputStream(mp3File);// 录音结果文件
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				SimpleLame.init(samplingRate, 2, samplingRate, 320, 5);
			}
		});
	}

	/**
	 * Throws away the current take: the file at the same path is deleted and reopened, and curtime
	 * is reset, so the 30-second rule counts from the restart while the record id stays the same.
	 */
	public void restart(){
		if(!AppConstants.System.SUPPORT_RECORD){
			return;
		}
		singleThread.execute(new Runnable() {
			
			@Override
			public void run() {
				// Does nothing when no recording is active.
				if(stopRecoed){
					return;
				}
				KLog.i("restart record mp3");
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
					SimpleLame.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				curtime = System.currentTimeMillis();
				if (mp3File.exists()) {
					mp3File.delete();
				}
				try {
					fos = new FileOutputStream(mp3File);// 录音结果文件
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				SimpleLame.init(samplingRate, 2, samplingRate, 320, 5);
			}
		});
	}

	public synchronized void stop(){
		if(fos==null){
			return;
		}
		// Cleared at once on the caller's thread, so frames that arrive after this call are
		// dropped before they are queued.
		openFileSucced=false;
		if(!AppConstants.System.SUPPORT_RECORD){
			return;
		}
		singleThread.execute(new Runnable() {

			@Override
			public void run() {
				if(songinfo!=null){
					KLog.i("stop record mp3,userids="+curUserIds+" ,songid="+songinfo.getSongId()+" ,mp3File="+mp3File);
				}
				stopRecoed = true;
				try {
					fos.flush();
					fos.close();
					SimpleLame.close();
					if (mp3File != null && songinfo != null) {
						//录制时间不足30秒的录音文件不去上传
						if((System.currentTimeMillis()-curtime>30000)){
							recordFinish();
						}else{
							KLog.e("录制时间不足, userids="+curUserIds+" ,songid="+songinfo.getSongId()+" ,mp3File="+mp3File);
							MyToast.getInstance().show(ResManager.getInstance().getString(R.string.record_time_invalude));
						}
					}
					// Cleared on both paths so that frame tasks still queued return early.
					songinfo = null;
					mp3File = null;
				} catch (IOException e) {
					songinfo = null;
					mp3File = null;
					e.printStackTrace();
				}
			}
		});
	}

	private void recordFinish() {
		// Runs on the worker after the stream is closed.
		if (TextUtils.isEmpty(curUserIds) || TextUtils.isEmpty(songinfo.getSongId())){
			return;
		}
		KLog.i("srecordFinish,userids="+curUserIds+" ,songid="+songinfo.getSongId()+" ,mp3File="+mp3File);
		File f = new File(songinfo.getRecordPath());
		if(!f.exists() || f.length()<1000L){//录制文件小于1k
			return;
		}
		// With "a,b" the same SongInfo object is put at the front of both lists; empty pieces such
		// as the middle of "a,,b" are skipped.
		String[] ids = curUserIds.split(",");
		for(String userid:ids){
			if(!TextUtils.isEmpty(userid)){
				if(mapSongList.containsKey(userid)){
					List<SongInfo> list = mapSongList.get(userid);
					list.add(0, songinfo);
				}else{
					List<SongInfo> list = new ArrayList<SongInfo>();
					list.add(songinfo);
					mapSongList.put(userid,list);
				}
			}
		}
		RecordInfo rInfo = new RecordInfo();
		rInfo.start_time=curtime;
		rInfo.duration = System.currentTimeMillis()-curtime+"";
		rInfo.userids = curUserIds;
		// The record gets its own clone, separate from the instance in the singer lists.
		rInfo.songinfo = songinfo.clone();
		rInfo.mp3Name = mp3File.getName();
		// Added to both lists; uploadRecord starts it only when no other upload is running.
		listUpload.add(rInfo);
		listUploadAll.add(rInfo);
		//我的演唱列表标记为录音文件上传状态
		EventBusManager.post(new EventBusMsg(518, rInfo.songinfo));
		//判断是否需要上传
		uploadRecord();
	}

	@Override
	public void receiveData(byte[] pcmbuf, int pcmcount) {
		recording(pcmbuf, pcmcount);
	}
	private void recording(final byte[] pcmbuf, final int pcmcount){
		// These checks run cheaply on the caller's thread; the pause check is repeated on the
		// worker because the state may change before the task runs.
		if(stopRecoed || PlayStatus.getInstance().isPause() || !openFileSucced){
			return;
		}
		singleThread.execute(new Runnable() {

			@Override
			public void run() {
				if (songinfo == null || mp3File == null || fos == null) {
					return;
				}
				if (PlayStatus.getInstance().isPause()) {
					return;
				}
				try {
					// The byte count is divided by 2*channel; with 2 channels, 4096 bytes gives
					// 1024.
					int encodedSize = SimpleLame.encode2(pcmbuf, pcmcount/(2*channel), mp3Buffer, mp3Buffer.length);
					fos.write(mp3Buffer, 0, encodedSize);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 把一个声道的数据复制到另外一个声道
	 * @param pcmbuf
	 * @param length
	 */
	private void copy_left_right(byte[] pcmbuf, int length){
		// Lengths that are not positive or not multiples of 4 leave the buffer unchanged.
		if (length <= 0){
			return;
		}
		if ((length % 4) != 0){
			return;
		}
		// In each 4-byte group, bytes 2 and 3 are copied over bytes 0 and 1; a length of 8 handles
		// offsets 0 and 4.
		for (int i = 0; i <= length - 4; i += 4) {
			pcmbuf[i + 0] = pcmbuf[i + 2];
			pcmbuf[i + 1] = pcmbuf[i + 3];
		}
	}
	public void setOpenFileSucced(boolean isOpenFileSucced) {
		openFileSucced = isOpenFileSucced;
	}
	//--------------------方便列表数据换页处理的方法等--------------------
	/**
	 * 返回待我的演唱的所有数量
	 */
	public int getSongCount()
	{
		if(listUploadAll==null){
			return 0;
		}
		// Counts the records of every singer, not of one user.
		return listUploadAll.size();
	}
	
	/**
	 * 待我的演唱记录
	 * @param index 页码
	 * @param limit 每页的数量
	 */
	public List<RecordInfo> getSongList(int index, int limit)
	{
		// Returns an empty list when no user is logged in.
		List<RecordInfo> listAll = new ArrayList<>();
		if(WechatLoginManager.getInstance().getCurUser()==null){
			return listAll;
		}
		listAll.addAll(listUploadAll);
		int listcout = listAll.size();
		List<RecordInfo> listCur=new ArrayList<RecordInfo>();
		if(listcout>0){
			for(int i=0;i<limit;i++){
				// Page index is zero-based: index 1 with limit 10 reads positions 10 to 19 and
				// stops early at the end of the list.
				int pos = index * limit + i;
				if(pos>=listcout || pos<0){//避免数据出问题溢出
					return listCur;
				}
				listCur.add(i, listAll.get(pos));
			}
		}
		return listCur;
	}
	
	/**
	 * 指定userid的录制文件数量
	 * @param userid
	 */
	public int getSongCountByUserid(String userid)
	{
		// Unknown user ids give 0.
		if(mapSongList.containsKey(userid)){
			return mapSongList.get(userid).size();
		}else{
			return 0;
		}
	}

	/**
	 * 获取待我的演唱列表
	 * @param userid
	 * @param index 页码
	 * @param limit 每页的数量
	 */
	public List<SongInfo> getSongByUserid(String userid, int index, int limit){
		// Returns clones, so callers cannot change the stored statuses; an unknown user gets an
		// empty list.
		List<SongInfo> listAll = new ArrayList<>();
		if(mapSongList.containsKey(userid)){
			listAll.addAll(mapSongList.get(userid));
			int listcout = listAll.size();
			List<SongInfo> listCur=new ArrayList<SongInfo>();
			if(listcout>0){
				for(int i=0;i<limit;i++){
					int pos = index * limit + i;
					if(pos>=listcout || pos<0){//避免数据出问题溢出
						return listCur;
					}
					listCur.add(i, listAll.get(pos).clone());
				}
			}
			return listCur;
		}else{
			return listAll;
		}
	}

	/**
	 * @Description 待我的演唱中的某个录音文件状态改变后，所有列表数据同步更新一下。
	 * @return void
	 */
	public void refreshSongList(SongInfo songinfo)
	{
		for (Iterator<Map.Entry<String, List<SongInfo>>> it = mapSongList.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, List<SongInfo>> item = it.next();
			for(SongInfo song:item.getValue()){
				// Matches by record id across all singers and copies only the load status.
				if(song.getRecordId().equals(songinfo.getRecordId())){
					song.setLoadStatus(songinfo.getLoadStatus());
				}
			}
		}
	}
	//----------------------------------END----------------------------------//
	/*
	 * 上传文件阿里云
	 */
	private synchronized void uploadRecord()
	{
		if(true){
			KLog.i("检测录音：listUpload.size="+listUpload.size());
			// Returns while the queue is empty or an upload is running; onFinish calls this again,
			// so only one upload runs at a time.
			if(listUpload.size()==0){
				return;
			}
			KLog.i("检测录音：AliyunManager.isUploading()="+AliyunManager.getInstance().isUploading());
			//如果有任务正在上传就返回
			if(AliyunManager.getInstance().isUploading()){
				return;
			}
			if(songinfo!=null){
				KLog.i("开始上传录音：名称="+songinfo.getSongName());
			}
		}else{
			KLog.e("会员已到期，录音文件上传失败！");
			MyToast.getInstance().show(ResManager.getInstance().getString(R.string.record_upload_fail_novip));
			return;
		}
		// First in, first out.
		RecordInfo info = listUpload.remove(0);
		AliyunManager.getInstance().doUpload(info);
	}


	public static class RecordInfo {
		public String mp3Name="";//录音文件名
		public String userids="";//演唱者id（多个userid以“,”分割，即合唱的情况）
		public SongInfo songinfo=null;//歌曲信息
		public String type="1";//录音类型
		/**
		 * Milliseconds from System.currentTimeMillis; duration is the elapsed milliseconds as
		 * text, such as "45000".
		 */
		public long start_time = 0;//唱歌开始时间 当前系统时间戳 点播开始时间
		public String duration = "";//点播时长
	}

	/**
	 * 待我的演唱-本地删除自己的录音文件
	 * @param userid
	 * @param songpath
	 */
	public void removeSongFormRecordList(String userid,String songpath){
		synchronized (this)
		{
			// Only the first entry whose record path matches is removed; the refresh event is
			// posted for any known user, even when nothing matched.
			if(mapSongList.containsKey(userid)){
				List<SongInfo> list = mapSongList.get(userid);
				//查找需要删除的项目
				int pos=-1;
				for(int i=0;i<list.size();i++){
					if(list.get(i).getRecordPath().equals(songpath)){
						pos=i;
						break;
					}
				}
				if(pos!=-1){
					list.remove(pos);
					// The file goes with the last singer of a chorus who still lists it.
					boolean listed = false;
					for (List<SongInfo> other : mapSongList.values()) {
						for (SongInfo song : other) {
							listed |= song.getRecordPath().equals(songpath);
						}
					}
					if (!listed) {
						new File(songpath).delete();
					}
				}
				//待我的演唱列表刷新
				EventBusManager.post(new EventBusMsg(522, userid));
			}
		}
	}

	/**
	 * 重新上传
	 * @param songpath
	 */
	public void uploadRecordAgain(String songpath)
	{
		// Only the first record with a matching path is reset to "0" with empty progress, queued
		// again and started if the uploader is idle.
		for(RecordInfo item:listUploadAll){
			if(item.songinfo.getRecordPath().equals(songpath)){
				item.songinfo.setLoadStatus("0");
				item.songinfo.setLoadProgress("");
				listUpload.add(item);
				uploadRecord();
				EventBusManager.post(new EventBusMsg(519, item.songinfo));
				break;
			}
		}
	}
}
