/*
 * Keeps a queue of events and a key/value store in two tables, EventTable and FileDataTable,
 * reached through the app's content resolver. Events come in through insertEvent, which drops a
 * row whose key and date already exist, or through incrementCounter. They are read back when due
 * or by send state, and move between sendState 0 and 1 through updates or are deleted. Most
 * methods are static synchronized, so calls from different threads take turns on the class lock.
 * Errors are mostly printed and turned into null, false, 0 or "" results instead of being thrown.
 */
package com.calsario.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ChannelDatabase {

    /**
     * Changes only sendState, on the one row whose ID matches the record. A failure is printed and
     * swallowed, so the caller can't tell whether the row changed.
     */
    static synchronized void updateSendState(Context context, EventRecord record, int sendState) {
        try {
            ContentValues values = new ContentValues();
            values.put("sendState", sendState);
            context.getContentResolver().update(ChannelUtils.getTableUri(context, "EventTable"), values, "ID=?", new String[]{String.valueOf(record.getId())});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Puts events stuck in the sending state back into the queue, delayed by six hours.
    static synchronized void retryFailedEvents(Context context) {
        try {
            List<EventRecord> result = loadEventsByState(context, 1);
            for (EventRecord r : result) {
                ContentValues values = new ContentValues();
                values.put("sendState", 0);
                // loadEventsByTime tests date + time, so adding 21600000 ms to time moves the due
                // point. For example, date D and time 60000 are due at D+60000, and after one
                // retry at D+21660000.
                values.put("time", r.getTime() + 21600000L);
                context.getContentResolver().update(ChannelUtils.getTableUri(context, "EventTable"), values, "ID=?", new String[]{String.valueOf(r.getId())});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike retryFailedEvents, this puts every state-1 row back to 0 in one update and leaves
     * time alone, so those rows are due again at their old point.
     */
    static synchronized void resetSendState(Context context) {
        try {
            ContentValues values = new ContentValues();
            values.put("sendState", 0);
            context.getContentResolver().update(ChannelUtils.getTableUri(context, "EventTable"), values, "sendState=?", new String[]{String.valueOf(1)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static synchronized List<EventRecord> loadEventsByTime(Context context, long time, int net) {
        Cursor cursor = null;
        try {
            // A row is due when date + time <= the given time and its net is at least the
            // argument. For example, date 1000 and time 500 give 1500, which passes when called
            // with 1600. ORDER BY and the 1000-row limit are carried in the selection string, not
            // the sortOrder argument.
            String sql = "(time + date )<=" + String.valueOf(time) + " AND net>=" + net + " ORDER BY date ASC limit 0,1000";
            cursor = context.getContentResolver().query(ChannelUtils.getTableUri(context, "EventTable"), null, sql, null, null);
            // Returns null rather than an empty list when nothing matches or the cursor is null,
            // so callers must check for null.
            if (cursor != null && cursor.getCount() != 0) {
                List<EventRecord> records = new ArrayList<>();
                while (cursor.moveToNext()) {
                    EventRecord event = new EventRecord();
                    event.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                    event.setEventType(cursor.getInt(cursor.getColumnIndex("eventType")));
                    event.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                    event.setKey(cursor.getString(cursor.getColumnIndex("key")));
                    event.setValue(cursor.getString(cursor.getColumnIndex("value")));
                    event.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    event.setNet(cursor.getInt(cursor.getColumnIndex("net")));
                    event.setEventNet(cursor.getInt(cursor.getColumnIndex("eventNet")));
                    records.add(event);
                }
                return records;
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // The finally block closes the cursor on every path, including the early returns and
            // the catch.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps columns the same way as loadEventsByTime but filters only on sendState, with no
     * ordering or limit.
     */
    static synchronized List<EventRecord> loadEventsByState(Context context, int sendState) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ChannelUtils.getTableUri(context, "EventTable"), null, "sendState=?", new String[]{String.valueOf(sendState)}, null);
            if (cursor != null && cursor.getCount() != 0) {
                List<EventRecord> records = new ArrayList<>();
                while (cursor.moveToNext()) {
                    EventRecord event = new EventRecord();
                    event.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                    event.setEventType(cursor.getInt(cursor.getColumnIndex("eventType")));
                    event.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                    event.setKey(cursor.getString(cursor.getColumnIndex("key")));
                    event.setValue(cursor.getString(cursor.getColumnIndex("value")));
                    event.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    event.setNet(cursor.getInt(cursor.getColumnIndex("net")));
                    event.setEventNet(cursor.getInt(cursor.getColumnIndex("eventNet")));
                    records.add(event);
                }
                return records;
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    static synchronized void insertEvent(Context context, long date, String key, String value, long time, int eventType, int net) {
        // Rows are unique by key and date: a second insert with the same pair is dropped without
        // notice, even if its value differs. eventExists yields false on error, so the insert then
        // goes ahead.
        if (!eventExists(context, key, date)) {
            try {
                ContentValues values = new ContentValues();
                values.put("eventType", eventType);
                values.put("date", date);
                values.put("key", key);
                values.put("value", value);
                values.put("time", time);
                values.put("net", net);
                // eventNet is sampled from ChannelUtils.getNetwork when the row is inserted, while
                // net is whatever the caller passed. sendState is not put here.
                values.put("eventNet", ChannelUtils.getNetwork(context));
                context.getContentResolver().insert(ChannelUtils.getTableUri(context, "EventTable"), values);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Not synchronized itself, but it runs inside incrementCounter, which holds the class lock. It
     * rewrites value on every row matching key and date.
     */
    private static void updateEventValue(Context context, long date, String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put("value", value);
            context.getContentResolver().update(ChannelUtils.getTableUri(context, "EventTable"), values, "key=? AND date=?", new String[]{key, String.valueOf(date)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static synchronized boolean eventExists(Context context, String key, long date) {
        Cursor cursor = null;
        boolean eventExists = false;
        try {
            // The COUNT(*) projection gives one row whose first column is the match count, read
            // with getInt(0).
            cursor = context.getContentResolver().query(ChannelUtils.getTableUri(context, "EventTable"), new String[]{"COUNT(*) AS r_count"}, "key=? AND date=?", new String[]{key, String.valueOf(date)}, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) >= 1) {
                eventExists = true;
            }
        } catch (Exception ex) {
            eventExists = false;
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventExists;
    }

    static synchronized void incrementCounter(Context context, String key, long date) {
        // readCounter gives 0 when no row exists or the value can't be parsed, so count 1 is taken
        // as the first occurrence. For example, a stored value that decodes to "4" becomes 5 and
        // takes the update branch.
        int count = readCounter(context, key, date) + 1;
        String value = ChannelCodec.encode(String.valueOf(count));
        if (count == 1) {
            // The first occurrence is stored with time 86400000 (one day), eventType 6 and net 9.
            // If a row exists but its value failed to parse, count is 1 and insertEvent skips it
            // as a duplicate, so the stored value is left unchanged.
            insertEvent(context, date, key, value, 86400000L, 6, 9);
        } else {
            updateEventValue(context, date, key, value);
        }
    }

    private static synchronized int readCounter(Context context, String key, long date) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = context.getContentResolver().query(ChannelUtils.getTableUri(context, "EventTable"), new String[]{"value"}, "key=? AND date=?", new String[]{key, String.valueOf(date)}, null);
            // Only the first matching row is read, and its value is decoded before parsing.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                String countText = ChannelCodec.decode(cursor.getString(cursor.getColumnIndex("value")));
                try {
                    count = ChannelUtils.parseInt(countText);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    count = 0;
                }
            }
        } catch (Exception ex2) {
            count = 0;
            ex2.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    static synchronized void saveFileData(Context context, String key, String data) {
        try {
            // getFileData returns null only when no row exists and returns "" when the lookup
            // throws. So a failed lookup leads to an update, which matches nothing if the key is
            // new.
            if (getFileData(context, key) != null) {
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("value", data);
                context.getContentResolver().update(ChannelUtils.getTableUri(context, "FileDataTable"), values, "key=?", new String[]{key});
            } else {
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("value", data);
                context.getContentResolver().insert(ChannelUtils.getTableUri(context, "FileDataTable"), values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Returns null when no row exists for the key, "" when the row can't be read.
    public static synchronized String getFileData(Context context, String key) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ChannelUtils.getTableUri(context, "FileDataTable"), new String[]{"value"}, "key=?", new String[]{String.valueOf(key)}, null);
            if (c != null && c.getCount() != 0) {
                if (c.moveToFirst()) {
                    return c.getString(0);
                }
                return "";
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns true unless the resolver throws, so true does not mean any row was deleted.
     */
    static synchronized boolean deleteEventsByKey(Context context, String key) {
        boolean result = true;
        try {
            context.getContentResolver().delete(ChannelUtils.getTableUri(context, "EventTable"), "key=?", new String[]{key});
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Removes every state-1 row outright, where resetSendState and retryFailedEvents keep those
     * rows and requeue them.
     */
    static synchronized boolean deleteSendingEvents(Context context) {
        boolean result = true;
        try {
            context.getContentResolver().delete(ChannelUtils.getTableUri(context, "EventTable"), "sendState=?", new String[]{String.valueOf(1)});
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Not synchronized, and logs through ChannelLog instead of printing. An error returns 0, the
     * same as an empty table.
     */
    static int countEvents(Context context) {
        int count = 0;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ChannelUtils.getTableUri(context, "EventTable"), new String[]{"COUNT(*) AS r_count"}, null, null, null);
            if (c != null && c.moveToFirst()) {
                count = c.getInt(0);
                ChannelLog.verbose("Channel_SQL", "countRecord count:" + count);
            }
        } catch (Exception ex) {
            ChannelLog.warn("Channel_SQL", "countRecord exception:" + ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    static synchronized boolean clearTypedEvents(Context context) {
        boolean result = false;
        Cursor cursor = null;
        List<String> rowIdArray = new ArrayList<>();
        try {
            // Selects rows of eventType 3, 4 or 5, oldest date first, at most 3000 of them.
            String sql = "eventType=? OR eventType=? OR eventType=? ORDER BY date ASC limit 0,3000";
            cursor = context.getContentResolver().query(ChannelUtils.getTableUri(context, "EventTable"), null, sql, new String[]{String.valueOf(3), String.valueOf(4), String.valueOf(5)}, null);
            // false here means nothing matched; the catch also returns false. A caller can't tell
            // the two cases apart.
            if (cursor == null || cursor.getCount() == 0) {
                return false;
            }
            // Delete in batches of 500 ids
            while (cursor.moveToNext()) {
                String rowId = String.valueOf(cursor.getInt(cursor.getColumnIndex("ID")));
                rowIdArray.add(rowId);
                // A batch is flushed at every 500th id. For example, 1200 ids delete at 500 and at
                // 1000, and the last 200 go in the block after the loop.
                if (rowIdArray.size() > 0 && rowIdArray.size() % 500 == 0) {
                    deleteEventsByIds(context, rowIdArray.toArray(new String[rowIdArray.size()]));
                    rowIdArray.clear();
                }
            }
            // Deletes the ids left over after the last full batch of 500.
            if (!rowIdArray.isEmpty()) {
                deleteEventsByIds(context, rowIdArray.toArray(new String[rowIdArray.size()]));
                rowIdArray.clear();
            }
            // deleteEventsByIds does not catch its own exceptions. A failed batch jumps to the
            // catch and returns false, even though earlier batches are already deleted.
            result = true;
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            ChannelLog.error("Channel_SQL", ex.toString());
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void deleteEventsByIds(Context context, String[] rowIds) {
        // Builds one "?" per id so the ids bind as arguments. For example, three ids give "ID in
        // (?,?,?)". Both callers pass a non-empty array.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rowIds.length; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        ChannelLog.verbose("Channel_SQL", "process....... " + sb);
        context.getContentResolver().delete(ChannelUtils.getTableUri(context, "EventTable"), "ID in (" + sb.toString() + ")", rowIds);
    }
}
