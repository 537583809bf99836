package com.brivanix.wificlient.storage.model;

/**
 * A storage folder the app may write to.
 */
public final class StorageDir {
    public final String path;

    public StorageDir(String path) {
        this.path = path;
    }
}
