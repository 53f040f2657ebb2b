// Replacement for the outside toast helper com.wkq.file.toast (not its code): shows the text as a
// Toast for about the given time.
package com.wkq.file.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastManager {

    /** duration in ms; the toast is taken away when it has passed. */
    public static void showTextDuration(Context context, String text, int duration) {
        final Toast toast = Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
