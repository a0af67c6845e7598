package com.melrator.www;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's media scanner: each scan completes at once and calls its listener, which
 * Robolectric's own shadow never does.
 */
@Implements(MediaScannerConnection.class)
public class ScanCompletingMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            if (callback != null) {
                callback.onScanCompleted(path, null);
            }
        }
    }
}
