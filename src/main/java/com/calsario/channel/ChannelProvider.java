/*
 * Serves a two-table SQLite store (events and key/value file data) as a content provider, and also
 * schedules background network jobs on its own handler thread. onCreate registers the URIs, opens
 * the database helper, starts the handler thread and queues the session start. ProviderHandler
 * then runs each delayed message by calling back into this class, and ConnectivityReceiver and
 * call() queue more. Jobs are keyed by the TIME_* codes, and scheduleMessage replaces any pending
 * message with the same code, so each job has at most one pending run. HTTP results are persisted
 * as ChannelDatabase key/value entries that later jobs read back.
 */
package com.calsario.channel;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.norbelor.analytics.StatsFacade;

public class ChannelProvider extends ContentProvider
{
	private static final String TAG 						= "Channel_Provider";
	private static final String EVENT_TABLE_NAME 			= "EventTable";
	private static final String FILE_DATA_TABLE_NAME 		= "FileDataTable";

	/**
	 * The position in this array is the UriMatcher code registered in onCreate: code 0 selects
	 * EventTable and code 1 selects FileDataTable.
	 */
	private static final String[] tableNames = { EVENT_TABLE_NAME, FILE_DATA_TABLE_NAME };
	private DbHelper m_DbHelper;
	private Handler m_Handler 								= null;

	/**
	 * Set when the first install send is queued, so later triggers from startSession or call() in
	 * the same instance do not queue another first attempt.
	 */
	private boolean m_IsSendInstallScheduled			 		= false;
	
	//HANDLER MESSAGES
    static final int TIME_START_SESSION						= 100;
    static final int TIME_SEND 								= 200;
    static final int TIME_CONFIG 							= 300;
    static final int TIME_USER_ID				 			= 400;
    static final int TIME_SEND_INSTALL 						= 500;
    static final int TIME_AD_INFO 							= 600;
    static final int TIME_ACCOUNT_LOGIN						= 700;
    static final int TIME_GAME_LOGIN						= 800;
    
    
    /**
     * Retry delays in milliseconds for the install send, indexed by m_RetryCount after it is
     * incremented. The first failure waits 30000 ms (index 1), then 30 s, 2 min, 5 min, 20 min, 1
     * h, 6 h and 24 h follow, and once the count reaches 9 no further attempt is queued.
     */
    static final Long[] s_TimeInterval = { 10000L, 30000L, 30000L, 120000L, 300000L, 20 * 60000L, 60 * 60000L, 6 * 60 * 60000L, 24 * 60 * 60000L };

	/**
	 * Number of failed install-send attempts so far; ProviderHandler reads and increments it on
	 * the handler thread.
	 */
	int m_RetryCount 										= 0;
	private BroadcastReceiver m_Receiver 					= null;

    //URI MATCHER
    private static final UriMatcher uriMatcher 				= new UriMatcher(UriMatcher.NO_MATCH);
    
	public ChannelProvider()
	{
		super();
	}
	
	//ON CREATE
	@Override
	public boolean onCreate()
	{
		ChannelLog.verbose(TAG, "Provider onCreate.....");
		// URIs are registered only when an authority is found; otherwise matchTable returns -1 for
		// every URI and the CRUD methods return null or 0.
		String auth = ChannelUtils.getAuthority(getContext());
		if (!TextUtils.isEmpty(auth))
		{
			uriMatcher.addURI(auth, EVENT_TABLE_NAME, 0);
			uriMatcher.addURI(auth, FILE_DATA_TABLE_NAME, 1);
		}
		m_DbHelper = new DbHelper(getContext());
		// The handler must exist before the scheduleMessage call below, because scheduleMessage
		// silently drops messages while m_Handler is null.
		startHandlerThread();
		createReceiver();
        // Session setup runs 50 ms later on the handler thread instead of here, so receiver
        // registration and database reads happen off the calling thread.
        scheduleMessage(TIME_START_SESSION, 50L);
        return true;
	}

	/**
	 * Public entry point that forwards to the overridden attachInfo below.
	 */
	public void channelAttachInfo(Context context, ProviderInfo info)
	{
		attachInfo(context, info);
	}

	@Override
	public void attachInfo(Context context, ProviderInfo info)
	{
		ChannelLog.verbose(TAG, "attachInfo.....");
		super.attachInfo(context, info);
	}
	
