/*
 * Runs a foreground service that works through a queue of pending chat file uploads, stored as a
 * JSON list under the "pref_upload_data" preference, one head entry at a time. For the head entry
 * it asks the API for upload targets, uploads a video thumbnail first when needed, then uploads
 * the file through UploadTask and writes the returned URLs into the stored message JSON. The
 * result then goes to an open chat screen by local broadcast, or into CommonData's message maps
 * and out over a Faye client. Most paths end by dropping the head and re-entering
 * uploadFileServerCall, or by clearing preferences and stopping once the queue is empty. The
 * apiInProgress flag stops a second upload from starting while one is in flight.
 */
package com.eltabex.utils.filePicker;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltabex.Config;
import com.eltabex.HippoApplication;
import com.eltabex.HippoConfig;
import com.eltabex.R;
import com.eltabex.activities.FuguChatActivity;
import com.eltabex.aws.AwsData;
import com.eltabex.aws.ImageUploadInterface;
import com.eltabex.aws.UploadTask;
import com.eltabex.database.CommonData;
import com.eltabex.datastructure.FuguAppConstant;
import com.eltabex.model.FileuploadModel;
import com.eltabex.model.Message;
import com.eltabex.retrofit.APIError;
import com.eltabex.retrofit.ResponseResolver;
import com.eltabex.retrofit.RestClient;
import com.eltabex.utils.DateUtils;
import com.eltabex.utils.Log;
import com.eltabex.utils.filelogger.Logger;

