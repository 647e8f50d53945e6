/*
 * On each broadcast it receives, checks network availability through CommonTools. When a network
 * is present it sends a broadcast with a fixed download action and a status extra of 1; otherwise
 * it only logs.
 */
package com.evmevex.ustudy.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 监听网络改变广播
 */
public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
	String TAG = "NetWorkChangeBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!CommonTools.isNetworkAvailable(context)) {
			Log.i(TAG, "网络状况:没有网络");
			return;
		} else {
			Intent intent1 = new Intent();
			intent1.setAction("com.unisound.ustudy.mulitthreaddownload");
			intent1.putExtra("status", 1);
			context.sendBroadcast(intent1);
			Log.i(TAG, "网络状况:有网络了");
		}
	}
}
