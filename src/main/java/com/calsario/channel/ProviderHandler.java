/*
 * Runs each ChannelProvider job when its delayed message arrives on the provider's handler thread,
 * one at a time. Most cases call back into the provider and then reschedule: fixed delays for
 * config, ad info and logins, a growing backoff for uploads, and the s_TimeInterval table for the
 * install send. Login state passes through stored key/value entries: a successful account login
 * queues the game bind, which reads the player ID that login stored. Exceptions are caught per
 * message, so a case that throws skips its own reschedule.
 */
package com.calsario.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ProviderHandler extends Handler
{
	final ChannelProvider provider;
	ProviderHandler(ChannelProvider provider, Looper looper)
	{
		super(looper);
		this.provider = provider;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		try
		{
			ChannelLog.verbose("Channel_Provider", "what:" + msg.what);
			Context context = provider.getContext();
			switch (msg.what)
			{

			// A failed bind retries every minute until one succeeds; each attempt logs its outcome
			// with operator "3" for account type "2", and "4" otherwise.
			case ChannelProvider.TIME_GAME_LOGIN:
			    {
			        String accountType = ChannelDatabase.getFileData(context, "sql_key_account_type");
		            String openId = ChannelDatabase.getFileData(context, "sql_key_account_open_id");
		            String playerId = ChannelDatabase.getFileData(context, "sql_key_account_player_id");
		            String gamePlayerId = ChannelDatabase.getFileData(context, "sql_key_account_game_player_id");
		            String gameKey = ChannelDatabase.getFileData(context, "sql_key_account_game_key");
		            String accToken = ChannelDatabase.getFileData(context, "sql_key_account_token");
		            String result = provider.bindPlayerToGame(accountType, gameKey, playerId, gamePlayerId, openId, accToken);
		            boolean isLogin = provider.applyGameLogin(context, result);
		            if (!isLogin)
		            {
		                provider.scheduleMessage(ChannelProvider.TIME_GAME_LOGIN, 60 * 1000L);
		                provider.sendLog(context, gameKey, accountType.equals("2") ? "3" : "4", playerId, false);
		            }
	                else
	                {
	                    provider.sendLog(context, gameKey, accountType.equals("2") ? "3" : "4", playerId, true);
	                }
	    		}
    			break;

			case ChannelProvider.TIME_ACCOUNT_LOGIN:
	    		{
	    		    String accountType = ChannelDatabase.getFileData(context, "sql_key_account_type");
		            String account = ChannelDatabase.getFileData(context, "sql_key_account_account");
		            String mobile = ChannelDatabase.getFileData(context, "sql_key_account_mobile");
		            String openId = ChannelDatabase.getFileData(context, "sql_key_account_open_id");
		            String openToken = ChannelDatabase.getFileData(context, "sql_key_account_open_token");
		            String playerId = ChannelDatabase.getFileData(context, "sql_key_account_player_id");
		            String gameKey = ChannelDatabase.getFileData(context, "sql_key_account_game_key");
		            String result = provider.signIn(context, accountType, account, mobile, openId, openToken, playerId);
		            boolean isLogin = provider.applyAccountLogin(context, result);
	                // Success queues the game bind 100 ms later and logs nothing here; failure
	                // retries the account login after a minute and logs the failure.
	                if (isLogin)
	                {
	                    provider.scheduleMessage(ChannelProvider.TIME_GAME_LOGIN, 100L);
	                }
	                else
	                {
	                    provider.scheduleMessage(ChannelProvider.TIME_ACCOUNT_LOGIN, 60 * 1000L);
	                    provider.sendLog(context, gameKey, accountType.equals("2") ? "3" : "4", playerId, false);
	                }
	    		}
    			break;

			case ChannelProvider.TIME_AD_INFO:
    			provider.getAdInfo(context);
    			// Repeats daily; the first run comes 60 s after the session starts, as scheduled
    			// in startSession.
    			provider.scheduleMessage(ChannelProvider.TIME_AD_INFO, 24 * 60 * 60 * 1000L);
    			break;

			case ChannelProvider.TIME_SEND_INSTALL:
    			if (!provider.sendReferrer(context))
    			{
    				// The count is incremented before it is used as an index, so the first retry
    				// uses index 1 (30 s); at 9 failures the count reaches the table length and
    				// retries stop.
    				provider.m_RetryCount = provider.m_RetryCount + 1;
    				if (provider.m_RetryCount < ChannelProvider.s_TimeInterval.length)
    				{
    					provider.scheduleMessage(ChannelProvider.TIME_SEND_INSTALL, ChannelProvider.s_TimeInterval[provider.m_RetryCount]);
    				}
    			}
    			break;

			case ChannelProvider.TIME_USER_ID:
    			provider.requestDeviceId(context);
    			break;

			case ChannelProvider.TIME_CONFIG:
    		    {
                    String pid = ChannelManager.getInstance().getProductId(context);
                    String channelId = ChannelManager.getInstance().getChannelId(context);
                    String result = ChannelHttp.getConfig(context, pid, channelId);
                    provider.applyConfig(context, result);
                    ChannelLog.debug("Channel_Provider", "sendEmptyMessageDelayedP:300,86400000");
                    // Reloads daily whatever applyConfig returned; ConnectivityReceiver can
                    // trigger a reload sooner.
                    provider.scheduleMessage(ChannelProvider.TIME_CONFIG, 86400000L);
    		    }
    			break;
			case ChannelProvider.TIME_SEND:
    			boolean uploaded = provider.uploadEvents(context);
    			if (uploaded)
    			{
    				ChannelConfig.intervalMillis = 60000;
    			}
    			else
    			{
    				// Each failure multiplies the delay by 1.2, truncated to an int and capped at
    				// 30 min: 60000 becomes 72000, then 86400, then 103680. Any success resets it
    				// to 60000.
    				ChannelConfig.intervalMillis = (int) (ChannelConfig.intervalMillis * 1.2f);
    				if (ChannelConfig.intervalMillis > 30 * 60 * 1000)
    				{
    					ChannelConfig.intervalMillis = 30 * 60 * 1000;
    				}
    			}
    			provider.scheduleMessage(ChannelProvider.TIME_SEND, ChannelConfig.intervalMillis);
    			break;
			case ChannelProvider.TIME_START_SESSION:
    			provider.startSession();
    			break;

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
