/*
 * Static helpers for Android runtime permissions: checkPermission tells whether one permission is
 * granted, and requestPermissions asks the system only for those of the given permissions that are
 * not yet granted. Below API 23 (M) permissions are granted at install time, so the check returns
 * true and a request does nothing there.
 */
package util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionUtils {

    public static boolean checkPermission(Activity activity, String permissionName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkSelfPermission = ContextCompat.checkSelfPermission(activity, permissionName);
                Logger.log("checkSelfPermission: " + checkSelfPermission);
                return checkSelfPermission == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        Logger.log("requestPermissions requestCode: " + requestCode);
        // An empty varargs array sends no request.
        if (permissions.length == 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = Arrays.asList(permissions);

            List<String> mPermissionList = null;
            if (permissionsList != null && permissionsList.size() != 0) {
                mPermissionList = new ArrayList<>();
                for (String perm : permissionsList) {
                    try {
                        // A permission whose check throws is left out of the request.
                        int checkPermission = activity.checkSelfPermission(perm);
                        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                            mPermissionList.add(perm);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(e.getLocalizedMessage());
                    }
                }
            }
            if (mPermissionList != null && mPermissionList.size() > 0) {
                // The result arrives in the activity's onRequestPermissionsResult with this
                // requestCode; when every permission is already granted no request is made and so
                // no result arrives.
                activity.requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]), requestCode);
            }
        }
    }
}
