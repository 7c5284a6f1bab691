package vn.alleren.ioffice.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a document Uri (ACTION_OPEN_DOCUMENT) into a readable file: its content is copied under
 * the cache dir with the document's display name.
 */
public class ReadPathUtil {
    private static final String TAG = ReadPathUtil.class.getSimpleName();

    /**
     * Returns null when the document cannot be read or written.
     */
    public static String getPath(Context context, Uri uri) {
        // Used as the name when the provider returns no cursor or no row.
        String name = uri.getLastPathSegment();
        // Only DISPLAY_NAME is requested, so it is column 0.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        // Only the name part is kept, so the copy stays inside the cache dir.
        File file = new File(context.getCacheDir(), new File(name).getName());
        // FileOutputStream truncates, so two documents with the same display name end up in one
        // cache file.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end. Only the bytes actually read are written, so a short
            // last chunk is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "copy failed: " + uri, e);
            return null;
        }
        return file.getPath();
    }
}
