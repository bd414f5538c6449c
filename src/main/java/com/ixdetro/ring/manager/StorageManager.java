/*
 * Lazily created single holder of the app's folders under the SD root. Its constructor makes the
 * root, cache, temp, rings and rings-temp folders when an SD root is found. The folder getters
 * pass the matching folder constant to FileUtils.mkDirs, except getDownDir, which returns the
 * rings folder itself. getShareFile builds a file path under the SD root.
 */
package com.ixdetro.ring.manager;

import com.ixdetro.libary.util.FileUtils;
import com.ixdetro.libary.util.StorageUtils;
import com.ixdetro.ring.util.C;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * sd卡文件管理
 */
public class StorageManager {

    private static StorageManager instance = null;

    public static StorageManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check under the lock
        // stops two racing first callers from each building one.
        if (instance == null) {
            synchronized (StorageManager.class) {
                if (instance == null) {
                    instance = new StorageManager();
                }
            }
        }
        return instance;
    }

    private StorageManager() {
        try {
            List<String> dirs = new ArrayList<String>();

            String sdRoot = StorageUtils.getSdRoot();
            // Without an SD root no folders are made, yet the instance is still created and
            // returned.
            if (sdRoot != null) {
                dirs.add(sdRoot + C.DIR.ROOT);
                dirs.add(sdRoot + C.DIR.CACHE);
                dirs.add(sdRoot + C.DIR.TEMP);
                dirs.add(sdRoot + C.DIR.RINGS);
                dirs.add(sdRoot + C.DIR.RINGS_TEMP);

                for (String dir : dirs) {
                    File tmp = new File(dir);
                    if (!tmp.exists()) {
                        tmp.mkdirs();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 主目录
     */
    public File getRootDir() {
        return FileUtils.mkDirs(C.DIR.ROOT);
    }

    /**
     * 下载文件夹
     */
    public File getRingsDir() {
        return FileUtils.mkDirs(C.DIR.RINGS);
    }

    /**
     * 下载临时文件夹
     */
    public File getRingTempDir() {
        return FileUtils.mkDirs(C.DIR.RINGS_TEMP);
    }

    /**
     * 临时文件夹
     */
    public File getTempDir() {
        return FileUtils.mkDirs(C.DIR.TEMP);
    }

    /**
     * 缓存目录
     */
    public File getCacheDir() {
        return FileUtils.mkDirs(C.DIR.CACHE);
    }

    /**
     * 下载文件夹，直接使用RingsDir
     */
    public File getDownDir() {
        // Downloads and the local ring scan therefore share one folder, so the two path prefixes
        // in LocalRingsLoader are the same.
        return getRingsDir();
    }

    /**
     * 分享文件
     */
    public File getShareFile() {
        String sdRoot = StorageUtils.getSdRoot();
        // Null when no SD root is found.
        return sdRoot != null ? new File(sdRoot + C.FILE.SHARE) : null;
    }

}
