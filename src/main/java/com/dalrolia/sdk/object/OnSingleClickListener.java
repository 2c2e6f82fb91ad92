/*
 * Click listener that forwards a click to onSingleClick only when more than 1000 ms of uptime have
 * passed since the last click.
 */
package com.dalrolia.sdk.object;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_INTERVAL = 1000;
	private long lastClickTime;

	@Override
	public final void onClick(View v) {
			
            long currentTime = SystemClock.uptimeMillis();
            long elapsedTime = currentTime - lastClickTime;
            // The time is stored even when the click is dropped. Clicks at 5000, 5600 and 6800 ms
            // therefore fire, drop and fire, with gaps of 600 and 1200 ms.
            lastClickTime = currentTime;

            if (elapsedTime > MIN_CLICK_INTERVAL) {
            	onSingleClick(v);        	
            }
		
	}
	
	public abstract void onSingleClick(View v);
}
