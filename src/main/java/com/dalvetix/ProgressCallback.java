/*
 * Callback for progress reports: a completed count out of a total, plus a byte count.
 */
package com.dalvetix;

public interface ProgressCallback {
    void onProgress(int completed, int total, int bytesTransferred);
}
