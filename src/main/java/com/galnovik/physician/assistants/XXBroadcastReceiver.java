/*
 * Receives system broadcasts and acts on two of them. A connectivity change calls onNetChange on
 * every handler in the static mListeners list. Boot completion starts NeweService with
 * BOOT_COMPLETED_ACTION, unless the auto_start preference is false.
 */
package com.galnovik.physician.assistants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galvino.config.PreVals;
import com.galnovik.physician.assistants.service.NeweService;
import com.selrelio.util.L;

import java.util.ArrayList;

/**
 * 网络变化通知监听者, 开机启动后台服务
 */
public class XXBroadcastReceiver extends BroadcastReceiver {
	public static final String BOOT_COMPLETED_ACTION = "com.selrelio.action.BOOT_COMPLETED";
	/**
	 * Handlers add and remove themselves here. The list is static, so it outlives any single
	 * receiver instance.
	 */
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();

	public interface EventHandler {
		public void onNetChange();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		L.i("action = " + action);
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// 通知网络变化
			for (EventHandler handler : new ArrayList<EventHandler>(mListeners)) {
				// Iterating over a copy lets a handler remove itself from mListeners during the
				// callback.
				handler.onNetChange();
			}
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// 开机自启动
			if (PreVals.getBoolean(context, "auto_start", true)) {
				Intent i = new Intent(context, NeweService.class);
				i.setAction(BOOT_COMPLETED_ACTION);
				context.startService(i);
			}
		}
	}
}
