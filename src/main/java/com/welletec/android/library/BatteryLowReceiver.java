/*
 * Passes the system low-battery broadcast to a single listener. register() subscribes this
 * receiver on the given context and unregister() removes it, so the two calls must be paired.
 * While registered, every broadcast calls the listener.
 */
package com.welletec.android.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryLowReceiver extends BroadcastReceiver {
		
	public interface BatteryLowListener {
		public void onBatteryLow();
	};	
	
	final Context context;
	final BatteryLowListener listener;
	
	public BatteryLowReceiver(Context context, BatteryLowListener l) {
		this.context = context;
		listener = l;
	}
		
	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		context.registerReceiver(this, filter);
	}
	
    public void unregister() {
        context.unregisterReceiver(this);
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		listener.onBatteryLow();
	}

}
