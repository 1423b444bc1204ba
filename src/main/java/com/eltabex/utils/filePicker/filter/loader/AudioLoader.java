/*
 * Configures a CursorLoader that queries the external MediaStore files table for audio rows only,
 * newest first. Each row carries the id, title, file path, size, date added and duration. The
 * constructor sets every query part before the loader is started, so the query it later runs in
 * the background uses them.
 */
package com.eltabex.utils.filePicker.filter.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

public class AudioLoader extends CursorLoader {

    private static final String[] AUDIO_PROJECTION = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Video.Media.DURATION
    };

    private AudioLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public AudioLoader(Context context) {
        super(context);

        // The "external" files collection holds rows of every media type, so the selection below
        // is what narrows the result to audio.
        Uri contentUri = MediaStore.Files.getContentUri("external");

        this.setProjection(AUDIO_PROJECTION);
        this.setUri(contentUri);
        this.setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");
        // MEDIA_TYPE is compared to an integer constant joined straight into the clause, so there
        // are no ? placeholders and no selection arguments are needed.
        this.setSelection(
                MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        this.setSelectionArgs(null);

    }
}
