package com.tortenor.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands in for the phone's download service behind DownloadManager, which Robolectric records but
 * does not run: fetches each pending request's address over HTTP (e.g. from {@link MetadataServer}),
 * writes the body to the request's destination, sets the request's status and size and sends
 * ACTION_DOWNLOAD_COMPLETE, as the system does when a download ends.
 */
public final class StandInDownloads {

    private StandInDownloads() {
    }

    /** Runs every download that is still pending; returns how many ended. */
    public static int runPending(Context context) throws IOException {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        int ended = 0;
        for (long id = 0; id <= shadow.getRequestCount(); id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
            if (shadowRequest.getStatus() == DownloadManager.STATUS_SUCCESSFUL
                    || shadowRequest.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            run(shadowRequest);
            Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
            context.sendBroadcast(done);
            ended++;
        }
        return ended;
    }

    private static void run(ShadowDownloadManager.ShadowRequest request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            int code = connection.getResponseCode();
            if (code != 200) {
                connection.disconnect();
                request.setStatus(DownloadManager.STATUS_FAILED);
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            File destination = new File(request.getDestination().getPath());
            try (OutputStream out = new FileOutputStream(destination)) {
                out.write(body.toByteArray());
            }
            request.setTotalSize(body.size());
            request.setBytesSoFar(body.size());
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (IOException e) {
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
    }
}
