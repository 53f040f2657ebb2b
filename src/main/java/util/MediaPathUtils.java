package util;

import android.content.Context;
import android.os.Environment;

public final class MediaPathUtils {

    /** The app's own picture folder, which the FileProvider shares. */
    public static String getImageDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }
}
