/*
 * Queues one download with the system DownloadManager into the public Downloads directory and
 * listens for the system's download-complete broadcast to report whether that download succeeded.
 * The receiver is registered after enqueue and unregisters itself on the first broadcast carrying
 * this download's id, so it reports onSuccess or onFailure at most once.
 */
package download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * Downloads a file with the system DownloadManager into Downloads/&lt;folder&gt;/&lt;title&gt;.&lt;ext&gt;
 * and reports the end of that download.
 */
public class FileDownloader {

    public interface DownloadListener {
        void onStart();

        void onSuccess();

        void onFailure();
    }

    public void download(Context context, String description, String folder, String title, String ext,
                         String url, final DownloadListener listener) {
        try {
            // The service lookup, the registration and the unregister in onReceive all use this
            // one application context, so the receiver is removed from the same context it was
            // added to.
            final Context appContext = context.getApplicationContext();
            final DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title);
            request.setDescription(description);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The subpath is folder/title.ext, e.g. folder "docs", title "report" and ext "pdf"
            // give Downloads/docs/report.pdf.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, folder + "/" + title + "." + ext);
            final long id = manager.enqueue(request);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // The broadcast arrives for every finished download on the device; a missing
                    // id extra reads as -1 and is ignored like any other foreign id.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                        return;
                    }
                    appContext.unregisterReceiver(this);
                    Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
                    // An empty cursor or any status other than successful counts as a failure.
                    boolean done = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                    cursor.close();
                    if (done) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // From Android 13 on a receiver for another app's broadcast must be registered as exported.
            if (Build.VERSION.SDK_INT >= 33) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
            listener.onStart();
        } catch (Exception e) {
            // Any exception while queuing or registering ends in onFailure, and onStart is then
            // not called.
            listener.onFailure();
        }
    }
}
