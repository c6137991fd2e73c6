/*
 * Handles connectivity-change broadcasts. When the attached NetworkInfo is connected and available
 * it calls reOpen on the optional callback and sets the static isNetWorkCanUse flag; any other
 * state, including missing NetworkInfo, calls netClose and clears the flag.
 */
package com.torvania.vod.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvania.vod.utils.log.KLog;

public class NetWorkStatusReceiver extends BroadcastReceiver {

	// 定义一个接口，在不同的界面实现不同的重新连接请求。也可以直接把请求放到此广播接收者中。
	private ReOpenNetworkInterface networkInterface;
	/**
	 * Static and volatile, so every instance writes the same flag and other threads see the latest
	 * value.
	 */
	public static volatile boolean isNetWorkCanUse = false;

	public NetWorkStatusReceiver(ReOpenNetworkInterface networkInterface) {
		this.networkInterface = networkInterface;
	}

	/**
	 * With this constructor the callback stays null and only the static flag is updated.
	 */
	public NetWorkStatusReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		switch (action) {
		case ConnectivityManager.CONNECTIVITY_ACTION:
			final NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (networkInfo != null) {
				if (networkInfo.isConnected() && networkInfo.isAvailable()) {
					KLog.i("network state change enable");
					if (networkInterface != null) {
						networkInterface.reOpen();
					}
					// Set after the callback runs, so code inside reOpen or netClose still reads
					// the previous value.
					isNetWorkCanUse = true;
				} else {
					KLog.i("net work state change disable");
					if (networkInterface != null) {
						networkInterface.netClose();
					}
					isNetWorkCanUse = false;
				}
			} else {
				KLog.i("net work state change disable");
				if (networkInterface != null) {
					networkInterface.netClose();
				}
				isNetWorkCanUse = false;
			}
			break;
		}
	}

	/**
	 * Implemented per screen to restart or pause network work when connectivity returns or drops.
	 */
	public interface ReOpenNetworkInterface {

		void reOpen();

		void netClose();
	}
}
