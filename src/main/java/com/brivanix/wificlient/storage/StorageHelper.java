package com.brivanix.wificlient.storage;

import android.os.Environment;

import com.brivanix.wificlient.LocationStore;
import com.brivanix.wificlient.storage.model.StorageDir;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StorageHelper {
    private static final StorageHelper INSTANCE = new StorageHelper();

    public static StorageHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The external storage when mounted, then the app's own files folder; null when there is none.
     */
    public List<StorageDir> getStorageDirs() {
        List<StorageDir> dirs = new ArrayList<StorageDir>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dirs.add(new StorageDir(Environment.getExternalStorageDirectory().getPath()));
        }
        File files = LocationStore.getContext().getFilesDir();
        if (files != null) {
            dirs.add(new StorageDir(files.getPath()));
        }
        return dirs.isEmpty() ? null : dirs;
    }
}
