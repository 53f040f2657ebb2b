/*
 * Click handler for an image-source dialog that starts either a gallery pick or a camera capture
 * for the chat activity. Choice 0 opens the picker with request code 1. Any other choice needs
 * both storage-write and camera permission; it then creates a timestamped JPEG file in the image
 * directory, stores its Uri on the activity and launches the camera. When a checked permission is
 * missing, only a permission request is made, each with its own request code. Any failure shows a
 * toast and calls cancelImageSelection so the activity drops the pending selection.
 */
package chatui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.example.weblibrary.Activity.KFChatActivity;

import java.io.File;

import core.AppState;
import util.CameraIntents;
import util.Logger;
import util.MediaPathUtils;
import util.PermissionUtils;

public final class ImageSourceListener implements DialogInterface.OnClickListener {

    /**
     * Activity whose pickImageIntent or captureImageUri field this listener fills before starting
     * the matching request.
     */
    public final KFChatActivity activity;

    public ImageSourceListener(KFChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped dialog item: 0 is the gallery, and every other index is
        // the camera.
        if (which == 0) {
            // 相册
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // This check runs only from Jelly Bean on; on older devices the picker starts with
                // no read-storage check.
                boolean granted = PermissionUtils.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

                if (granted) {
                    try {
                        activity.pickImageIntent = CameraIntents.createPickImageIntent();
                        activity.startActivityForResult(activity.pickImageIntent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(e.getLocalizedMessage());
                        Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        activity.cancelImageSelection();
                    }
                } else {
                    // Without the permission no picker starts; only the request is made.
                    PermissionUtils.requestPermissions(activity, 257, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            } else {
                try {
                    activity.pickImageIntent = CameraIntents.createPickImageIntent();
                    activity.startActivityForResult(activity.pickImageIntent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(e.getLocalizedMessage());
                    Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    activity.cancelImageSelection();
                }
            }
        } else {
            // Both permissions must be granted. The helper treats devices below Marshmallow as
            // granted.
            boolean granted = isPermissionGrantedCompat(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

            if (granted) {
                try {
                    String captureImagePath = MediaPathUtils.getImageDir(activity);
                    File captureImageDir = new File(captureImagePath);

                    File captureImageFile;

                    // exists() is checked first, so mkdirs() is only attempted when the directory
                    // is missing. If creation fails, the selection is cancelled before any camera
                    // launch.
                    if (captureImageDir.exists() || captureImageDir.mkdirs()) {
                        // The current time in milliseconds names the file, e.g. a clock reading of
                        // 123456 gives 123456.jpg.
                        captureImageFile = new File(captureImagePath, System.currentTimeMillis() + ".jpg");
                    } else {
                        Toast.makeText(activity, "拍照失败，无法创建根目录", Toast.LENGTH_SHORT).show();
                        activity.cancelImageSelection();
                        return;
                    }

                    Logger.debug("captureImageFile path: " + captureImageFile.getAbsolutePath());

                    // From Nougat on, a file Uri cannot be handed to another app, so a content Uri
                    // from FileProvider under AppState.authority is used; older releases take a
                    // plain file Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        activity.captureImageUri = FileProvider.getUriForFile(activity, AppState.authority, captureImageFile);
                    } else {
                        activity.captureImageUri = Uri.fromFile(captureImageFile);
                    }

                    CameraIntents.launchCamera(activity, activity.captureImageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(e.getLocalizedMessage());
                    Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    activity.cancelImageSelection();
                }
            } else {
                PermissionUtils.requestPermissions(activity, 258, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            }
        }
    }

    /**
     * Returns true unless, on Marshmallow or later, some permission is not granted; it stops at
     * the first denied one. Any exception counts as not granted, and an empty permission list
     * yields true.
     */
    private static boolean isPermissionGrantedCompat(Context context, String... permissions) {
        boolean granted = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < permissions.length; ++i) {
                    boolean isPermissionGranted = ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED;
                    if (!isPermissionGranted) {
                        granted = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getLocalizedMessage());
            granted = false;
        }

        return granted;
    }
}
