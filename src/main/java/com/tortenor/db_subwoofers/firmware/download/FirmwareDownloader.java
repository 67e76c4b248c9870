/*
 * Wraps DownloadManager for the firmware file. An instance queues one download of a URL into a
 * fixed file and returns the DownloadManager id. The static helpers turn that id into a
 * whole-number percentage and decide whether the percentage has risen since the last check.
 */
package com.tortenor.db_subwoofers.firmware.download;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import timber.log.Timber;

public class FirmwareDownloader {

    private final File file;
    private final String url;
    private final DownloadManager downloadManager;

    public FirmwareDownloader(File file, String url, DownloadManager downloadManager) {
        this.file = file;
        this.url = url;
        this.downloadManager = downloadManager;
    }

    // Queues a silent download of the url into the target file
    public long enqueueDownload() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                .setVisibleInDownloadsUi(false)
                .setDestinationUri(Uri.fromFile(file));

        // The returned id is what getDownloadProgress() needs later to look the download up.
        return downloadManager.enqueue(request);
    }

    public static int getDownloadProgress(final long downloadId, final DownloadManager downloadManager) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // A missing or empty cursor gives progress 0; where a cursor exists it is closed on both
        // paths.
        if (cursor != null && cursor.moveToFirst()) {
            int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            cursor.close();
            Timber.v("FileDownloadHelper: { bytesDownloaded: %d, bytesTotal: %d, enqueueId: %d } ", bytesDownloaded, bytesTotal, downloadId);
            // A total of 0 or less means the size is not yet known, and progress stays 0.
            if (bytesTotal > 0) {
                // Integer percent rounded down: 512 of 2048 bytes gives 512*100/2048 = 25.
                return bytesDownloaded * 100 / bytesTotal;
            } else {
                Timber.v("File download size size unknown. unable calculate progress");
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return 0;
    }

    public static boolean hasProgressed(int lastProgess, int progress) {
        Timber.d("Checking if firmware download has progressed, lastProgress: %d currentProgress %d", lastProgess, progress);
        // Strictly greater: an unchanged value, such as 25 followed by 25, returns false.
        return progress > lastProgess;
    }
}
