/*
 * Collects static helpers for connectivity, the soft keyboard, toasts, string preferences, file
 * sizes and types, saving a stream to disk, and opening links or files in other apps. The three
 * preference methods share one private file named "caches", so a key written by savePref is what
 * loadPref reads and clearPref deletes. openAttachFile picks its MIME type through getExtFileOpen;
 * the other helpers stand alone.
 */
package vn.alleren.ioffice.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utility {

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // False when there is no active network; a network that is still connecting counts as
        // available.
        return ni != null && ni.isConnectedOrConnecting();
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from.
        if (v == null) {
            return;
        }
        IBinder binder = v.getWindowToken();
        if(binder!=null)
            inputMethodManager.hideSoftInputFromWindow(binder, 0);
    }

    public static void showLongToastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showShortToastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void savePref(String key, String value, Context ct) {
        SharedPreferences.Editor editor = ct.getSharedPreferences("caches", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public static String loadPref(String key, Context ct) {
        SharedPreferences prefs = ct.getSharedPreferences("caches", Context.MODE_PRIVATE);
        // Returns null when the key was never saved or has been cleared.
        return prefs.getString(key, null);
    }

    public static void clearPref(String key, Context ct) {
        SharedPreferences.Editor editor = ct.getSharedPreferences("caches", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    public static String getPathFromCameraData(Intent data, Context ct){
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = ct.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        // Reads the MediaStore DATA column of the first row. The result is null when the provider
        // gives no cursor, no row, no such column or no value in it.
        if (cursor == null)
            return null;
        try {
            if (!cursor.moveToFirst())
                return null;
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            return columnIndex < 0 ? null : cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
    }

    public static Boolean searchText(String strName, String strSearch) {
        // Case-insensitive substring match using the default locale; an empty search string
        // matches every name.
        return strName.toLowerCase().contains(strSearch.toLowerCase());
    }

    /**
     * Whole units only, by integer division. For example, 1536 bytes gives "1 KB", 1048575 gives
     * "1023 KB" and 3500000 gives "3 MB". Anything under 1024 bytes gives "0 KB".
     */
    public static String getStringSize(long size) {
        long megabytes = size / (1024*1024);
        long kilobytes = size / 1024;
        String text;
        if(size < 1024 * 1024 )
            text = String.valueOf(kilobytes)+" KB";
        else
            text = String.valueOf(megabytes)+" MB";
        return text;
    }

    public static String getExtFileOpen(String filePath) {
        String extension = "";

        // The extension is whatever follows the last dot in the whole path, taken only when that
        // dot is not the first character. Matching is case-sensitive, so "a.DOCX" or a name with
        // no extension falls back to application/pdf. Both png and jpg map to image/png.
        int i = filePath.lastIndexOf('.');
        if (i > 0) {
            extension = filePath.substring(i+1);
        }

        String myMIME = "application/pdf";
        if(extension.equals("doc") || extension.equals("docx")) {
            myMIME = "application/msword";
        }
        if(extension.equals("xlsx") || extension.equals("xls")) {
            myMIME = "application/vnd.ms-excel";
        }
        if(extension.equals("png") || extension.equals("jpg")) {
            myMIME = "image/png";
        }
        return myMIME;
    }

    /**
     * Copies the stream to path in 4096-byte chunks until read returns -1. Returns true only if
     * copying, flushing and closing all succeed; an IOException at any of these steps, including
     * in the finally block, gives false. The finally block closes inputStream and then the output
     * stream, so the caller's stream is consumed and closed.
     */
    public static boolean writeResponseToDisk(String path, InputStream inputStream, long fileSize) {
        try {
            File file = new File(path);
            OutputStream outputStream = null;
            try {
                byte[] buffer = new byte[4096];
                outputStream = new FileOutputStream(file);
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    public static void openBrowser(Context c, String url){
        // A null url is ignored; otherwise the parsed URI goes to whichever app handles
        // ACTION_VIEW for it.
        if(url == null)
            return;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        c.startActivity(i);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The added separator
     * stops a sibling such as /data/files2 from matching base /data/files, and it also means
     * baseDir itself does not count as inside. A null baseDir or a failed resolution gives false.
     */
    public static boolean isInsideDir(File baseDir, String path) {
        if (baseDir == null) {
            return false;
        }
        try {
            String base = baseDir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public static void openAttachFile(Context context, String pathTo) {
        try {
            // The file goes out through the app's FileProvider, with its MIME type and a read grant.
            // If no app resolves it, the exception is swallowed and the user sees nothing.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(pathTo));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, Utility.getExtFileOpen(pathTo));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
