package web;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * The SSL error dialog's Continue: the page loads despite the error.
 */
public final class SslProceedListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler handler;

    public SslProceedListener(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.proceed();
    }
}
