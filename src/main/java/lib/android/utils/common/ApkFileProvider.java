/*
 * Serves APK files from the download directory through ContentProvider calls. getUri builds the
 * URI from the package name and a file name, and toFile maps it back. openFile and query both
 * resolve through toFile. insert, delete and update throw UnsupportedOperationException.
 */
package lib.android.utils.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

import lib.util.PathUtils;

/**
 * 只读提供下载目录中的安装包：content://&lt;包名&gt;.apkprovider/&lt;文件名&gt;
 */
public class ApkFileProvider extends ContentProvider {

    public static final String AUTHORITY_SUFFIX = ".apkprovider";

    /**
     * Only the file's name is used, so the URI resolves to a file of that name in the download
     * directory, whichever directory the file came from.
     */
    public static Uri getUri(Context context, File file) {
        return new Uri.Builder().scheme("content")
                .authority(context.getPackageName() + AUTHORITY_SUFFIX)
                .appendPath(file.getName())
                .build();
    }

    File toFile(Uri uri) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        // Accepts only a plain file name. Null, a name with a slash, or exactly ".." throws
        // FileNotFoundException, which openFile passes on and query turns into null.
        if (name == null || name.contains("/") || name.equals("..")) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return new File(PathUtils.getDownloadDir(), name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored and the file is opened read-only; a missing file makes
        // ParcelFileDescriptor.open throw FileNotFoundException.
        return ParcelFileDescriptor.open(toFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return StringUtils.APK_MIME_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = toFile(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        // One row with the display name and the size in bytes; projection, selection and sort
        // order are ignored, and File.length() gives 0 for a missing file.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
