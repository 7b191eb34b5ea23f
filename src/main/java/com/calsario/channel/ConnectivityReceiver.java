/*
 * Reacts to connectivity changes by queuing work on ChannelProvider: an event upload one minute
 * later and, when the last config request is more than 24 hours old, a config reload.
 */
package com.calsario.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

class ConnectivityReceiver extends BroadcastReceiver
{
	final ChannelProvider provider;
	
	ConnectivityReceiver(ChannelProvider provider)
	{
		super();
		this.provider = provider;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ChannelLog.debug("Channel_Provider", "mReceiver: " + intent.getAction());
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
			try
			{
				//LOAD CONFIG AFTER 24 HOURS
				long now = System.currentTimeMillis();
				long lastRequestConfig = ChannelUtils.parseTime(ChannelDatabase.getFileData(context, "configResquestTime"));
				// When no positive request time is stored, only the upload is queued.
				if (lastRequestConfig > 0)
    			{
					// Elapsed time is clamped at 0, so a clock set backwards never triggers a
					// reload. For example, a request 25 h ago gives 90000000 ms, and 86400000 -
					// 90000000 < 0 queues TIME_CONFIG.
					long elapsed = Math.max(now - lastRequestConfig, 0);
					if (86400000L - elapsed < 0)
					{
						provider.scheduleMessage(ChannelProvider.TIME_CONFIG, 100L);
					}
    			}
				provider.scheduleMessage(ChannelProvider.TIME_SEND, 60 * 1000L);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
