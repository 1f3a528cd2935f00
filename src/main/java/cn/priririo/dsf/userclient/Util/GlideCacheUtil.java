/*
 * Reports the size of Glide's internal disk image cache and clears it, through one lazily created
 * shared instance. The size comes from walking the default cache folder under the app cache
 * directory and summing file lengths. The total is then printed in KB, MB or GB with two decimals.
 * Clearing goes through Glide itself and moves off the main thread when called there.
 */
package cn.priririo.dsf.userclient.Util;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Glide 图片缓存：大小与清除
 */
public class GlideCacheUtil {

    private static GlideCacheUtil instance;

    public static synchronized GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /**
     * Size of Glide's disk cache folder as text, e.g. "0.00KB", "512.00KB", "1.50MB".
     */
    public String getCacheSize(Context context) {
        // Reads the folder directly rather than asking Glide, so only the default cache location
        // is measured; a missing folder gives 0.00KB.
        File dir = new File(context.getCacheDir(), InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR);
        return formatSize(folderSize(dir));
    }

    /**
     * Clears the disk cache. Glide requires a background thread for this, so a call from the main
     * thread starts one.
     */
    public void clearImageDiskCache(final Context context) {
        // The application context is used so the background thread holds no activity.
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread is not awaited, so the method returns before clearing ends, and a
                    // size read right after may still show the old value.
                    Glide.get(appContext).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(appContext).clearDiskCache();
        }
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static String formatSize(long bytes) {
        // Never below KB: 500 bytes gives 0.49KB, and 1,572,864 bytes is 1536 KB, over 1024, so it
        // becomes 1.50MB.
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return scale(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return scale(mb) + "MB";
        }
        return scale(mb / 1024) + "GB";
    }

    private static String scale(double value) {
        // new BigDecimal(double) keeps the exact binary value, and HALF_UP then rounds it to two
        // places.
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
