/*
 * As DLManager calls it, each transfer ends with either onFinish, given the completed file, or
 * onError, given a message.
 */
package com.galrenix.common.downloader.interfaces;

import java.io.File;

/**
 * Callbacks of one DLManager download, called on its background thread.
 */
public interface DLTaskListener {

    /**
     * The share of the file written so far, 0 to 100; 100 once the file is complete.
     */
    void onProgress(int progress);

    void onFinish(File file);

    void onError(String error);
}
