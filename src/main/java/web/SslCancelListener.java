package web;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * The SSL error dialog's Cancel: the request is dropped.
 */
public final class SslCancelListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler handler;

    public SslCancelListener(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
