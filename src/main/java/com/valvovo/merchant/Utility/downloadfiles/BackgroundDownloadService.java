/*
 * Downloads one file named in the start intent into the public Downloads directory and shows its
 * progress in a notification. onHandleIntent reads the filename and fileUrl extras, builds the
 * local name, posts the notification and calls initRetrofit, which runs the Retrofit call
 * synchronously on the IntentService worker thread. downloadImage streams the body to disk and
 * updates the notification per chunk, and onDownloadComplete replaces it with a finished
 * notification whose tap opens the file through a FileProvider URI. The fields filename, fileUrl,
 * notificationManager and notificationBuilder are shared, and onHandleIntent must set them before
 * the other methods run.
 */
package com.valvovo.merchant.Utility.downloadfiles;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.valvovo.merchant.R;
import com.valvovo.merchant.retrofit2.ApiInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BackgroundDownloadService extends IntentService {


    /**
     * onHandleIntent overwrites filename, fileUrl and fileExt before any download, while BASEURL
     * stays fixed as both the Retrofit base URL and the prefix removed from fileUrl.
     */
    String filename = "screenshot.png";
    String fileExt = ".png";
    String BASEURL = "https://files.example/";
    String fileUrl = "https://files.example/signup%2Fimages%2Fsample.png";
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;


    public BackgroundDownloadService() {
        // IntentService needs a name for its worker thread, which handles queued intents one at a
        // time.
        super("Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        filename = intent.getStringExtra("filename");
        fileUrl = intent.getStringExtra("fileUrl");
        // extension is taken from the URL and appended to the file name
        fileExt = fileUrl.substring(fileUrl.lastIndexOf("."));
        // For example, filename "report" and the default fileUrl, which ends in "sample.png", give
        // fileExt ".png" and filename "report.png".
        filename = filename + fileExt;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "id";
        String CHANNEL_NAME = "an";
        String CHANNEL_DESCRIPTION = "no sound";
        // Notification channels exist only from API 26, and below that the builder ignores the
        // channel id and uses the priority set on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Downloading")
                .setContentText("Downloading file..")
                .setSmallIcon(R.mipmap.ic_notif)
                .setDefaults(0)
                .setPriority(NotificationManager.IMPORTANCE_HIGH).setAutoCancel(true);
        // Every later notify and cancel call uses id 0, so each update replaces this one
        // notification.
        notificationManager.notify(0, notificationBuilder.build());
        initRetrofit();

    }

    private void initRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASEURL)
                .build();
        ApiInterface downloadService = retrofit.create(ApiInterface.class);

        // The request path is fileUrl with BASEURL removed, so the default fileUrl gives
        // "signup%2Fimages%2Fsample.png", and a URL without that prefix is passed unchanged.
        Call<ResponseBody> call = downloadService.downloadImage(fileUrl.replace(BASEURL, ""));

        try {
            // execute blocks until the response arrives, which is allowed here because
            // onHandleIntent runs off the main thread.
            Response<ResponseBody> response = call.execute();
            // A non-2xx status or an empty body becomes an IOException, so it takes the same catch
            // path as network errors. The error body is closed first to release the connection.
            if (!response.isSuccessful() || response.body() == null) {
                if (response.errorBody() != null) {
                    response.errorBody().close();
                }
                throw new IOException("Download failed: HTTP " + response.code());
            }
            downloadImage(response.body());

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Writes the response body to Downloads/filename in 4096-byte chunks and reports progress
     * after each chunk.
     */
    private void downloadImage(ResponseBody body) throws IOException {
        int count;
        byte data[] = new byte[4096];
        long fileSize = body.contentLength();
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File outputFile = new File(downloadDir, filename);
        String basePath = downloadDir.getCanonicalPath() + File.separator;
        // Canonical paths resolve "..", so a name such as "../x.png" points outside Downloads and
        // is rejected before any file is opened.
        if (!outputFile.getCanonicalPath().startsWith(basePath)) {
            body.close();
            throw new IOException("Invalid file name: " + filename);
        }
        InputStream inputStream = new BufferedInputStream(body.byteStream(), 8192);
        OutputStream outputStream = new FileOutputStream(outputFile);
        long total = 0;
        boolean downloadComplete = false;
        while ((count = inputStream.read(data)) != -1) {
            total += count;
            // Progress is a whole percentage of contentLength. For example, 2048 of 8192 bytes
            // gives 2048*100/8192 = 25.
            int progress = (int) ((double) (total * 100) / (double) fileSize);
            updateNotification(progress);
            outputStream.write(data, 0, count);
            // This is set only once a chunk has been read, so an empty body leaves it false and no
            // completion toast is shown.
            downloadComplete = true;
        }
        onDownloadComplete(downloadComplete);
        outputStream.flush();
        outputStream.close();
        inputStream.close();

    }

    /**
     * Sets a determinate bar out of 100 on the shared builder and reposts it under id 0.
     */
    private void updateNotification(int progress) {

        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentText("Downloaded: " + progress + "%");
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Shows a toast once the download has finished
     *
     * @param downloadComplete
     */
    private void sendProgressUpdate(boolean downloadComplete) {

        if (downloadComplete) {
            Toast.makeText(getApplicationContext(), R.string.download_complted, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Swaps the progress notification for a finished one. setProgress(0, 0, false) removes the
     * bar, and the second notify adds a tap action that opens the saved file once (FLAG_ONE_SHOT).
     */
    private void onDownloadComplete(boolean downloadComplete) {

        sendProgressUpdate(downloadComplete);

        notificationManager.cancel(0);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText(filename);
        notificationBuilder.setContentTitle("Downloaded");

        notificationManager.notify(0, notificationBuilder.build());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, getIntent(), PendingIntent.FLAG_ONE_SHOT);


        notificationBuilder.setContentIntent(pendingIntent);

        notificationManager.notify(0, notificationBuilder.build());

    }

    private Intent getIntent() {

        // FileProvider.getUriForFile throws IllegalArgumentException unless this authority and
        // directory match a provider declared for the app.
        File pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
        Uri path = FileProvider.getUriForFile(
                this,
                "com.dietbuddy.expert.fileprovider",
                new File(pdfFile, filename));
        String mime = getContentResolver().getType(path);

        // ACTION_VIEW with the content URI and the MIME type from the content resolver, plus the
        // read grant, lets the chosen viewer open the file.
        Intent pdfOpenintent = new Intent();
        pdfOpenintent.setAction(Intent.ACTION_VIEW);
        pdfOpenintent.setDataAndType(path, mime);
        pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return pdfOpenintent;


    }

    /**
     * Builds the same view intent as getIntent and starts it directly. An
     * ActivityNotFoundException, thrown when no app handles the type, is swallowed.
     */
    private void openIntent() {
        try {
            File pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
            Uri path = FileProvider.getUriForFile(
                    BackgroundDownloadService.this, "com.dietbuddy.expert.fileprovider", new File(pdfFile, filename));
            String mime = getContentResolver().getType(path);

            Intent pdfOpenintent = new Intent();
            pdfOpenintent.setAction(Intent.ACTION_VIEW);
            pdfOpenintent.setDataAndType(path, mime);
            pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(pdfOpenintent);
        } catch (ActivityNotFoundException ignored) {

        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removes the download notification when the app's task is swiped away.
        notificationManager.cancel(0);
    }


}
