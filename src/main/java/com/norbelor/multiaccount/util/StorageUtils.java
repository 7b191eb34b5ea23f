/*
 * Queries the state of primary external storage and the free space on it or on a given path. The
 * mount checks all compare against getExternalStorageState, which turns any exception into an
 * empty string, so each check then returns false.
 */
package com.norbelor.multiaccount.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
	public static String getExternalStorageState() {
		String result = "";
		try {
			result = Environment.getExternalStorageState();
		} catch (Exception e){}
		return result;
	}
	
	public static boolean isSdCardMounted(){
		return Environment.MEDIA_MOUNTED.equals(getExternalStorageState());
	}

	public static boolean isSdCardUnmounted(){
		return Environment.MEDIA_UNMOUNTED.equals(getExternalStorageState());
	}

	public static boolean isSdCardShared(){
		return Environment.MEDIA_SHARED.equals(getExternalStorageState());
	}

	public static boolean isPathInSdCard(String path){
		// Plain prefix test on the path string; a null path throws NullPointerException.
		return path.startsWith(Environment.getExternalStorageDirectory().getPath());
	}

    public static boolean isSdcardAvaiableSpace(int lastSize){
    	boolean ret =  false;
        if (getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            String mountPoint = path.getPath();
            StatFs stat = new StatFs(mountPoint);
            long blockSize = stat.getBlockSize();
            long blocks = stat.getAvailableBlocks();
            // Converts free bytes to whole megabytes: 4096-byte blocks with 262144 available give
            // 1073741824 bytes, or 1024 MB, and the result is true only if that is strictly
            // greater than lastSize.
            long availSize = (blockSize * blocks) / (1024 * 1024);
            if (availSize > lastSize)
            	ret = true;
        }
        return ret;
    }
    
    public static long getUsableSpace(File file) {
        long usable = 0;
        // On API 9 and later the File API reports usable bytes directly; older releases multiply
        // block size by available blocks from StatFs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            usable = file.getUsableSpace();
        } else {
            StatFs stat = new StatFs(file.getPath());
            long blockSize = stat.getBlockSize();
            long blocks = stat.getAvailableBlocks();
            usable = blockSize * blocks;
        }
        return usable;
    }

}
