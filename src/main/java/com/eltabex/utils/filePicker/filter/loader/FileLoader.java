/*
 * Configures a CursorLoader over the external MediaStore files table, returning id, title, file
 * path, size, date added and MIME type for each row. Rows are sorted newest first by date_added.
 */
package com.eltabex.utils.filePicker.filter.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

public class FileLoader extends CursorLoader {

    private static final String[] FILE_PROJECTION = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.MIME_TYPE,
    };

    private FileLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
                       String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public FileLoader(Context context) {
        super(context);
        this.setProjection(FILE_PROJECTION);
        this.setUri(MediaStore.Files.getContentUri("external"));
        // Unlike the audio and video loaders, no selection is set, so rows of every media type in
        // the collection are returned.
        this.setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");
    }
}