	//SYSTEM ACTION BROADCAST
	final void startSession()
	{
		// Runs on the handler thread via TIME_START_SESSION. A registration failure is only
		// printed, so the session continues without connectivity-triggered uploads.
		try
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			getContext().registerReceiver(m_Receiver, filter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Runs before any TIME_SEND can fire, because uploads are queued only later by
		// ConnectivityReceiver.
		ChannelDatabase.resetSendState(getContext());

        // Resets the shared upload backoff to one minute. The same value is the first delay for
        // the ad-info lookup, which ProviderHandler then repeats daily.
        ChannelConfig.intervalMillis = 60000;
        scheduleMessage(TIME_AD_INFO, ChannelConfig.intervalMillis);

		// The install send is queued here only when the promotion flag is set or a referrer is
		// already stored; otherwise it waits for call("call_appsflyer").
		boolean shouldSendInstall = ChannelManager.getInstance().loadPromotionFlag(getContext()) || !TextUtils.isEmpty(ChannelDatabase.getFileData(getContext(), "receive_reffer"));
        if (shouldSendInstall)
        {
        	sendInstallIfNeeded();
        }
	}

	//HANDLER AND SCHEDULE MESSAGE
	void scheduleMessage(int what, long time)
	{
		// Removing pending messages with the same code means a new schedule replaces an earlier
		// one instead of adding to it. For example, two connectivity changes 10 s apart leave a
		// single TIME_SEND, due 60 s after the second.
		if (m_Handler != null)
		{
			ChannelLog.debug(TAG, "sendEmptyMessageDelayed:" + what + "," + time);
    		m_Handler.removeMessages(what);
    		m_Handler.sendEmptyMessageDelayed(what, time);
		}
	}
	
	private void createReceiver()
	{
		try
		{
			//BROADCAST RECEIVER
			m_Receiver = new ConnectivityReceiver(this);
		}
		catch (Throwable e)
		{
			ChannelLog.warnException("system.err", e);
			e.printStackTrace();
		}
	}

	private void startHandlerThread()
	{
		HandlerThread handlerThread = new HandlerThread("channelSDK");
		handlerThread.start();
		// The handler runs on the started thread's looper, so every scheduled job, including
		// blocking HTTP calls, executes there one at a time.
		m_Handler = new ProviderHandler(this, handlerThread.getLooper());
	}

    final void sendLog(Context context, String gameKey, String gameOperator, String playerId, boolean isSuccess)
    {
        // Logs a login outcome through StatsFacade under the event name "GIB" with one-letter
        // keys: game key, player ID, operator code and a "1"/"0" success flag.
        HashMap<String, String> map = new HashMap<String, String>(3);
        map.put("G", gameKey);
        map.put("Y", playerId);
        map.put("M", gameOperator);
        map.put("S", isSuccess ? "1" : "0");
        StatsFacade.log(context, "GIB", map);
    }
	
    //SEND INSTALL
	boolean sendReferrer(Context context)
	{
		// Returns true only when the server replies exactly "ok"; the stored is_send_install value
		// "1" then stops sendInstallIfNeeded from queuing again. An exception counts as a failure
		// and drives the retry delays in ProviderHandler.
		boolean isSuccess = false;
		try
		{
			String result = ChannelHttp.sendAppsflyer(context);
			ChannelLog.verbose(TAG, "sendReffer result: " + result);
			if ("ok".equals(result))
			{
				ChannelDatabase.saveFileData(context, "is_send_install", "1");
				isSuccess = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isSuccess;
	}

	//CHANNEL INFO MODULE
    final void requestDeviceId(Context context)
    {
        try
        {
            // On success the new user ID is broadcast only to this app's package and then stored.
            // An empty reply, success=false, or any exception (including a missing JSON field)
            // retries after one hour; after a success nothing reschedules this job.
            String result = ChannelHttp.getDeviceConfig(context);
            if (!TextUtils.isEmpty(result))
            {
                JSONObject res = new JSONObject(result);
                if (res.getBoolean("success"))
                {
                    String uid = res.getString("userId");
                    Intent intent = new Intent("com.norbelor.analysis.action.DEVICE_ID_CHANGE");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("com.norbelor.analysis.extra.DEVICE_ID", uid);
                    context.sendBroadcast(intent);
                    ChannelManager.getInstance().setUserId(context, uid);
                    // is_new_user becomes "1" only when statusCode is 200, and "0" for any other
                    // code.
                    ChannelDatabase.saveFileData(context, "is_new_user", (res.getInt("statusCode") == 200 ? "1" : "0"));
                }
                else
                {
                    scheduleMessage(TIME_USER_ID, 60 * 60L * 1000);
                }
            }
            else
            {
                scheduleMessage(TIME_USER_ID, 60 * 60L * 1000);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            scheduleMessage(TIME_USER_ID, 60 * 60L * 1000);
        }
    }
    
    /**
     * Sends one batch of stored events plus an optional check-in event, and returns whether
     * ProviderHandler should treat the attempt as a success when it resets or lengthens its
     * backoff. No network gives false, nothing to send gives true, and an empty or non-"ok" reply
     * gives false.
     */
    final boolean uploadEvents(Context context)
	{
		boolean postSuccess = false;
		try
		{
			if (!ChannelUtils.isNetworkAvailable(context))
			{
				return postSuccess;
			}
			List<EventRecord> list = new ArrayList<EventRecord>();
			long correctionTime = ChannelUtils.getCorrectionTime(context);
			// endTime is the device clock shifted by the correction offset; it bounds which events
			// are loaded and is also the check-in timestamp.
			long endTime = System.currentTimeMillis() + correctionTime;
			// The current network type indexes minRuleByNetwork to choose the rule passed to the
			// query.
			List<EventRecord> records = ChannelDatabase.loadEventsByTime(context, endTime, ChannelConfig.minRuleByNetwork[ChannelUtils.getNetwork(context)]);
			if (records != null)
			{
				for (EventRecord record : records)
				{
					// Stops taking records once the list's string form reaches 512000 characters
					// or the list holds 1000 records; the remaining records stay unmarked. The
					// check runs before each add, so the last record taken can push the length
					// past the limit.
					if (list.toString().length() >= 512000 || list.size() >= 1000)
					{
						break;
					}
					ChannelLog.verbose(TAG, "list.toString().length:" + list.toString().length());
					list.add(record);
					// Each record taken is marked with send state 1 before the POST;
					// deleteSendingEvents or retryFailedEvents is called once the reply arrives.
					ChannelDatabase.updateSendState(context, record, 1);
				}
			}
			boolean shouldPostCheckinEvent = false;
			long lastCheckinEventTimeMs = ChannelUtils.parseTime(ChannelDatabase.getFileData(context, "checkin_time"));
			// A check-in event is added only when more than six hours (21600000 ms) have passed
			// since the last confirmed check-in. For example, a last check-in 7 h before endTime
			// gives 25200000 > 21600000, so one is added.
			if ((endTime - lastCheckinEventTimeMs) > 21600000L)
			{
				String checkinKey = ChannelManager.getInstance().getCheckinKey(context);
				if (!TextUtils.isEmpty(checkinKey))
				{
					long date = correctionTime + System.currentTimeMillis();
					EventRecord record = new EventRecord();
    				record.setEventType(4);
    				record.setDate(date);
    				record.setKey(checkinKey);
    				// Type 4 is the check-in record, and its value is the encoded endTime; it is
    				// only added to the outgoing list, never inserted into the event table.
    				record.setValue(Codec.encode(String.valueOf(endTime)));
    				record.setEventNet(ChannelUtils.getNetwork(context));
    				list.add(record);
    				shouldPostCheckinEvent = true;
				}
			}
			if (list != null && list.size() > 0)
			{
				ChannelLog.verbose(TAG, "size:" + list.size());
				String data = buildEventData(list);
				ChannelLog.verbose(TAG, "data:" + data);
                String result = ChannelHttp.sendData(context, data);
                if (!TextUtils.isEmpty(result))
                {
    				JSONObject res = new JSONObject(result);
    				// The reply must contain a date field and a content field; a missing one
    				// throws, and the catch block then calls retryFailedEvents.
    				long date = res.getLong("date");
    				postSuccess = "ok".equals(res.getString("content"));
    				if (postSuccess)
    				{
						if (shouldPostCheckinEvent)
						{
							// The check-in time advances only after the server confirms, so after
							// a failed send the check-in is still due on the next attempt.
							ChannelDatabase.saveFileData(context, "checkin_time", String.valueOf(endTime));
						}
        				ChannelDatabase.deleteSendingEvents(context);
    				}
    				else
    				{
    					ChannelDatabase.retryFailedEvents(context);
    				}
    				// Device time is read again after the reply, and the server date minus that
    				// time is saved as sql_offset_time whether or not the content was "ok".
    				endTime = System.currentTimeMillis();
    				//SAVE OFFSET TIME
					ChannelDatabase.saveFileData(context, "sql_offset_time", String.valueOf(date - endTime));
    			}
    			else
    			{
    				ChannelDatabase.retryFailedEvents(context);
    				return false;
    			}
                return postSuccess;
			}
			// Reached only when there was nothing to send; returning true keeps the handler's
			// interval at its one-minute base.
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ChannelDatabase.retryFailedEvents(context);
		}
		catch (Throwable e)
		{
			// Errors that are not Exceptions skip retryFailedEvents and return the current
			// postSuccess.
			e.printStackTrace();
		}
		return postSuccess;
	}
    
    /**
     * Stores a config reply and deletes stored events for each parsed key whose value is not
     * blank, returning true once the reply parses. The request time is saved before parsing, so
     * even an unparsable reply restarts the 24-hour window that ConnectivityReceiver checks. An
     * empty or "null" reply changes nothing and returns false.
     */
    boolean applyConfig(Context context, String result)
    {
    	ChannelLog.debug(TAG, "config:" + result);
    	try
    	{
    		if (!TextUtils.isEmpty(result) && !"null".equals(result))
    		{
    			//SAVE LAST REQUEST CONFIG TIME
    			ChannelDatabase.saveFileData(context, "configResquestTime", String.valueOf(System.currentTimeMillis()));
        		JSONObject data = new JSONObject(result);
        		String configVer = data.optString("config_ver");
        		ChannelDatabase.saveFileData(context, "sql_config_ver", configVer);
        		ChannelLog.debug(TAG, "ver:" + configVer);
        		String keysText = data.optString("keys");
        		ChannelLog.debug(TAG, "keys:" + keysText);
        		ChannelDatabase.saveFileData(context, "sql_keys", keysText);
        		Map<String, String> keys = ChannelUtils.parseKeys(keysText);
        		for (Map.Entry<String, String> entry : keys.entrySet())
        		{
        			String value = entry.getValue();
					if (!ChannelUtils.isBlank(value))
					{
						String key = entry.getKey();
    					ChannelDatabase.deleteEventsByKey(context, key);
					}
        		}
        		return true;
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	return false;
    }
    
    /**
     * Concatenates one payload per record with no separator, passing every record the same ext_key
     * value, which is read once per batch.
     */
    private String buildEventData(List<EventRecord> list)
    {
    	StringBuilder sb = new StringBuilder();
    	String ext = ChannelDatabase.getFileData(getContext(), "ext_key");
    	for (EventRecord record : list)
    	{
    		String data = ChannelUtils.buildEventPayload(record.getEventNet(), record.getEventType(), record.getDate(), record.getKey(), record.getValue(), ext);
    		sb.append(data);
    	}
    	return sb.toString();
    }
    
    @Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		Cursor cur = null;
		int id = matchTable(uri);
		// An unmatched URI (id -1) skips the database and returns null; a query error is printed
		// and also returns null.
		if (id >= 0 && id <= tableNames.length)
		{
			SQLiteDatabase db = m_DbHelper.getReadableDatabase();
			if (db != null)
			{
				try
				{
					cur = db.query(tableNames[id], projection, selection, selectionArgs, null, null, sortOrder);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return cur;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Uri ret = null;
		int id = matchTable(uri);
		// Returns the URI with the new row ID appended, or null when the URI does not match, the
		// insert throws, or the row ID is not positive.
		if (id >= 0 && id <= tableNames.length)
		{
			SQLiteDatabase db = m_DbHelper.getWritableDatabase();
			if (db != null)
			{
				try
				{
					long rowId = db.insert(tableNames[id], "_id", values);
					if (rowId > 0)
					{
						ret = uri.buildUpon().appendPath(String.valueOf(rowId)).build();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int ret = 0;
		int id = matchTable(uri);
		// Returns the number of deleted rows, or 0 when the URI does not match or the delete
		// throws.
		if (id >= 0 && id <= tableNames.length)
		{
			SQLiteDatabase db = m_DbHelper.getWritableDatabase();
			if (db != null)
			{
				try
				{
					ret = db.delete(tableNames[id], selection, selectionArgs);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		int id = matchTable(uri);
		int result = 0;
		// Returns the number of updated rows, or 0 when the URI does not match or the update
		// throws.
		if (id >= 0 && id <= tableNames.length)
		{
			SQLiteDatabase db = m_DbHelper.getWritableDatabase();
			if (db != null)
			{
				try
				{
					result = db.update(tableNames[id], values, selection, selectionArgs);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	private class DbHelper extends SQLiteOpenHelper
	{
		private final static String DB_NAME 		= "channelTable.db";
		/**
		 * At version 2 the event table has an eventNet column; onUpgrade adds it to older
		 * databases, while createEventTable includes it from the start.
		 */
		private final static int DB_VERSION = 2;
		public DbHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
			ChannelLog.debug(TAG, "DBHelper new......");
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			ChannelLog.debug(TAG, "DBHelper onCreate......");
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			ChannelLog.debug(TAG, "DBHelper onUpgrade......");
			// Only databases older than version 2 get the eventNet column through ALTER TABLE.
			if (oldVersion < 2)
			{
				String sql = "ALTER TABLE " + EVENT_TABLE_NAME + " ADD COLUMN eventNet INT DEFAULT(0) ";
				db.execSQL(sql);
			}
		}

		private void createTables(SQLiteDatabase db)
		{
			createEventTable(db);
			createFileDataTable(db);
		}

		private void createEventTable(SQLiteDatabase db)
		{
			String sql =
					"CREATE TABLE if NOT EXISTS " + EVENT_TABLE_NAME + " (" +
							"ID INTEGER PRIMARY KEY, " +
							"eventNet INTEGER DEFAULT 0, " +
							"eventType INTEGER DEFAULT 0, " +
							"date INTEGER DEFAULT 0, " +
							"key TEXT, " +
							"value TEXT, " +
							"time INTEGER DEFAULT 0, " +
							"net INTEGER DEFAULT 9, " +
							"sendState INTEGER DEFAULT 0 )";
			db.execSQL(sql);
		}

		private void createFileDataTable(SQLiteDatabase db)
		{
			String sql =
					"CREATE TABLE if NOT EXISTS " + FILE_DATA_TABLE_NAME + " (" +
							"_id INTEGER PRIMARY KEY, " +
							"key TEXT, " +
							"value TEXT )";
			db.execSQL(sql);
		}
	}

	/**
	 * Returns the UriMatcher code for the URI, or -1 when it does not match or matching throws.
	 */
	private int matchTable(Uri uri)
	{
		int id = -1;
		try
		{
			int code = uriMatcher.match(uri);
			if (code >= 0 && code < tableNames.length * 2)
				id = code;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return id;
	}
	
	@Override
	public Bundle call(String method, String arg, Bundle extras)
	{
		// Each recognised method only queues work on the handler thread and returns at once;
		// unknown names do nothing here, and the base class result is always returned.
		if ("call_get_key_config".equals(method))
		{
        	scheduleMessage(TIME_CONFIG, 100L);
		}
        else if ("call_user_id".equals(method))
        {
        	scheduleMessage(TIME_USER_ID, 100L);
        }
        else if ("call_appsflyer".equals(method))
        {
        	sendInstallIfNeeded();
        }
        else if ("call_account_login".equals(method))
        {
        	// Pending account and game logins are cancelled first, so a game bind queued by an
        	// earlier login cannot run ahead of the new account login.
        	m_Handler.removeMessages(TIME_ACCOUNT_LOGIN);
        	m_Handler.removeMessages(TIME_GAME_LOGIN);
        	scheduleMessage(TIME_ACCOUNT_LOGIN, 100L);
        }
		return super.call(method, arg, extras);
	}
	
    final String signIn(Context context, String accountType, String account, String mobile, String openId, String openToken, String playerId)
    {
    	return ChannelHttp.signIn(context, accountType, account, mobile, openId, openToken, playerId);
    }
    
	final String bindPlayerToGame(String accountType, String gameKey, String playerId, String gamePlayerId, String openId, String token)
    {
    	return ChannelHttp.bindPlayerToGame(accountType, gameKey, playerId, gamePlayerId, openId, token);
    }
    
    /**
     * Returns the reply's success flag, and writes account fields only when that flag is true; an
     * empty or unparsable reply returns false. The player ID comes from the user object when
     * present, otherwise from the top level, and is also set as the PI extra.
     */
    final boolean applyAccountLogin(Context context, String result)
    {
    	boolean login = false;
    	try
    	{
			if (!TextUtils.isEmpty(result))
			{
				ChannelLog.debug(TAG, "read result : " + result.length());
				JSONObject res = new JSONObject(result);
				login = res.optBoolean("success");
				if (!login)
				{
					return login;
				}
				ChannelDatabase.saveFileData(context, "sql_key_account_token", res.optString("token"));
				JSONObject user = res.optJSONObject("user");
				String playerId = null;
				if (user != null)
				{
					playerId = user.optString("playerId");
					ChannelDatabase.saveFileData(context, "sql_key_account_account", user.optString("account"));
					ChannelDatabase.saveFileData(context, "sql_key_account_mobile", user.optString("mobile"));
					ChannelDatabase.saveFileData(context, "sql_key_account_nick_name", user.optString("nickName"));
					ChannelDatabase.saveFileData(context, "sql_key_account_avatar", user.optString("avatar"));
					ChannelDatabase.saveFileData(context, "sql_key_account_open_id", user.optString("openId"));
				}
				else
				{
					playerId = res.optString("playerId");
				}
				ChannelDatabase.saveFileData(context, "sql_key_account_player_id", playerId);
				Map<String, String> extra = new HashMap<String, String>(1);
				extra.put("PI", playerId);
				ChannelManager.getInstance().setExtra(context, extra);
			}
    	}
    	catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
		return login;
    }
    
	/**
	 * Stores every field whenever the reply parses, even when success is false, and returns that
	 * success flag, or false for empty or unparsable input. A missing string is stored as empty, a
	 * missing noticeStatus as "false", and a missing loginTime as "0".
	 */
	final boolean applyGameLogin(Context context, String result)
    {
    	boolean login = false;
    	try
    	{
			if (!TextUtils.isEmpty(result))
			{
				ChannelLog.debug(TAG, "read result : " + result.length());
				JSONObject res = new JSONObject(result);
				login = res.optBoolean("success");
				String gamePlayerId = res.optString("gamePlayerId");
				ChannelDatabase.saveFileData(context, "sql_key_account_game_player_id", gamePlayerId);
				ChannelDatabase.saveFileData(context, "sql_key_account_notice_status", String.valueOf(res.optBoolean("noticeStatus")));
				ChannelDatabase.saveFileData(context, "sql_key_account_game_token", res.optString("token"));
				ChannelDatabase.saveFileData(context, "sql_key_account_login_time", String.valueOf(res.optLong("loginTime")));
				Map<String, String> extra = new HashMap<String, String>(2);
				extra.put("GPI", gamePlayerId);
				extra.put("PI", res.optString("playerId"));
				ChannelManager.getInstance().setExtra(context, extra);
			}
    	}
    	catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
		return login;
    }
    
    //SEND INSTALL
    void sendInstallIfNeeded()
    {
    	// An install already confirmed by sendReferrer, or one already queued in this instance, is
    	// not queued again; the first attempt runs 10 s later, and failures then follow
    	// s_TimeInterval.
    	boolean isInstallSuccess = ChannelUtils.parseInt(ChannelDatabase.getFileData(getContext(), "is_send_install")) == 1;
    	if (!m_IsSendInstallScheduled && !isInstallSuccess)
    	{
    		ChannelLog.verbose(TAG, "sendInstall.........");
    		m_IsSendInstallScheduled = true;
    		scheduleMessage(TIME_SEND_INSTALL, 10 * 1000L);
    	}
    }

    //AD ID
    public void getAdInfo(final Context context)
    {
        // AsyncTask runs the lookup on its own executor, so the handler thread returns without
        // waiting for it.
        new AdInfoTask(this, context).execute();
    }
    
    /**
     * Unregisters the receiver and cancels the pending jobs listed, then drops the handler and
     * closes the database; after this, scheduleMessage does nothing because m_Handler is null.
     */
    public void onDestroy()
    {
    	getContext().unregisterReceiver(m_Receiver);
    	m_Receiver = null;
    	m_Handler.removeMessages(TIME_CONFIG);
    	m_Handler.removeMessages(TIME_SEND_INSTALL);
    	m_Handler.removeMessages(TIME_SEND);
    	m_Handler.removeMessages(TIME_AD_INFO);
    	m_Handler.removeMessages(TIME_USER_ID);
    	m_Handler.removeMessages(TIME_START_SESSION);
    	m_Handler = null;
    	m_DbHelper.close();
    	m_DbHelper = null;
    }
}
