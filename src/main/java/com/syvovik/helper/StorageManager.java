package com.syvovik.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The kiosk's folders in external storage (QQ_SelfEvent/ads_top/, config/, picture_slip/,
 * picture_logo/) and the files in them.
 */
public class StorageManager {
    private static final String ROOT_FOLDER = "QQ_SelfEvent";

    /**
     * The folders are the same for every context.
     */
    public StorageManager(Context context) {
    }

    /**
     * sub_folder is written with both slashes, as "/ads_top/"; the path ends with a slash, so a
     * file name can be appended.
     */
    public String getPathAds(String sub_folder) {
        // For example, "/ads_top/" gives ".../QQ_SelfEvent/ads_top/". Writing there needs the
        // storage permission (QueQActivity.isStoragePermissionGranted).
        return new File(Environment.getExternalStorageDirectory(), ROOT_FOLDER).getAbsolutePath() + sub_folder;
    }

    /**
     * The names of the files in the folder, in name order; null when the folder can't be read.
     */
    public ArrayList<String> getAdsFileName(String path) {
        File[] files = new File(path).listFiles();
        // listFiles returns null when the path is missing or is not a folder.
        if (files == null) {
            return null;
        }
        ArrayList<String> names = new ArrayList<>();
        for (File file : files) {
            // Subfolders are skipped.
            if (file.isFile()) {
                names.add(file.getName());
            }
        }
        // This is plain string order, case-sensitive, so "10.jpg" sorts before "2.jpg".
        Collections.sort(names);
        return names;
    }
}