import faye.FayeServiceListener;
import faye.FuguAgentFayeClient;
import faye.FuguAgentMetaMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadingService extends Service implements FayeServiceListener,
        FuguAppConstant, ProgressRequestBody.UploadCallbacks {

    private static final String TAG = UploadingService.class.getSimpleName();
    /**
     * Pattern used to parse a message's UTC sent time; outputFormat turns it into the local day
     * key used for date header entries in the sent map.
     */
    private String inputFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private String outputFormat = "yyyy-MM-dd";
    /**
     * Created lazily by getClient and shared by publishing, reconnect handling and stopFayeClient;
     * null until the first network-backed upload attempt.
     */
    FuguAgentFayeClient mClient = null;
    /**
     * The builder and manager are set by updateNotification and reused by updateProgress, so
     * progress updates replace the same foreground notification instead of building a new one.
     */
    NotificationCompat.Builder builder;
    /**
     * Current head of the upload queue. It is reassigned whenever the queue is re-read, so
     * callbacks that must keep a specific entry copy the reference first.
     */
    FileuploadModel fileuploadModel;
    private Handler h;
    private Runnable r;
    /**
     * Set just before the upload-target request is enqueued. It is cleared on failure, before
     * advancing the queue, and after local message updates, so re-entrant calls return early
     * instead of starting a parallel upload.
     */
    boolean apiInProgress;
    /**
     * Incremented on every updateNotification call and used as the initial progress value out of
     * 100.
     */
    int counter = 0;
    NotificationManager manager;

    /**
     * Gson type token for List<FileuploadModel>, used for every read and write of the stored queue
     * so the JSON round-trips as typed models.
     */
    private Type fileuploadType = new TypeToken<List<FileuploadModel>>() {
    }.getType();
    ArrayList<FileuploadModel> fileuploadModels = new ArrayList<FileuploadModel>();
    /**
     * Toggled by onProgressUpdate to decide which progress pass reaches the notification; reset to
     * true when a new upload begins.
     */
    boolean isFirstTime;

    public UploadingService() {
    }

    /**
     * Started-only service: returning null means clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the ongoing "uploading" notification and stores the builder and manager in fields for
     * later progress updates. Each call also advances counter, so the first notification starts at
     * progress 1 of 100.
     */
    private Notification updateNotification() {
        Context context;
        counter++;
        context = getApplicationContext();
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O, notifications need a channel, so one is created (or re-registered) under
        // a fixed id before the builder is made; older versions use the context-only builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("hippo_file_uploading",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("File uploading");
            manager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(this, "hippo_file_uploading");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setProgress(100, counter, false);

        // setOnlyAlertOnce keeps the repeated notify calls from updateProgress from alerting the
        // user again on each update.
        Notification notification = builder.setContentTitle(getString(R.string.uploading))
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setContentText(getString(R.string.uploading_in_progress))
                .setSmallIcon(R.mipmap.hippo_notif)
                .setOngoing(true).build();

        return notification;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system delivers when it restarts a START_STICKY service, so it
        // is treated like a start request and resumes the stored queue. Any action without "start"
        // stops the service instead.
        if (intent == null || intent.getAction().contains("start")) {
            // startForeground must come before the upload begins so the service is promoted to the
            // foreground while the network work runs.
            startForeground(102, updateNotification());
            uploadFileServerCall();
        } else {
            stopFayeClient();
            stopForeground(true);
            stopSelf();
        }
        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    /**
     * Detaches this service as the Faye listener so no more callbacks arrive after shutdown; it
     * does nothing when no client was ever created.
     */
    public void stopFayeClient() {
        if (mClient == null) {
            return;
        }
        try {
            // The detach is posted to a freshly started HandlerThread rather than run on the
            // caller's thread.
            HandlerThread handlerThread = new HandlerThread("TerminateThread");
            handlerThread.start();
            Handler myHandler = new Handler(handlerThread.getLooper());
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    mClient.setServiceListener(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onProgressUpdate with a percentage and a maximum of 100. If the notification has
     * not been built yet, it falls back to starting the foreground notification from scratch.
     */
    public void updateProgress(int currentProgress, int maxProgress) {
        Log.e(TAG, "uploaded progress = " + currentProgress);
        if (builder != null && manager != null) {
            builder.setProgress(maxProgress, currentProgress, false);
            // Reusing id 102 replaces the foreground notification shown by onStartCommand instead
            // of adding a second one.
            manager.notify(102, builder.build());
        } else {
            startForeground(102, updateNotification());
        }
    }

    /**
     * Returns true only when there is an active network and it reports itself as connected. A
     * missing ConnectivityManager counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null)
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Starts the upload of the queue head. It re-reads the stored queue, checks that the head's
     * message is still unsent, requests upload targets from the API, and hands the response to the
     * thumbnail step and uploadTask. Every error and offline case goes through handleException; an
     * empty queue stops the service.
     */
    private void uploadFileServerCall() {
        try {
            // Guards against overlapping uploads, for example when onStartCommand arrives while a
            // request is still pending.
            if (apiInProgress) {
                Log.e(TAG, "***************ApiInProgress*************");
                return;
            }
            if (isNetworkAvailable()) {
                // Ensures a Faye client exists and starts connecting early, so it is likely
                // connected by the time the upload finishes and the message is published.
                getClient();
                String updateData = Prefs.with(UploadingService.this).getString("pref_upload_data", "");
                Log.v(TAG, "uploadFileServerCall 1: " + updateData);
                // The queue is always re-read from preferences rather than trusted from memory,
                // because other paths rewrite it between calls.
                fileuploadModels = new Gson().fromJson(updateData, fileuploadType);
                if (fileuploadModels == null || fileuploadModels.size() == 0) {
                    Prefs.with(UploadingService.this).removeAll();
                    stopFayeClient();
                    stopForeground(true);
                    stopSelf();
                    return;
                }
                // Only index 0 is processed; later entries wait until updatePref or
                // setMessageExpired removes the head.
                fileuploadModel = fileuploadModels.get(0);
                // The head is skipped (dropped via updatePref, which then moves on) when its
                // channel has no unsent messages, or when its muid is no longer among them.
                LinkedHashMap<String, JSONObject> unsentMessageMap = CommonData.getUnsentMessageMapByChannel(fileuploadModel.getChannelId());
                if (unsentMessageMap == null || unsentMessageMap.size() == 0) {
                    Log.e(TAG, "File item not found " + fileuploadModel.getMuid());
                    updatePref();
                    return;
                }
                if (!unsentMessageMap.containsKey(fileuploadModel.getMuid())) {
                    Log.e(TAG, "File item not found " + fileuploadModel.getMuid());
                    updatePref();
                    return;
                } else isFirstTime = true;

                // The request body reports write progress back to this service through the
                // UploadCallbacks methods, identified by the file path, message index and muid.
                ProgressRequestBody requestFile =
                        new ProgressRequestBody(new File(fileuploadModel.getFilePath()), UploadingService.this,
                                getMimeType(fileuploadModel.getFilePath()), fileuploadModel.getFilePath(),
                                fileuploadModel.getMessageIndex(), fileuploadModel.getMuid());
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileuploadModel.getFileName(), requestFile);
                // Marked busy before the network call so any re-entry while the request is pending
                // returns early.
                apiInProgress=true;
                HashMap<String, Object> map = new HashMap<>();
                map.put("app_secret_key", HippoConfig.getInstance().getAttributes().getAppKey());
                map.put("file_name",fileuploadModel.getFileName());
                map.put("file_type" ,getMimeType(fileuploadModel.getFilePath()));
                map.put("source","3");
                map.put("allow_all_mime_type",true);
                // restrict_mime_type is the inverse of the share-all-files setting: it is sent as
                // false when all files may be shared, and true otherwise.
                map.put("restrict_mime_type",HippoConfig.getInstance().getAttributes().isShareAllFiles() ?false:true);
                // Logs the request payload under the upload endpoint path before the call is made.
                Logger.INSTANCE.apiRequest("/api/conversation/uploadFile", new Gson().toJson(map));
                RestClient.getApiInterface().getUploadedFile(map).enqueue(new ResponseResolver<AwsData>() {
                    @Override
                    public void success(final AwsData s) {
                        // Video uploads need a thumbnail uploaded first. Its upload success
                        // triggers the main file upload, and its failure goes to handleException.
                        if (getMimeType(fileuploadModel.getFilePath()).contains("video")) {
                            try {
                                // Builds a small (MICRO_KIND) frame thumbnail, compresses it to
                                // JPEG at quality 80, and writes it to the cache directory under
                                // the file name the server returned.
                                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(fileuploadModel.getFilePath(),
                                        MediaStore.Images.Thumbnails.MICRO_KIND);

                                //create a file to write bitmap data
                                File f = new File(UploadingService.this.getApplication().getCacheDir(),
                                        s.getData().getThumbnail_file_name());
                                f.createNewFile();

//Convert bitmap to byte array
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                thumb.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                                byte[] bitmapdata = bos.toByteArray();

//write the bytes in file
                                FileOutputStream fos = new FileOutputStream(f);
                                fos.write(bitmapdata);
                                fos.flush();
                                fos.close();

                                Log.e("upload thumb", "thumb");
                                new UploadTask(s.getData().getThumbnail_url(), null, f, new ImageUploadInterface() {
                                    @Override
                                    public void sucessfullupload() {
                                        uploadTask(s);
                                    }

                                    @Override
                                    public void failureUpload(Throwable error) {
                                        handleException();
                                    }
                                }).execute();

                            } catch (Exception e) {
                                // If building or writing the thumbnail throws, the main file is
                                // still uploaded, just without a thumbnail upload.
                                uploadTask(s);
                                e.printStackTrace();
                            }

                        } else {
                            uploadTask(s);
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        Log.e(TAG, "In uploading failure");
                        // A 400 response takes the silent-removal path, which passes the server's
                        // message along and stops the whole service. Any other failure takes the
                        // normal failure path for the head entry.
                        if (error.getStatusCode()==400)
                            handleException(true,error.getMessage());
                        else  handleException();
                    }
                });
            } else {
                Log.e(TAG, "In uploading else");
                handleException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "In uploading else 2");
            handleException();
        }

    }

    /**
     * Uploads the head file to the URL from the upload-target response. On success it writes the
     * resulting URLs into the stored head message and marks it uploaded. It then routes the result
     * by channel: a channel id below 1 goes out as broadcast status 4, an open chat gets status 0,
     * and otherwise local storage is updated and the message is published over Faye.
     */
    private void uploadTask(final AwsData s) {
        new UploadTask(s.getData().getUrl(), fileuploadModel.getFilePath(), null
                , new ImageUploadInterface() {
            @Override
            public void sucessfullupload() {
                // Both URLs default to the source URL; only videos replace the thumbnail URL with
                // the separate thumbnail source URL.
                String url = s.getData().getSource_url();
                String thumbnailUrl = s.getData().getSource_url();
                if (getMimeType(fileuploadModel.getFilePath()).contains("video")) {
                    thumbnailUrl = s.getData().getThumbnail_source_url();
                }
                // Re-reads the stored queue so the update applies to the head as it is persisted
                // now, not to the in-memory copy taken before the upload.
                String updateData = Prefs.with(UploadingService.this).getString("pref_upload_data", "");
                Log.v(TAG, "In response: " + updateData);
                fileuploadModels = new Gson().fromJson(updateData, fileuploadType);
                JSONObject messageObject = fileuploadModels.get(0).getMessageObject();
                try {
                    messageObject.put("image_url", url);
                    messageObject.put("thumbnail_url", thumbnailUrl);
                    messageObject.put("url", url);
                    // local_url is removed so the published message carries only the remote URLs.
                    messageObject.remove("local_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fileuploadModels.get(0).setFileUploaded(true);
                fileuploadModels.get(0).setMessageObject(messageObject);
                // For a channel id below 1, the whole model is broadcast with status 4 and the
                // queue advances at once, without touching CommonData or Faye.
                if (fileuploadModels.get(0).getChannelId() < 1) {
                    Intent intent = new Intent("HIPPO_FILE_UPLOAD");
                    intent.putExtra("broadcast_status", 4);
                    intent.putExtra("fileuploadModel",new Gson().toJson(fileuploadModels.get(0)));
                    LocalBroadcastManager.getInstance(HippoApplication.getInstance()
                            .getApplicationContext()).sendBroadcast(intent);
                    updatePref();

                } else {
                    // Persisting the uploaded flag here matters: onConnectedServer and
                    // onReceivedMessage only act on stored entries marked as uploaded.
                    String data = new Gson().toJson(fileuploadModels, fileuploadType);
                    Log.e(TAG, "In response else case " + data);
                    Prefs.with(UploadingService.this).save("pref_upload_data", data);

                    fileuploadModel = fileuploadModels.get(0);
                    // When the chat screen for this channel is on top, that screen gets the URLs
                    // by broadcast and the service advances the queue without publishing anything
                    // itself.
                    if (isOpenedChatActivityMsg(fileuploadModel.getChannelId())) {
                        // In case activity is at top, it will send broadcast to handle things at activity.
                        Log.e(TAG, "in isOpenedChatActivityMsg");
                        Intent intent = new Intent("HIPPO_FILE_UPLOAD");
                        intent.putExtra("broadcast_status", 0);
                        intent.putExtra("channelId", fileuploadModel.getChannelId());
                        intent.putExtra("muid", fileuploadModel.getMuid());
                        intent.putExtra("messageIndex", fileuploadModel.getMessageIndex());
                        intent.putExtra("image_url", url);
                        intent.putExtra("thumbnail_url", thumbnailUrl);
                        intent.putExtra("fileuploadModel", new Gson().toJson(fileuploadModel));
                        LocalBroadcastManager.getInstance(HippoApplication.getInstance()
                                .getApplicationContext()).sendBroadcast(intent);
                        updatePref();
                    } else {
                        // Otherwise the unsent message in CommonData gets the new URLs and upload
                        // status 3. The listener then clears apiInProgress and publishes the
                        // updated JSON to the channel through the Faye client.
                        updateLocalMessageObj(fileuploadModel.getChannelId(), false, url, thumbnailUrl,
                                messageObject, new UpdateLocalMsgListener() {
                                    @Override
                                    public void onUpdation(JSONObject messageJson) {
                                        apiInProgress=false;
                                        getClient(fileuploadModel.getChannelId(), messageJson);
                                    }
                                });
                    }
                }
            }

            @Override
            public void failureUpload(Throwable error) {
                Log.e(TAG, "In uploading failure");
                handleException();
            }
        }).execute();
    }

    /**
     * Normal failure path: no silent removal and no error message.
     */
    private void handleException() {
        handleException(false,"");
    }

    /**
     * Handles a failed or impossible upload of the queue head. In silent mode it broadcasts status
     * 5 with the error message, clears preferences and stops. Otherwise the head is expired and
     * the queue moves on, with a status 1 broadcast when its chat is open. Any exception inside
     * this handler also clears preferences and stops the service.
     */
    private void handleException(boolean isSilentRemoved, String errorMessage) {
        Log.e(TAG, "In handleException failure");
        try {
            String updateData = Prefs.with(UploadingService.this).getString("pref_upload_data", "");
            Log.e(TAG, "In response else case " + updateData);
           // An empty or missing stored queue means there is nothing left to report, so the
           // service shuts down.
           ArrayList<FileuploadModel> errorList = new Gson().fromJson(updateData, fileuploadType);
            fileuploadModels=errorList;
            if (errorList == null || errorList.size() == 0) {
                Prefs.with(UploadingService.this).removeAll();
                stopFayeClient();
                stopForeground(true);
                stopSelf();
                return;
            }
            fileuploadModel = fileuploadModels.get(0);
            // Cleared before any path that may call uploadFileServerCall again, so that call is
            // not rejected as already in progress.
            apiInProgress = false;
            if (isSilentRemoved){
                Intent intent = new Intent("HIPPO_FILE_UPLOAD");
                intent.putExtra("broadcast_status", 5);
                intent.putExtra("channelId", fileuploadModel.getChannelId());
                intent.putExtra("muid", fileuploadModel.getMuid());
                intent.putExtra("messageIndex", fileuploadModel.getMessageIndex());
                intent.putExtra("fileuploadModel", new Gson().toJson(fileuploadModel));
                intent.putExtra("errorMessage", errorMessage);
                LocalBroadcastManager.getInstance(HippoApplication.getInstance()
                        .getApplicationContext()).sendBroadcast(intent);
                Prefs.with(UploadingService.this).removeAll();
                stopFayeClient();
                stopForeground(true);
                stopSelf();
            }else if (isOpenedChatActivityMsg(fileuploadModel.getChannelId())) {
                // The reference is kept before setMessageExpired, because that call re-enters
                // uploadFileServerCall, which moves fileuploadModel to the next entry; the
                // broadcast must describe the failed one.
                FileuploadModel failedModel = fileuploadModel;
                setMessageExpired();
                Intent intent = new Intent("HIPPO_FILE_UPLOAD");
                intent.putExtra("broadcast_status", 1);
                intent.putExtra("channelId", failedModel.getChannelId());
                intent.putExtra("muid", failedModel.getMuid());
                intent.putExtra("messageIndex", failedModel.getMessageIndex());
                intent.putExtra("fileuploadModel", new Gson().toJson(failedModel));
                LocalBroadcastManager.getInstance(HippoApplication.getInstance()
                        .getApplicationContext()).sendBroadcast(intent);
            } else {
                // With no open chat for this channel, the stored message is marked failed first;
                // setMessageExpired then flags it expired, drops it from the queue and continues
                // with the next entry.
                uploadingFailed(fileuploadModel.getChannelId());
                setMessageExpired();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Prefs.with(UploadingService.this).removeAll();
            stopFayeClient();
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Maps a path's extension to a MIME type using the platform table. For extensions the table
     * lacks, it checks four hard-coded extension substrings, and any other unmapped extension is
     * returned as it stands instead of a MIME type.
     */
    public String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimetype = null;

        if (extension != null) {
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        if (mimetype != null) {

            return mimetype;
        } else {

            if (extension.contains("html")) {
                return "text" + "/html";
            } else if (extension.contains("jsp")) {
                return "application" + "/json";
            } else if (extension.contains("aspx")) {
                return "application" + "/xml";
            } else if (extension.contains("php")) {
                return "text" + "/php";
            } else {
                return extension;
            }
        }
    }

    /**
     * Drops the head of the stored queue after it has been handled. If entries remain, it clears
     * apiInProgress and starts the next upload; if the queue was already empty or becomes empty,
     * it clears preferences, detaches Faye and stops the service.
     */
    private void updatePref() {
        Log.e(TAG, "updatePref: " + Prefs.with(UploadingService.this).getString("pref_upload_data", ""));
        fileuploadModels = new Gson().fromJson(Prefs.with(UploadingService.this).getString("pref_upload_data", ""), fileuploadType);
        if (fileuploadModels == null || fileuploadModels.size() == 0) {
            Prefs.with(UploadingService.this).removeAll();
            stopFayeClient();
            stopForeground(true);
            stopSelf();
        } else {
            // The removal is saved before the next upload starts, so a restart of the service does
            // not process the same head again.
            fileuploadModels.remove(0);
            String data = new Gson().toJson(fileuploadModels, fileuploadType);
            Prefs.with(UploadingService.this).save("pref_upload_data", data);
            Log.e(TAG, "int updatePref set data : " + data);
            if (fileuploadModels.size() == 0) {
                Prefs.with(UploadingService.this).removeAll();
                stopFayeClient();
                stopForeground(true);
                stopSelf();
            } else {
                apiInProgress = false;
                uploadFileServerCall();
            }
        }
    }

    /**
     * Forwards upload progress to the notification, but only for one pass. A callback at 10 while
     * isFirstTime is true flips it to false and is dropped. The next callback at 10 flips it back
     * to true, and from then on every update is shown. For example, with callbacks 10, 50, 10, 60,
     * only the second 10 and the 60 reach updateProgress.
     */
    @Override
    public void onProgressUpdate(int percentage, int progressFinish, String filePath) {
        if (isFirstTime && percentage == 10) {
            isFirstTime = false;
            return;
        } else if (!isFirstTime && percentage == 10) {
            isFirstTime = true;
        }
        if (isFirstTime) {
            updateProgress(percentage, 100);
        }
    }

    /**
     * No action beyond logging; upload errors are handled through the UploadTask callbacks
     * instead.
     */
    @Override
    public void onError(int muid, int percentage, String filePath) {
        Log.e(TAG, "In onError else 2");

    }

    @Override
    public void onFinish(int muid, int percentage, String filePath) {
        Log.e(TAG, "In onFinish else 2");

    }

    /**
     * Creates and connects the Faye client once; later calls do nothing while mClient exists.
     */
    public void getClient() {
        if (mClient == null) {

            FuguAgentMetaMessage loginFayeMeta = new FuguAgentMetaMessage();
            JSONObject obj = new JSONObject();
            try {
                // The login ext carries the user id with fixed device_type and source values only
                // when user data is loaded; otherwise an empty JSON object is sent.
                if (HippoApplication.getInstance().getUserData() != null) {
                    obj.put("user_id", HippoApplication.getInstance().getUserData().getUserId());
                    obj.put("device_type", 1);
                    obj.put("source", 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loginFayeMeta.setAllExt(obj.toString());
            // The endpoint is the configured Faye server URL with "faye" appended.
            mClient = new FuguAgentFayeClient(Config.getFayeServerUrl() + "faye", loginFayeMeta);
            mClient.connectServer();
        }
    }

    /**
     * Same lazy client setup as getClient(), followed by publishing the given message to the
     * channel. Exceptions are caught and printed, which leaves the queue head in place.
     */
    private void getClient(int channelId, JSONObject channelData) {
        try {
            Log.e(TAG, "In getClient");
            if (mClient == null) {
                FuguAgentMetaMessage loginFayeMeta = new FuguAgentMetaMessage();
                JSONObject obj = new JSONObject();
                try {
                    if (HippoApplication.getInstance().getUserData() != null) {
                        obj.put("user_id", HippoApplication.getInstance().getUserData().getUserId());
                        obj.put("device_type", 1);
                        obj.put("source", 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loginFayeMeta.setAllExt(obj.toString());
                mClient = new FuguAgentFayeClient(Config.getFayeServerUrl() + "faye", loginFayeMeta);
                mClient.connectServer();
                Log.e(TAG, "In mClient null");

            }
            if (mClient == null) {
                Log.e(TAG, "In mClient null return");
                return;
            }
            afterSetUpFayeConnection(channelId, channelData);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers this service for Faye callbacks and publishes channelData to "/" plus the channel
     * id (channel 42 publishes to "/42"). After publishing, or after broadcasting status 0 with no
     * extras when offline, updatePref advances the queue.
     */
    private void afterSetUpFayeConnection(int channelId, JSONObject channelData) {
        mClient.setServiceListener(this);
        // A disconnected client with network is told to reconnect and then publish right away.
        if (!mClient.isConnectedServer() && isNetworkAvailable()) {
            mClient.connectServer();
            mClient.publish("/" + String.valueOf(channelId), channelData);
            updatePref();
            Log.e(TAG, "************isConnectedServer*********");
        } else if (mClient.isConnectedServer()) {
            Log.e(TAG, "************publish*********");
            mClient.publish("/" + String.valueOf(channelId), channelData);
            updatePref();
        } else if (!isNetworkAvailable()) {
            Log.e(TAG, "************isNetworkAvailable*********");
            Intent intent = new Intent("HIPPO_FILE_UPLOAD");
            intent.putExtra("broadcast_status", 0);
            LocalBroadcastManager.getInstance(HippoApplication.getInstance()
                    .getApplicationContext()).sendBroadcast(intent);
            updatePref();
        }
    }

    /**
     * After a (re)connect, republishes the message of the first stored entry already marked
     * uploaded. The break means at most one entry is sent per connection.
     */
    @Override
    public void onConnectedServer(FuguAgentFayeClient client) {
        Log.e(TAG, "************onConnectedServer*********");
        String data = Prefs.with(UploadingService.this).getString("pref_upload_data", "");
        ArrayList<FileuploadModel> pendingModels = new Gson().fromJson(data, fileuploadType);
        if (pendingModels == null) {
            return;
        }
        for (FileuploadModel model : pendingModels) {
            if (!model.isFileUploaded())
                continue;
            if (mClient.hasSubscribed("/" + String.valueOf(model.getChannelId()))) {
                mClient.subscribeChannel("/" + String.valueOf(model.getChannelId()));
            }
            mClient.publish("/" + String.valueOf(model.getChannelId()), model.getMessageObject());
            break;
        }

    }

    @Override
    public void onDisconnectedServer(FuguAgentFayeClient client) {
    }

    /**
     * Reacts to incoming message_type 10 or 11 events only when they are for the channel of the
     * stored head entry and that entry is already uploaded; anything else is ignored.
     */
    @Override
    public void onReceivedMessage(FuguAgentFayeClient client, String message, String channel) {
        try {
            JSONObject jsonObject = new JSONObject(message);

            if ((jsonObject.optInt("message_type", 0) == 10) || jsonObject.optInt("message_type", 0) == 11) {
                int channelId = jsonObject.optInt("channel_id");
                ArrayList<FileuploadModel> queued = new Gson().fromJson(Prefs.with(UploadingService.this)
                        .getString("pref_upload_data", ""), fileuploadType);
                if (queued == null || queued.isEmpty() || !queued.get(0).isFileUploaded()
                        || queued.get(0).getChannelId() != channelId) {
                    return;
                }
                // With no open chat for the channel, the message is moved from the unsent map to
                // the sent map; an open chat screen handles it itself. In both cases the head is
                // then dropped.
                if (!isOpenedChatActivityMsg(channelId)) {
                    updateLocalMessageObj(channelId, true, "", "", null, null);
                }
                updatePref();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorReceived(FuguAgentFayeClient client, String error, String channel) {

    }

    @Override
    public void onWebSocketError() {

    }

    @Override
    public void onPongReceived() {

    }

    /**
     * True only when the top activity of the first running task is FuguChatActivity and that
     * activity's static currentChannelId equals the given channel.
     */
    private boolean isOpenedChatActivityMsg(int channelId) {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Up to ten tasks are requested, but only the first one is checked.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
        if (taskInfo != null && !taskInfo.isEmpty()
                && taskInfo.get(0).topActivity.getClassName().equals("com.eltabex.activities.FuguChatActivity")) {
            if (FuguChatActivity.currentChannelId == channelId)
                return true;
            else return false;
        } else {
            return false;
        }
    }

    /**
     * Marks the stored unsent message of the first queued entry for this channel as failed: upload
     * status 0, message status 6, expired flag 1, and the local file path kept. It does nothing if
     * the queue, the entry or the message is missing.
     */
    private void uploadingFailed(int channelId) {

        // "empty" is used as the default to tell a missing preference apart from a stored value.
        String updateData = Prefs.with(UploadingService.this).getString("pref_upload_data", "empty");
        if (updateData.equals("empty")) {
            apiInProgress = false;
            Log.v(TAG, "data = " + updateData);
            return;
        }
        List<FileuploadModel> fileuploadModels = new Gson().fromJson(updateData, fileuploadType);
        // The entry is found with indexOf against a probe model built only from the channel id, so
        // the first queued entry for that channel is used.
        FileuploadModel searchFileuploadModel = new FileuploadModel(channelId);
        int fileuploadModelPosition = fileuploadModels.indexOf(searchFileuploadModel);
        if (fileuploadModelPosition == -1) {
            return;
        }
        FileuploadModel listItem = fileuploadModels.get(fileuploadModelPosition);

        LinkedHashMap<String, Message> unsentMessageMap = CommonData.getUnsentMessageByChannel(channelId);
        LinkedHashMap<String, JSONObject> unsentMessageMapNew = CommonData.getUnsentMessageMapByChannel(channelId);

        Message message = unsentMessageMap.get(listItem.getMuid());

        if (message == null) {
            return;
        }

        message.setUploadStatus(0);
        message.setMessageStatus(6);
        message.setIsMessageExpired(1);
        message.setLocalImagePath(listItem.getFilePath());

        unsentMessageMap.put(listItem.getMuid(), message);
        CommonData.setUnsentMessageByChannel(channelId, unsentMessageMap);

    }

    /**
     * Updates CommonData for the first queued entry on a channel. With isGestureAdded, the unsent
     * message gets status 1 and moves into the sent map, adding a date header when needed.
     * Otherwise it gets the uploaded URLs and upload status 3, in both the Message and JSON maps.
     * A missing queue, entry or message advances the queue through updatePref instead.
     */
    private void updateLocalMessageObj(int channelId, boolean isGestureAdded,
                                       String finalUrl, String finalThumbnailUrl,
                                       JSONObject channelData, UpdateLocalMsgListener updateLocalMsgListener) {
        String updateData = Prefs.with(UploadingService.this).getString("pref_upload_data", "empty");
        Log.v(TAG, "data = " + updateData);
        if (updateData.equals("empty")) {
            apiInProgress = false;
            updatePref();
            return;
        }
        List<FileuploadModel> fileuploadModels = new Gson().fromJson(updateData, fileuploadType);
        // Same channel-id lookup as uploadingFailed: the first queued entry with this channel is
        // the one updated.
        FileuploadModel searchFileuploadModel = new FileuploadModel(channelId);
        int fileuploadModelPosition = fileuploadModels.indexOf(searchFileuploadModel);
        if (fileuploadModelPosition == -1) {
            updatePref();
            return;
        }
        FileuploadModel listItem = fileuploadModels.get(fileuploadModelPosition);

        LinkedHashMap<String, Message> sentMessageMap = CommonData.getSentMessageByChannel(channelId);
        LinkedHashMap<String, Message> unsentMessageMap = CommonData.getUnsentMessageByChannel(channelId);
        LinkedHashMap<String, JSONObject> unsentMessageMapNew = CommonData.getUnsentMessageMapByChannel(channelId);

        Message message = unsentMessageMap.get(listItem.getMuid());
        Log.v(TAG, "listItem data = " + new Gson().toJson(message));

        if (message == null) {
            updatePref();
            return;
        }

        if (isGestureAdded) {
            message.setMessageStatus(1);

            // Sent keys are scanned newest first, so the first date-view entry found is the latest
            // date header.
            List<String> keys = new ArrayList<>(sentMessageMap.keySet());
            Collections.reverse(keys);

            // Most recent date header among the sent messages
            String lastDateKey = "";
            for (String key : keys) {
                if (sentMessageMap.get(key).isDateView()) {
                    lastDateKey = key;
                    break;
                }
            }

            // The message's UTC sent time is turned into a local yyyy-MM-dd key, the same form
            // used for date header keys.
            String visitorLastMsgDate = DateUtils.getInstance().convertToLocal(message.getSentAtUtc(), inputFormat, outputFormat);

            // A new header is inserted only when that day differs from the latest header, so
            // consecutive messages on one day share one header.
            if (!lastDateKey.equalsIgnoreCase(visitorLastMsgDate)) {
                sentMessageMap.put(visitorLastMsgDate, new Message(visitorLastMsgDate, true));
            }

            // The message is added after any new header, keeping insertion order in the
            // LinkedHashMap, and is removed from both unsent maps.
            sentMessageMap.put(listItem.getMuid(), message);
            unsentMessageMap.remove(listItem.getMuid());
            unsentMessageMapNew.remove(listItem.getMuid());

            CommonData.setSentMessageByChannel(channelId, sentMessageMap);
        } else {
            message.setFileUrl(finalUrl);
            message.setUrl(finalUrl);
            message.setThumbnailUrl(finalThumbnailUrl);
            message.setUploadStatus(3);
            unsentMessageMap.put(listItem.getMuid(), message);
            try {
                // The JSON copy of the unsent message gets the same URLs, so a later send from
                // CommonData carries the uploaded file.
                JSONObject messageJson = unsentMessageMapNew.get(listItem.getMuid());
                messageJson.put("image_url", finalUrl);
                messageJson.put("thumbnail_url", finalThumbnailUrl);
                messageJson.put("url", finalUrl);
                unsentMessageMapNew.put(listItem.getMuid(), messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both unsent maps are written back in both branches before the listener runs, so the
        // publish step sees the updated store.
        CommonData.setUnsentMessageByChannel(channelId, unsentMessageMap);
        CommonData.setUnsentMessageMapByChannel(channelId, unsentMessageMapNew);
        Log.v(TAG, "unsentMessageMapNew data = " + new Gson().toJson(unsentMessageMapNew));

        // The listener receives the channelData passed in, not the JSON updated above.
        if (updateLocalMsgListener != null) {
            updateLocalMsgListener.onUpdation(channelData);
        }
    }

    private void setAllMessageExpired() {
        fileuploadModels = new Gson().fromJson(Prefs.with(this).getString("pref_upload_data", ""), fileuploadType);

        if (fileuploadModels != null && fileuploadModels.size() != 0) {
            for (FileuploadModel fileuploadModel : fileuploadModels) {
                if (isOpenedChatActivityMsg(fileuploadModel.getChannelId())) {
                    sendLocalBroadcast(fileuploadModel);
                } else {
                    updateLocalMessages(fileuploadModels.get(0));
                }
            }
            fileuploadModels.clear();
            Prefs.with(this).remove("pref_upload_data");
            stopFayeClient();
            stopForeground(true);
            stopSelf();
        } else {
            Prefs.with(this).remove("pref_upload_data");
            stopFayeClient();
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Expires the head entry: it broadcasts status 3 if its chat is open, or flags the stored
     * message expired otherwise. It then drops the head, saves the queue and starts the next
     * upload. An empty queue clears preferences and stops the service.
     */
    private void setMessageExpired() {
        String updateData = Prefs.with(UploadingService.this).getString("pref_upload_data", "");
        Log.e(TAG, "In setMessageExpired: " + updateData);
        fileuploadModels = new Gson().fromJson(updateData, fileuploadType);

        if (fileuploadModels != null && fileuploadModels.size() != 0) {
            if (isOpenedChatActivityMsg(fileuploadModels.get(0).getChannelId())) {
                sendLocalBroadcast(fileuploadModels.get(0));
            } else {
                updateLocalMessages(fileuploadModels.get(0));
            }
            fileuploadModels.remove(0);
            String data = new Gson().toJson(fileuploadModels, fileuploadType);
            Log.e(TAG, "In setMessageExpired after update: " + data);
            Prefs.with(this).save("pref_upload_data", data);
            uploadFileServerCall();
        } else {
            Prefs.with(this).removeAll();
            stopFayeClient();
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Broadcast status 3 identifies the message by muid and message index only.
     */
    private void sendLocalBroadcast(FileuploadModel fileuploadModel) {
        Intent intent = new Intent("HIPPO_FILE_UPLOAD");
        intent.putExtra("muid", fileuploadModel.getMuid());
        intent.putExtra("messageIndex", fileuploadModel.getMessageIndex());
        intent.putExtra("broadcast_status", 3);
        LocalBroadcastManager.getInstance(HippoApplication.getInstance().getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * Sets the expired flag on the head's unsent Message and its JSON copy, then writes both maps
     * back to CommonData for the channel.
     */
    private void updateLocalMessages(FileuploadModel fileuploadModel) {
        String muId = fileuploadModel.getMuid();
        LinkedHashMap<String, Message> unsentMessageMap = CommonData.getUnsentMessageByChannel
                (fileuploadModel.getChannelId());

        LinkedHashMap<String, JSONObject> unsentMessageMapNew = CommonData.getUnsentMessageMapByChannel
                (fileuploadModel.getChannelId());

        if (unsentMessageMap == null) {
            unsentMessageMap = new LinkedHashMap<>();
        }

        Message item = unsentMessageMap.get(muId);
        item.setIsMessageExpired(1);

        // A missing JSON entry or a JSON error is ignored, so the Message flag is still saved.
        try {
            JSONObject jsonObject = unsentMessageMapNew.get(muId);
            jsonObject.put("is_message_expired", 1);
            unsentMessageMapNew.put(muId, jsonObject);
        } catch (Exception ignore) {

        }

        CommonData.setUnsentMessageByChannel(fileuploadModel.getChannelId(), unsentMessageMap);
        CommonData.setUnsentMessageMapByChannel(fileuploadModel.getChannelId(), unsentMessageMapNew);
    }

    /**
     * Callback run by updateLocalMessageObj after CommonData has been written; it receives the
     * message JSON to publish.
     */
    public interface UpdateLocalMsgListener {
        void onUpdation(JSONObject messageJson);
    }
}
