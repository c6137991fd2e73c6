/*
 * Sends push notifications through the JPush server API. Each instance fixes a title and content
 * that every payload builder reuses, plus one client made from the credentials and a retry limit.
 * Every send method builds its payload with the matching builder, sends it, and returns the
 * message id. A connection failure leaves the id at 0, while a server rejection returns the id
 * carried by the exception. Audiences are everyone, an alias set, one registration id, or one tag.
 */
package com.ralnevan.common.jpush;

import cn.jpush.api.JPushClient;
import cn.jpush.api.common.resp.APIConnectionException;
import cn.jpush.api.common.resp.APIRequestException;
import cn.jpush.api.push.PushResult;
import cn.jpush.api.push.model.Platform;
import cn.jpush.api.push.model.PushPayload;
import cn.jpush.api.push.model.audience.Audience;
import cn.jpush.api.push.model.notification.AndroidNotification;
import cn.jpush.api.push.model.notification.IosNotification;
import cn.jpush.api.push.model.notification.Notification;

import com.ralnevan.common.utils.log.ApmLog;

import java.util.Map;
import java.util.Set;

public class MessagePush {
	/**
	 * Passed to the client before APP_KEY, matching the constructor's argument order.
	 */
	private static final String MASTER_SECRET = "YOUR_MASTER_SECRET";

	private static final String APP_KEY = "YOUR_APP_KEY";

	/**
	 * Handed to the client as its maximum retry count for each send.
	 */
	private static final int MAX_RETRY_NUM = 3;

	private String content;
	/**
	 * Defaults to empty, so the content-only constructor never gives the builders a null title.
	 */
	private String title = "";

	private JPushClient jpushClient;

	public MessagePush(String content) {
		this.content = content;
		jpushClient = new JPushClient(MASTER_SECRET, APP_KEY, MAX_RETRY_NUM);
	}

	public MessagePush(String title, String content) {
		this(content);
		// A null title is turned into an empty string for the same reason.
		this.title = title != null ? title : "";
	}

	/**
	 * Sends the content as an alert to every platform and device, with no title or extras.
	 */
	public long sendPushAll() {
		PushPayload payload = buildPushObject_all_all_alert();

		long msgId = 0;

		try {
			PushResult result = jpushClient.sendPush(payload);
			msgId = result.msg_id;
		} catch (APIConnectionException e) {
			System.err.println("[Connection Error]:" + e.toString());
		} catch (APIRequestException e) {
			System.out.println("HTTP Status:" + e.getStatus());
			// The server rejected the request, but the exception still carries a message id, which
			// is returned instead of 0.
			msgId = e.getMsgId();
		}

		return msgId;
	}


	/**
	 * 根据别名发送
	 */

	public long sendPushAlias(Set<String> aliasSet, Map<String, String> map) {
		// Each map entry becomes an Android extra, so the map must not be null, or the builder
		// throws a NullPointerException.
		PushPayload payload = buildPushObject_all_alias_alertWithTitle(aliasSet, map);
		long msgId = 0;
		try {
			PushResult result = jpushClient.sendPush(payload);
			msgId = result.msg_id;
			ApmLog.e("msgId============" + msgId);
		} catch (APIConnectionException e) {
			ApmLog.e("[Connection Error]:" + e.toString());
		} catch (APIRequestException e) {
			ApmLog.e("HTTP Status:" + e.getStatus());
			ApmLog.e("Error Code:" + e.getErrorCode());
			ApmLog.e("Error Message:" + e.getErrorMessage());
			ApmLog.e("Msg ID:" + e.getMsgId());
			msgId = e.getMsgId();
		}
		return msgId;
	}

	/**
	 * Targets Android devices with the given aliases, using content as the alert and title as its
	 * title, with no extras.
	 */
	public PushPayload buildPushObject_android_alias_alertWithTitle(Set<String> aliasSet) {
		return PushPayload.newBuilder()
				.setPlatform(Platform.android())
				.setAudience(Audience.alias(aliasSet))
				.setNotification(Notification.android(content, title, null))
				.build();
	}

