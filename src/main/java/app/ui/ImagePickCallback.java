/*
 * Receives the result of an image pick and looks up the chosen item's file path and size through
 * the content resolver. A jpg or png of acceptable size is kept as the activity's pending upload;
 * any other pick shows a failure toast. A missing result intent or URI ends silently, with no
 * toast.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.privilin.hmcp.beans.CloudFile;
import com.valtetor.cloud.game.ui.ZennoRioActivity;

import app.api.EventReporter;

import lib.android.utils.common.ToastHelper;

/**
 * @Description 图片回调
 */
public class ImagePickCallback implements ActivityResultCallback<ActivityResult> {
    /** Shown for a pick that can't be used: no row for it, or not a jpg or png from 1 KB to 5 MB. */
    private static final String PICK_FAILED = "上传失败，仅支持jpg和png格式，最小1KB最大5MB的图片";
    public final ZennoRioActivity activity;

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent resultData = result.getData();
        if (resultData != null) {
            Uri uri = resultData.getData();
            if (uri != null) {
                int sizeColumn;
                boolean isImage = false;
                ContentResolver resolver = activity.getContentResolver();
                String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};

                // A failed query or a missing row is a failed pick.
                Cursor cursor = resolver.query(uri, columns, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    ToastHelper.show(PICK_FAILED);
                    return;
                }
                String path = cursor.getString(cursor.getColumnIndex(columns[0]));
                sizeColumn = cursor.getColumnIndex(columns[1]);
                long length = cursor.getLong(sizeColumn);
                cursor.close();

                // The event is reported for every pick that returned a row, before the format and
                // size checks run.
                EventReporter.reportEvent(2108);
                // 仅接受1KB到5MB的jpg和png图片
                if (path != null && (path.endsWith(".jpg") || path.endsWith(".png"))) {
                    if (length < 1024 || length > 5 * 1024 * 1024) {
                        isImage = false;
                    } else {
                        isImage = true;
                    }
                }
                if (isImage) {
                    CloudFile cloudFile = new CloudFile();
                    // Splits at the last slash and keeps the slash on the name: "/sdcard/a.png"
                    // gives path "/sdcard" and name "/a.png".
                    cloudFile.setPath(path.substring(0, path.lastIndexOf("/")));
                    cloudFile.setName(path.substring(path.lastIndexOf("/")));
                    // The file is only stored here; this callback uploads nothing.
                    activity.pendingUpload = cloudFile;
                } else {
                    ToastHelper.show(PICK_FAILED);
                }
            }
        }
    }

    public ImagePickCallback(ZennoRioActivity activity) {
        this.activity = activity;
    }
}
