package com.android.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.android.objects.MyQueue;
import com.android.progressview.ProgressDialogHelper;
import com.android.url.ImageUrlBuilder;
import com.android.utils.AppUtils;
import com.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a wallpaper at the saved image quality into the app's storage folder, under the name
 * AppUtils finds saved images by, while a loading overlay covers the activity. The result and
 * the queue entry then go to the listener.
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, Boolean> {
    private String tag = "ImageDownloadTask";

    private Activity activity;
    private Context context;
    private MyQueue item;
    private DownloadListener listener;
    private ProgressDialogHelper progressDialog;

    // orientation is the caller's screen orientation (1 portrait, 2 landscape). The image paths
    // carry no orientation, so the download does not depend on it.
    public ImageDownloadTask(Activity activity, MyQueue item, int orientation, DownloadListener listener) {
        this.activity = activity;
        // doInBackground uses only this application context for settings, resources and the
        // folder, never the activity.
        this.context = activity.getApplicationContext();
        this.item = item;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The overlay is made here, on the main thread, before the background work starts;
        // onPostExecute dismisses it.
        progressDialog = new ProgressDialogHelper(activity);
        progressDialog.setColor(Color.parseColor("#673AB7"));
        progressDialog.run();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File file = null;
        HttpURLConnection connection = null;
        try {
            // 0 is the original size; any other value is the size in the image path.
            int imageQuality = AppUtils.getInt(context, "image_quality_frequency", 720);
            String imageUrl;
            if (imageQuality == 0) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // The original size is asked for at the screen's full pixel size.
                imageUrl = ImageUrlBuilder.getFullImageUrl(context, item.photo, metrics.widthPixels, metrics.heightPixels);
            } else {
                imageUrl = ImageUrlBuilder.getImageUrl(context, item.photo, imageQuality, false);
            }
            Logger.log(tag, "Downloading:" + imageUrl);

            // For example, id "12" and file "cat" give "Animals Birds_12_cat.jpg", so both must be
            // set.
            String fileName = "Animals Birds_" + item.photo.id + "_" + item.photo.file + ".jpg";
            file = new File(AppUtils.getDownloadFolder(context, true), fileName);
            Logger.log(tag, "Saving Path:" + file.getPath());

            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setInstanceFollowRedirects(true);
            // This call sends the request; with redirects followed, the code is the final
            // response's.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Any code but 200 counts as failure. No file has been written yet, so the catch
                // has nothing to delete.
                throw new IOException("HTTP " + responseCode + " for " + imageUrl);
            }

            InputStream in = connection.getInputStream();
            // An existing file of the same name is truncated and overwritten.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            // True only once the whole stream has been copied and both streams closed.
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            // A partly written file would otherwise count as a saved image.
            if (file != null && file.exists()) {
                file.delete();
            }
            return false;
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        try {
            progressDialog.dismiss();
            // Not reached when the task is cancelled, since onPostExecute then does not run.
            listener.onDownloadFinished(result, item);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
