/*
 * Handles a broadcast only by logging its action string; it changes no state and starts no other
 * work.
 */
package com.selnono.yisheng.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnono.yisheng.LogUtil;

/**
 * 接收新消息到来的事件
 */
public class NewMessageRecever extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		LogUtil.i("md->message broadcase", intent.getAction());
	}
}
