/*
 * Shows a non-cancelable horizontal progress dialog, then downloads file_url on an AsyncTask into
 * the app's external downloads folder. The file is named after the URL's last path segment. The
 * background step reports percentages through publishProgress, and onProgressUpdate sets them on
 * the dialog. onPostExecute closes the dialog and calls exactly one listener method; both run on
 * the UI thread. start must run on the UI thread, since it shows a dialog and starts the
 * AsyncTask.
 */
package com.syvovik.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at file_url into the app's download folder while a progress dialog shows
 * the percentage, then hands the file's path to onDownloadSuccess, or calls onDownloadError.
 */
public class ProgressDialogDownload {
    private static final String TAG = "ProgressDialogDownload";

    private Context context;
    private String file_url;
    private CallBackDownloadListener listener;

    public interface CallBackDownloadListener {
        void onDownloadSuccess(String file_path);

        void onDownloadError();
    }

    public ProgressDialogDownload(Context context, String file_url, CallBackDownloadListener listener) {
        this.context = context;
        this.file_url = file_url;
        this.listener = listener;
    }

    public void start() {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Downloading...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
        // A URL ending in /files/kiosk.apk saves to kiosk.apk. An existing file of that name is
        // overwritten by the FileOutputStream.
        final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Uri.parse(file_url).getLastPathSegment());

        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(file_url).openConnection();
                    // Any status but 200 ends the download as a failure, before a file is opened.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.e(TAG, file_url + " answered HTTP " + connection.getResponseCode());
                        return false;
                    }
                    // The length is -1 when the server sends none. In that case no progress is
                    // published and the bar stays at 0.
                    int length = connection.getContentLength();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (length > 0) {
                                // done is a long, so done * 100 can't overflow on large files. For
                                // example, 50,000 of 200,000 bytes gives 25.
                                publishProgress((int) (done * 100 / length));
                            }
                        }
                    }
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, file_url + ": " + e);
                    return false;
                } finally {
                    // Runs on success and on failure alike, releasing the connection.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                dialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                dialog.dismiss();
                if (success) {
                    listener.onDownloadSuccess(file.getAbsolutePath());
                } else {
                    listener.onDownloadError();
                }
            }
        }.execute();
    }
}
