/*
 * Connects the karaoke box to a WeChat song-request server over a websocket and relays messages in
 * both directions. initWebSocket installs a listener and starts a thread that creates the socket
 * after a 5-second wait; creating the socket also starts a sender thread. Incoming text goes
 * through receiveMsg, which drops messages meant for another party and turns each message_type
 * into playlist edits, ControlCenter play events, login-list changes or VIP state. Outgoing status
 * messages are stored in mapStatus, one per send type, so only the latest of each type is kept;
 * the sender thread flushes them about once a second.
 */
package com.torvania.vod.manager;

import android.os.Message;
import android.text.TextUtils;

import com.torvania.vod.certercontrol.ControlCenter;
import com.torvania.vod.certercontrol.PlayStatus;
import com.torvania.vod.dao.SelectSongList;
import com.torvania.vod.data.constants.PlayEventKeys;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.data.entity.WechatUser;
import com.torvania.vod.data.eventbusmsg.EventMsgPayResult;
import com.torvania.vod.data.eventbusmsg.EventMsgVip;
import com.torvania.vod.db.song.SongInfo;
import com.torvania.vod.interfaces.MyWebSocketListener;
import com.torvania.vod.socket.MyWebSocketCommom;
import com.torvania.vod.utils.ConversionsUtil;
import com.torvania.vod.utils.JsonDataParser;
import com.torvania.vod.utils.http.SStarSystemUtils;
import com.torvania.vod.utils.log.KLog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

public class WechatWebSocketManager {
	private static volatile WechatWebSocketManager instance;
	/**
	 * Holds -1 while no outage is being timed. It is set on the first disconnect and reset after a
	 * reconnect, and recoverParty measures the length of the outage from it.
	 */
	private long disconnectTime = -1;//系统发生断网的开始时间

	/**
	 * Holds the pending outgoing message for each send type; an empty string means that type was
	 * already sent. The status methods write to it and the sender thread reads it, so the map is
	 * concurrent.
	 */
	private Map<Integer, String> mapStatus = new ConcurrentHashMap<Integer, String>();
	/**
	 * Stores the map's hash taken after the last flush; the sender thread skips a round while the
	 * current hash still matches it.
	 */
	private int mapStatusHashCode = 0;
	/**
	 * 发送给微信端的消息类型定义
	 * */
	public static class TYPE_SEND{
		/**
		 * These values go into the message_type field of JSON sent to the WeChat side.
		 */
		public static final int update_button = 117;
		public static final int update_playing = 118;
		public static final int update_selected = 119;
		public static final int user_logout = 120;
	}

	/**
	 * 从微信端接收的消息类型定义
	 * */
	public static class TYPE_RECEIVE{
		/**
		 * These codes are matched against message_type in receiveMsg; user_logout uses the same
		 * value, 120, as the outgoing logout type.
		 */
		public static final int select_song = 101;
		public static final int change_song = 102;
		public static final int replay = 103;
		public static final int track = 104;
		public static final int play = 105;
		public static final int music_value = 106;
		public static final int mute = 107;
		public static final int mic_value = 108;
		public static final int tone = 109;
		public static final int delete_song = 110;
		public static final int score = 111;
		public static final int light = 112;
		public static final int service = 113;
		public static final int effect_mic = 114;

		public static final int record = 115;
		public static final int user_login = 116;
		public static final int user_logout = 120;
		public static final int vip_pay_result = 51;
	}


	/**
	 * Double-checked locking; the volatile field keeps a half-built instance from being seen by
	 * another thread.
	 */
	public static WechatWebSocketManager getInstance() {
		if(instance == null) {
			synchronized (WechatWebSocketManager.class) {
				if(instance == null) {
					instance = new WechatWebSocketManager();
				}
			}
		}
		return instance;
	}

	private MyWebSocketCommom myWebSocket;
	private MyWebSocketListener listener;
	/**
	 * A live socket makes this a no-op. If it is called again before the first socket exists,
	 * initSocket's own null check still prevents a second socket.
	 */
	public synchronized void initWebSocket(){
		if(myWebSocket != null ){
			return;
		}
		initLinstener();
		checkWechatServer();
		
	}

