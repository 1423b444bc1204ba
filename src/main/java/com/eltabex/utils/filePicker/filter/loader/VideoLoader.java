/*
 * Configures a CursorLoader that queries the external MediaStore files table for video rows only,
 * newest first. Besides id, title, path, size, date added and duration, each row carries the
 * bucket id and bucket display name columns. All query parts are set in the constructor before the
 * loader runs its background query.
 */
package com.eltabex.utils.filePicker.filter.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

public class VideoLoader extends CursorLoader {

    private static final String[] VIDEO_PROJECTION = new String[]{MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Video.Media.DURATION
    };

    private VideoLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public VideoLoader(Context context) {
        super(context);

        Uri contentUri = MediaStore.Files.getContentUri("external");

        this.setProjection(VIDEO_PROJECTION);
        this.setUri(contentUri);
        this.setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The media-type constant is joined into the clause as a number, so there are no
        // placeholders and the selection arguments stay null.
        this.setSelection(
                MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        this.setSelectionArgs(null);

    }

}
