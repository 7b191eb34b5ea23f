/*
 * Reports process heap figures and device memory figures. Heap numbers come from Runtime; the rest
 * come from VMRuntime and Process methods looked up once, by reflection, in the constructor. Each
 * getter checks its Method for null, and the scalar getters return 0 when a lookup failed or a
 * call gives a non-Long result. getDeviceTotalMemoryK reads the first value that getMemoryInfo
 * parses from /proc/meminfo.
 */
package com.norbelor.multiaccount.system.memory;

import android.os.Build;

import com.norbelor.multiaccount.util.ReflectUtils;

import java.lang.reflect.Method;

public class MemoryInfoReader {
    private Runtime runtime = Runtime.getRuntime();
    /**
     * VMRuntime instance that externalBytesMethod is invoked on; null if getRuntime could not be
     * called.
     */
    private Object vmRuntime;
    private Method externalBytesMethod;
    private Method freeMemoryMethod;
    private Method readProcLinesMethod;
    /**
     * Labels passed to readProcLines, created on first use. Their order fixes the order of the
     * values in the result array.
     */
    private String[] meminfoKeys;

    // Hidden platform APIs are resolved by reflection
    public MemoryInfoReader() {
        this.vmRuntime = ReflectUtils.invokeMethod(null, null, "dalvik.system.VMRuntime", null,
                "getRuntime");
        if (this.vmRuntime != null) {
            Class<?> vmRuntimeClass = this.vmRuntime.getClass();
            if (vmRuntimeClass != null) {
                this.externalBytesMethod = ReflectUtils.getMethod(vmRuntimeClass,
                        "getExternalBytesAllocated");
            }
        }
        Class<?> processClass = ReflectUtils.getClass(null, "android.os.Process");
        if (processClass != null) {
            this.freeMemoryMethod = ReflectUtils.getMethod(processClass, "getFreeMemory");
        }
        if (processClass != null) {
            this.readProcLinesMethod = ReflectUtils.getMethod(processClass, "readProcLines",
                    new Class[]{String.class, String[].class, long[].class});
        }
    }

    public long getDeviceFreeMemory() {
        if (this.freeMemoryMethod != null) {
            Object result = ReflectUtils.invokeMethod(null, this.freeMemoryMethod);
            // A null result from a failed call is not a Long, so it also yields 0.
            if (result instanceof Long) {
                return ((Long) result).longValue();
            }
        }
        return 0;
    }

    public long getDeviceTotalMemoryK() {
        long[] values = getMemoryInfo(null);
        // /proc/meminfo reports kB, so the result is in kilobytes; 0 if meminfo could not be read.
        return (values == null || values.length < 1) ? 0 : values[0];
    }

    private long getHeapAvailableV14() {
        Runtime runtime = this.runtime;
        // Growth room (max − total) plus the free space inside the current heap. For example, max
        // 256 MB, total 100 MB and free 20 MB give 176 MB.
        return (((runtime.maxMemory() - this.runtime.totalMemory()) + this.runtime.freeMemory
                ()));
    }

    private long getHeapAvailableLegacy() {
        // Growth room minus external allocations, with no term for free space inside the heap. The
        // external term is 0 when its reflective call is unavailable.
        return (this.runtime.maxMemory() - this.runtime.totalMemory() - getExternalBytesAllocated());
    }

    public long getProcessBitmapAvailableMemory() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? getHeapAvailableV14() : getHeapAvailableLegacy();
    }

    public long getProcessMaxMemory() {
        return this.runtime.maxMemory();
    }

    public long getExternalBytesAllocated() {
        if (this.externalBytesMethod != null) {
            Object result = ReflectUtils.invokeMethod(this.vmRuntime, this.externalBytesMethod);
            if (result instanceof Long) {
                return ((Long) result).longValue();
            }
        }
        return 0;
    }

    public long[] getMemoryInfo(long[] values) {
        // Without the reflective method, values is returned exactly as passed, possibly null.
        if (this.readProcLinesMethod != null) {
            if (this.meminfoKeys == null) {
                this.meminfoKeys = new String[]{"MemTotal:", "MemFree:", "Buffers:", "Cached:"};
            }
            // A caller's array is reused only if it has a slot for every key; otherwise a fresh
            // 4-element array is allocated and returned.
            if (values == null || values.length < this.meminfoKeys.length) {
                values = new long[this.meminfoKeys.length];
            }
            // readProcLines fills values in key order: MemTotal, MemFree, Buffers, Cached.
            ReflectUtils.invokeMethod(null, this.readProcLinesMethod, "/proc/meminfo",
                    this.meminfoKeys, values);
        }
        return values;
    }
}