	/**
	 * 通过RegistrationId消息推送
	 */
	public long sendPushRegistrationId(String regId, Map<String, String> map) {
		// Same send-and-log flow as sendPushAlias, but addressed to a single registration id.
		PushPayload payload = buildPushObject_all_registrationId_alertWithTitle(regId, map);
		long msgId = 0;
		try {
			PushResult result = jpushClient.sendPush(payload);
			msgId = result.msg_id;
			ApmLog.e("msgId============" + msgId);
		} catch (APIConnectionException e) {
			ApmLog.e("[Connection Error]:" + e.toString());
		} catch (APIRequestException e) {
			ApmLog.e("HTTP Status:" + e.getStatus());
			ApmLog.e("Error Code:" + e.getErrorCode());
			ApmLog.e("Error Message:" + e.getErrorMessage());
			ApmLog.e("Msg ID:" + e.getMsgId());
			msgId = e.getMsgId();
		}
		return msgId;
	}
	/**
	 * 根据标签推送  只支持安卓
	 */
	public long sendPushTag(String tag) {
		// The payload is Android-only, so iOS devices carrying the tag receive nothing.
		PushPayload payload = buildPushObject_android_tag_alertWithTitle(tag);
		long msgId = 0;
		try {
			PushResult result = jpushClient.sendPush(payload);
			msgId = result.msg_id;
		} catch (APIConnectionException e) {
			System.err.println("[Connection Error]:" + e.toString());
		} catch (APIRequestException e) {
			System.out.println("HTTP Status:" + e.getStatus());
			System.out.println("Error Code:" + e.getErrorCode());
			System.out.println("Error Message:" + e.getErrorMessage());
			System.out.println("Msg ID:" + e.getMsgId());
			msgId = e.getMsgId();
		}
		return msgId;
	}
	public PushPayload buildPushObject_android_tag_alertWithTitle(String tag) {
		return PushPayload.newBuilder()
				.setPlatform(Platform.android())
				.setAudience(Audience.tag(tag))
				.setNotification(Notification.android(content, title, null))
				.build();
	}

	public PushPayload buildPushObject_all_all_alert() {
		// Uses the library's ready-made all-platform, all-audience alert built from content alone.
		return PushPayload.alertAll(content);
	}

	/**
	 * Builds the alias notification for both platforms around one alert text. For example, title
	 * "Order", content "Shipped" and map {id=7} give Android title "Order" with extra id=7, an iOS
	 * extra Order=Shipped, and alert "Shipped" on both.
	 */
	public PushPayload buildPushObject_all_alias_alertWithTitle(Set<String> aliasSet, Map<String, String> map) {
		//安卓
		AndroidNotification.Builder androidBuilder = AndroidNotification.newBuilder();
		androidBuilder.setTitle(title);
		for (String key : map.keySet()) {
			androidBuilder.addExtra(key, map.get(key));
		}

		//IOS
		IosNotification.Builder iOSBuilder = IosNotification.newBuilder();
		// Raises the app badge by one from its current value instead of setting a fixed number.
		iOSBuilder.incrBadge(1);
		//添加extra(扩展字段)
		iOSBuilder.addExtra(title, content);

		//pushPayload
		return PushPayload.newBuilder()
				.setPlatform(Platform.all())
				.setAudience(Audience.alias(aliasSet))
				.setNotification(Notification.newBuilder()
						.setAlert(content)
						.addPlatformNotification(androidBuilder.build())
						.addPlatformNotification(iOSBuilder.build())
						.build())
				.build();
	}

	/**
	 * Payload is identical to the alias builder except that the audience is the single
	 * registration id.
	 */
	public PushPayload buildPushObject_all_registrationId_alertWithTitle(String regId, Map<String, String> map) {

		//安卓
		AndroidNotification.Builder androidBuilder = AndroidNotification.newBuilder();
		// An empty title from the content-only constructor is set as-is.
		androidBuilder.setTitle(title);
		for (String key : map.keySet()) {
			androidBuilder.addExtra(key, map.get(key));
		}

		//IOS
		IosNotification.Builder iOSBuilder = IosNotification.newBuilder();
		iOSBuilder.incrBadge(1);
		//添加extra(扩展字段)
		iOSBuilder.addExtra(title, content);

		//pushPayload
		return PushPayload.newBuilder()
				.setPlatform(Platform.all())
				.setAudience(Audience.registrationId(regId))
				.setNotification(Notification.newBuilder()
						.setAlert(content)
						.addPlatformNotification(androidBuilder.build())
						.addPlatformNotification(iOSBuilder.build())
						.build())
				.build();
	}


}
