package com.dralerio.droidplugin.process;

import android.content.Context;
import android.util.SparseArray;

/**
 * Keeps one ProcessRecord per plugin process pid, from acquire until release.
 */
public class ProcessHelper {
    private final SparseArray<ProcessRecord> records = new SparseArray<ProcessRecord>();

    public ProcessHelper(Context context) {
        // the records live in the manager's process and need nothing of the context
    }

    /**
     * Returns the record of this pid, made on the first call; later calls keep what it holds.
     */
    public synchronized ProcessRecord acquire(int pid, String pkg, int type, String provider) {
        ProcessRecord record = records.get(pid);
        if (record == null) {
            record = new ProcessRecord(pid, pkg, type, provider);
            records.put(pid, record);
        }
        return record;
    }

    /**
     * Drops the record of this pid if it came through this provider.
     */
    public synchronized void release(int id, String provider) {
        ProcessRecord record = records.get(id);
        if (record != null && (provider == null || provider.equals(record.provider))) {
            records.remove(id);
        }
    }

    public synchronized void update(int pid, String pkg, int type, String provider) {
        ProcessRecord record = records.get(pid);
        if (record == null) {
            acquire(pid, pkg, type, provider);
        } else {
            record.packageName = pkg;
            record.type = type;
            record.provider = provider;
        }
    }
}
