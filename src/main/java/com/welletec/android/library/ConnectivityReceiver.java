/*
 * Reports network status to Gateway as two flags, online and fast, recomputed from the active
 * network on every connectivity broadcast. register() subscribes on the application context and
 * then pushes the current status straight away, so Gateway has a value before any change arrives.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welletec.fatapptrunk.AppContextHolder;

public class ConnectivityReceiver extends BroadcastReceiver {

	final ConnectivityManager manager;
	final Runnable updateTask;
	
	ConnectivityReceiver(Activity owner) {
		manager = (ConnectivityManager) owner.getSystemService(Context.CONNECTIVITY_SERVICE);
		updateTask = new Runnable() {
			public void run() {
				updateStatus();
			}
		};
	}
	
	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		AppContextHolder.context.registerReceiver(this, filter);
		
		updateStatus();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		updateStatus();
	}
	
	private void updateStatus() {
		// If the connectivity service couldn't be obtained, nothing is ever reported.
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			// With no active network the result is (false, false). Otherwise fast is true only for
			// Wi-Fi or Ethernet, so a connected mobile network gives (true, false).
			if (info == null) {
				Gateway.inputOnlineStatus(false, false);
			} else {
				boolean online = info.isConnected();
				boolean fast = false;
				switch (info.getType()) {
					case ConnectivityManager.TYPE_WIFI:
					case ConnectivityManager.TYPE_ETHERNET:
						fast = true;
						break;
				}
				Gateway.inputOnlineStatus(online, fast);
			}
		}
	}

}
