/*
 * Looks up the advertising ID and the limit-ad-tracking flag off the caller's thread and stores
 * both through ChannelManager. ChannelProvider.getAdInfo starts it, and the results are written as
 * side effects, so doInBackground returns null.
 */
package com.calsario.channel;

import android.content.Context;
import android.os.AsyncTask;

class AdInfoTask extends AsyncTask
{
	final ChannelProvider provider;
	final Context context;
	AdInfoTask(ChannelProvider provider, Context context)
	{
		super();
		this.provider = provider;
		this.context = context;
	}
	
	@Override
	protected Object doInBackground(Object... params)
	{
		int optOutEnabled;
		try
		{
			AdIdProvider.AdInfo adInfo = AdIdProvider.getAdInfo(context);
			String advertisingId = adInfo.getId();
			optOutEnabled = adInfo.isLimitAdTrackingEnabled() ? 1 : 0;
			ChannelLog.verbose("Channel_Provider", "getAdInfo advertisingId:" + advertisingId);
			ChannelLog.verbose("Channel_Provider", "getAdInfo optOutEnabled:" + optOutEnabled);
			ChannelManager.getInstance().setAdvertisingId(context, advertisingId);
			ChannelManager.getInstance().setOptOut(context, optOutEnabled);
		}
		catch (Exception e)
		{
			ChannelLog.warn("Channel_Provider", "getAdInfo err:" + e);
			// On any failure the advertising ID is left as it was and opt-out is stored as -1,
			// apart from 1 (tracking limited) and 0 (not limited).
			optOutEnabled = -1;
			ChannelManager.getInstance().setOptOut(context, optOutEnabled);
		}
		return null;
	}
}