	private void checkWechatServer(){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Retries only when the sleep or initSocket throws; the first run that succeeds
				// breaks out of the loop.
				while (true) {
					try {
						Thread.sleep(5000);
						KLog.d("WechatServer","run: wechatserver ping ok");
						initSocket();
						break;
					} catch (Exception e) {
						KLog.e("WechatServer","run: wechatserver net work err" + e.getMessage());
					}
				}
			}
		});
		thread.setName("CheckWechatServer");
		thread.start();
	}

	private Thread threadMsg;

	/**
	 * Synchronized together with initWebSocket and closeWebSocket, so the null check and the
	 * assignment of myWebSocket cannot interleave with them.
	 */
	private synchronized void initSocket(){
		if(myWebSocket != null) return;
		myWebSocket = new MyWebSocketCommom();
		myWebSocket.setListener(listener);
		// The URL is supplied through a callback, so ServerManager.ROOM_ID is read whenever
		// MyWebSocketCommom calls getUrl rather than being fixed here.
		myWebSocket.create(new MyWebSocketCommom.IUrlCreate() {
			@Override
			public String getUrl() {
				return SStarSystemUtils.getWechatWss(ServerManager.ROOM_ID);
			}
		}, SStarSystemUtils.getStarDefaultHeaders());

		initSendStatusMsg();
	}

	private void initSendStatusMsg(){
		// Only one sender thread is ever started; it keeps running after closeWebSocket and serves
		// any socket created later.
		if(threadMsg != null) return;
		threadMsg = new Thread(new Runnable() {
			@Override
			public void run() {
				while(true){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Skips the round when nothing has been queued since the last flush.
					if(mapStatusHashCode == mapStatus.hashCode()) continue;

					Iterator<Map.Entry<Integer,String>> it = mapStatus.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry<Integer,String> volumeEntry = it.next();
						String msg = volumeEntry.getValue();
						if(!TextUtils.isEmpty(msg)){
							sendMsgToWechat(msg);
						}
						// Blanks the value instead of removing the key, so the map keeps its keys
						// and an empty value marks the type as sent; a ConcurrentHashMap allows
						// this put while iterating.
						mapStatus.put(volumeEntry.getKey(), "");
					}

					// Taken after blanking, so the next round only runs once a new message is
					// queued.
					mapStatusHashCode = mapStatus.hashCode();
				}
			}
		});
		threadMsg.setName("WechatSendMsg");
		threadMsg.start();

	}

	public void sendMsgToWechat(String msg){
		// Without a socket the message is dropped, not queued.
		if(myWebSocket == null) return;
		KLog.i("发送消息到微信=" + msg);
		myWebSocket.sendText(msg);
	}

	private void initLinstener(){
		listener = new MyWebSocketListener() {
			@Override
			public void onConnect() {
				// Must run before disconnectTime is reset, because recoverParty reads it to decide
				// whether the outage was long enough.
				recoverParty();
				disconnectTime = -1;
				sendInitInfoToWechat();
				KLog.i("微信点歌服务器连接成功!");
			}

			@Override
			public void onDisconnect(int code) {
				KLog.i("微信点歌服务器连接断开：code=" + code);
				// Keeps the earliest time across repeated disconnects, so the outage is measured
				// from its start.
				if(disconnectTime == -1){
					disconnectTime = System.currentTimeMillis();
				}
			}

			@Override
			public void onReceiveData(String string) {
				KLog.i("微信点歌收到消息="+string);
				receiveMsg(string);
			}
		};
	}

	public synchronized void closeWebSocket(){
		if(myWebSocket != null){
			myWebSocket.destroy();
			myWebSocket = null;
		}
	}


	public void receiveMsg(String json){
		JsonData jsonData = new JsonData(json);
		String party_id = jsonData.getValueString("party_id");
		// A message with a different party_id is ignored; a message with no party_id is always
		// handled.
		if(!TextUtils.isEmpty(party_id) && !TextUtils.equals(party_id, ServerManager.PARTY_ID))return;

		int key = jsonData.getValueInt("message_type");
		switch (key) {
			case TYPE_RECEIVE.vip_pay_result:
				//充值成功
				synchronized (ServerManager.vipLock) {
					KLog.i("vip: 收到wss支付结果消息 ");
					// The VIP fields are updated under ServerManager.vipLock. IS_VIP is true only
					// when remaining_days > 0, and the old expiry goes into the pay-result event.
					ServerManager.getVipStatusTime = System.currentTimeMillis();
					String expired_time_old = ServerManager.EXPIRED_TIME;
					ServerManager.EXPIRED_TIME = jsonData.getValueString("expired_at");
					ServerManager.REMAINING_DAYS = jsonData.getValueInt("remaining_days");
					ServerManager.IS_VIP = ServerManager.REMAINING_DAYS > 0;
					EventBusManager.post(new EventMsgVip(true));
					EventBusManager.post(new EventMsgPayResult(true, expired_time_old));
				}
				break;
			case TYPE_RECEIVE.select_song:

				JsonData.Section section = jsonData.getSection("content");
				// Parses content.vodsong into a SongInfo, tags it with the sender's unionid and
				// client 1, then either queues it as the next song (first == "1") or appends it.
				SongInfo songInfo = JsonDataParser.getSongInfo(section.getSection("vodsong").toString());
				songInfo.setUserid(section.getValueString("unionid"));
				songInfo.setClient(1);
				if (TextUtils.equals("1",section.getValueString("first"))){
					//优先被指定切换到下一首
					SelectSongList.getInstance().prioritySong(songInfo);
				}else {
					//正常添加
					SelectSongList.getInstance().addSong(songInfo);
				}
				break;
			case TYPE_RECEIVE.change_song:
				KLog.i("微信指令, 切歌");
				ControlCenter.sendEmptyMessage(PlayEventKeys.NEXT_SONG);
				break;

			case TYPE_RECEIVE.replay:
				ControlCenter.sendEmptyMessage(PlayEventKeys.REPLAY);
				break;
			case TYPE_RECEIVE.track:
				String value = jsonData.getValueString("track");
				// Maps the track values -1, 0, 1, 2 and 3 to vocal-karaoke, karaoke, vocal, melody
				// and learn-to-sing; any other value is ignored.
				switch (value){
					case "-1":
						ControlCenter.sendEmptyMessage(PlayEventKeys.VOCAL_KARAOKE);
						break;
					case "0":
						ControlCenter.sendEmptyMessage(PlayEventKeys.KARAOKE);
						break;
					case "1":
						ControlCenter.sendEmptyMessage(PlayEventKeys.VOCAL);
						break;
					case "2":
						ControlCenter.sendEmptyMessage(PlayEventKeys.MELODY);
						break;
					case "3":
						ControlCenter.sendEmptyMessage(PlayEventKeys.LEARNSING);
						break;
				}

				break;

			case TYPE_RECEIVE.play:
				if (jsonData.getValueString("play").equals("1"))
					// value=1(播放), 其他(暂停)
					ControlCenter.sendEmptyMessage(PlayEventKeys.PLAY);
				else
					ControlCenter.sendEmptyMessage(PlayEventKeys.PAUSE);
				break;

			case TYPE_RECEIVE.user_logout:
				WechatLoginManager.getInstance().removeUserById(jsonData.getValueString("unionid"));
				break;
			case TYPE_RECEIVE.user_login:				// 把登录用户添加到userlist列表里
				WechatUser user = new WechatUser();
				user.image = jsonData.getValueString("headurl");
				user.name = jsonData.getValueString("nickname");
				user.userid = jsonData.getValueString("unionid");
				user.sex = jsonData.getValueString("sex");
				WechatLoginManager.getInstance().addUser(user);
				break;

			case TYPE_RECEIVE.music_value:
				Message msg = Message.obtain();
				msg.what = PlayEventKeys.MUSIC_VOLUME_SET;
				// The volume travels as a boxed Integer in msg.obj; MIC and TONE below do the
				// same.
				msg.obj = jsonData.getValueInt("music_volume");
				ControlCenter.sendMessage(msg);
				break;

			case TYPE_RECEIVE.mute:
				if (jsonData.getValueString("mute").equals("1"))
					ControlCenter.sendEmptyMessage(PlayEventKeys.MUTE);
				else
					ControlCenter.sendEmptyMessage(PlayEventKeys.UNMUTE);
				break;

			case TYPE_RECEIVE.mic_value:
				Message msg1 = Message.obtain();
				msg1.what = PlayEventKeys.MIC_VOLUME_SET;
				msg1.obj = jsonData.getValueInt("mike_volume");
				ControlCenter.sendMessage(msg1);
				break;

			case TYPE_RECEIVE.tone:
				Message msg2 = Message.obtain();
				msg2.what = PlayEventKeys.TONE_SET;
				msg2.obj = jsonData.getValueInt("tone_volume");
				ControlCenter.sendMessage(msg2);
				break;

			case TYPE_RECEIVE.delete_song:					// 删除列表中的歌曲
				SelectSongList.getInstance().deleteSong(jsonData.getValueString("song_id"));
				break;

			case TYPE_RECEIVE.score:
				// "0" closes scoring and "1" opens it; any other value does nothing.
				if (jsonData.getValueString("score").equals("0"))
					ControlCenter.sendEmptyMessage(PlayEventKeys.SCORE_CLOSE);
				else if (jsonData.getValueString("score").equals("1"))
					ControlCenter.sendEmptyMessage(PlayEventKeys.SCORE_OPEN);
				break;

			case TYPE_RECEIVE.record:
				// "0" stops recording; "1" starts it and passes the requester's unionid in
				// msg.obj.
				if (jsonData.getValueString("record").equals("0"))
					ControlCenter.sendEmptyMessage(PlayEventKeys.RECORD_STOP);
				else if (jsonData.getValueString("record").equals("1")){
					Message msg3 = Message.obtain();
					msg3.what = PlayEventKeys.RECORD_START;
					msg3.obj = jsonData.getValueString("unionid");
					ControlCenter.sendMessage(msg3);
				}else if (jsonData.getValueString("record").equals("2")){

				}
				break;
		}
	}

	/**
	 * 发现微信断开一段时间后恢复连接就这种情况
	 * */
	private void recoverParty(){
		// Runs only after a recorded outage of at least 300000 ms. For example, a reconnect four
		// minutes after the drop skips recovery.
		if(disconnectTime != -1 && System.currentTimeMillis() - disconnectTime >= 5*60*1000){
			//断开时间超过了5分钟
			String unionids = "";
			// Builds a comma-joined unionid list; users "a" and "b" give "a,b".
			for (WechatUser user : WechatLoginManager.getInstance().getUsers()){
				if(!TextUtils.isEmpty(unionids))
					unionids += ",";
				if(!TextUtils.isEmpty(user.userid))
					unionids += user.userid;
			}

			ServerManager.getInstance().requestRecoverParty(unionids, new StringCallback() {
				@Override
				public void onError(Call call, Exception err, long id) {
					KLog.e("Party恢复失败：err="+err.getMessage());
				}

				@Override
				public void onResponse(String response, long id) {
					KLog.i("Party恢复完成：response=" + response);
					JsonData jsonData = new JsonData(response);
					String code = jsonData.getValueString("code");
					// Code "0" means the party was restored, so the full state is pushed again;
					// any other code asks ServerManager to send the open-room message.
					if(TextUtils.equals("0", code)){
						sendInitInfoToWechat();
					}else{
						//需要重新创建歌唱信息
						ServerManager.getInstance().sendOpenRoomMsg();
					}
				}
			});
		}
	}

	/**
	 * The three messages are only queued in mapStatus; the sender thread delivers them within
	 * about a second, in map order.
	 */
	public void sendInitInfoToWechat(){
		//发送已点列表
		sendSelectSongMsg();

		//发送控制参数
		sendPlayControlStatusMsg();

		//发送播放数据
		sendPlayingSongMsg();
	}

	/**
	 * 将当前播放歌曲发送给微信客户端来更新显示
	 * */
	public void sendPlayingSongMsg(){
		// Nothing is queued until both a party and a room id are known; the two other status
		// builders below have the same guard.
		if(TextUtils.isEmpty(ServerManager.PARTY_ID) || TextUtils.isEmpty(ServerManager.ROOM_ID))return;
		SongInfo songInfo = ControlCenter.getPlayingSong();
		if(songInfo == null){
			// With no song playing, an empty SongInfo is used, so the fields come from its default
			// getters.
			songInfo = new SongInfo();
		}
		String msg = String.format(Locale.getDefault(),"{\"message_type\":%d," +
						"\"party_id\":\"%s\"," +
						"\"room_id\":\"%s\"," +
						"\"content\":{" +
						"\"song_id\":\"%s\"," +
						"\"name\":\"%s\"," +
						"\"language\":\"%s\"," +
						"\"version\":\"%s\"," +
						"\"singer_id1\":\"%s\"," +
						"\"singer\":\"%s\"," +
						"\"guid\":\"%s\"}}",
				TYPE_SEND.update_playing,
				ServerManager.PARTY_ID,
				ServerManager.ROOM_ID,
				songInfo.getSongId(),
				songInfo.getSongName(),
				songInfo.getLanguage(),
				songInfo.getVersion(),
				songInfo.getSingerId1(),
				songInfo.getSingerName(),
				getGuid(songInfo.getGuide())
				);
		// Replaces any playing-song message that has not yet been sent.
		mapStatus.put(TYPE_SEND.update_playing,msg);
	}

	/**
	 * 把歌曲的导唱类型转换为发给微信端的guid列表
	 * */
	private String getGuid(String guide){
		// An empty guide yields "". Otherwise the list starts as "0,1"; "2" is added unless guide
		// is "0", and "3" is added unless it is "5". For example, "0" gives "0,1,3", "5" gives
		// "0,1,2" and "1" gives "0,1,2,3".
		if(TextUtils.isEmpty(guide)) return "";

		String ret = "0,1";
		if(!TextUtils.equals(guide,"0")) ret += ",2";
		if(!TextUtils.equals(guide,"5")) ret += ",3";
		return ret;
	}

	/**
	 * 转换当前音轨
	 * */
	private int getGuidNew(int value){
		// Maps PlayStatus tracks 1, 2, 3 and 4 to 1, 0, 2 and 3; any other track becomes 0.
		if(value == 1) return 1;
		if(value == 2) return 0;
		if(value == 3) return 2;
		if(value == 4) return 3;
		return 0;
	}

	/**
	 * 	更新已点列表
	 * */
	public void sendSelectSongMsg(){
		if(TextUtils.isEmpty(ServerManager.PARTY_ID) || TextUtils.isEmpty(ServerManager.ROOM_ID))return;
		String params = "{\"message_type\":"+ TYPE_SEND.update_selected+",";
		params += "\"party_id\":\"" + ServerManager.PARTY_ID + "\",";
		params += "\"room_id\":\"" + ServerManager.ROOM_ID + "\",";
		params += "\"content\":[";
		if(SelectSongList.getInstance().getCount() > 0){
			int index = 0;
			// Iterates a copy, so changes made to the list while the JSON is built do not disturb
			// the loop.
			for (SongInfo songInfo : SelectSongList.getInstance().cloneList()) {
				// Skips entries whose song id does not convert to a positive number. index counts
				// only the included songs, so the comma goes before every entry except the first
				// one written.
				if(ConversionsUtil.stringToInteger(songInfo.getSongId()) <= 0) continue;
				if(index != 0) params += ",";
				String msg = String.format(Locale.getDefault(),"{\"song_id\":\"%s\",\"select_id\":\"%s\",\"unionid\":\"%s\"}",
						songInfo.getSongId(),songInfo.getSelectId(),songInfo.getUserid());
				params += msg;
				index += 1;
			}
		}

		// With no songs, content is an empty array.
		params += "]}";
		mapStatus.put(TYPE_SEND.update_selected, params);
	}


	/**
	 * 	更新按钮状态
	 * */
	public void sendPlayControlStatusMsg(){
		if(TextUtils.isEmpty(ServerManager.PARTY_ID) || TextUtils.isEmpty(ServerManager.ROOM_ID))return;
		String params = String.format(Locale.getDefault(),"{\"message_type\":%d," +
						"\"party_id\":\"%s\"," +
						"\"room_id\":\"%s\"," +
						"\"content\":{" +
						"\"track\":%d," +
						"\"play\":%d," +
						"\"music_volume\":%d," +
						"\"mute\":%d," +
						"\"mike_volume\":%d," +
						"\"tone_volume\":%d," +
						"\"record\":%d," +
						"\"score\":%d}}",
				TYPE_SEND.update_button,
				ServerManager.PARTY_ID,
				ServerManager.ROOM_ID,
				getGuidNew(PlayStatus.getInstance().getTrack()),
				PlayStatus.getInstance().isPause()?0:1,
				PlayStatus.getInstance().getMusicVolume(),
				PlayStatus.getInstance().isMute()?1:0,
				PlayStatus.getInstance().getMicVolume(),
				PlayStatus.getInstance().getToneVolume(),
				PlayStatus.getInstance().isRecording()?1:0,
				PlayStatus.getInstance().isScoring()?1:0
				);

		mapStatus.put(TYPE_SEND.update_button,params);
	}

	/**
	 * 	更新用户信息（登出）
	 * */
	public void sendUserLogout(WechatUser user){
		if(TextUtils.isEmpty(ServerManager.PARTY_ID) || TextUtils.isEmpty(ServerManager.ROOM_ID))return;
		String params = "{\"message_type\":"+ TYPE_SEND.user_logout+",";
		params += "\"party_id\":\"" + ServerManager.PARTY_ID + "\",";
		params += "\"room_id\":\"" + ServerManager.ROOM_ID + "\",";
		params += "\"unionid\""+":\"" + user.userid + "\"}";
		// Sent at once instead of through mapStatus, so several logouts in a row are all delivered
		// and not merged into one.
		sendMsgToWechat(params);
	}





}
