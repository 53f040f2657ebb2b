/*
 * Handles WebView downloads by logging the request details and opening KFFileDownloadActivity from
 * the current screen with the file name, URL and size. With no current activity the download is
 * not handled.
 */
package web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.DownloadListener;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

import util.ActivityStack;
import util.Logger;

public final class FileDownloadListener implements DownloadListener {
    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Logger.debug("url: " + url);
        Logger.debug("userAgent: " + userAgent);
        Logger.debug("contentDisposition: " + contentDisposition);
        Logger.debug("mimeType: " + mimeType);
        Logger.debug("contentLength: " + contentLength);
        Activity activity = ActivityStack.current();
        if (activity != null) {
            Intent intent = new Intent(activity, KFFileDownloadActivity.class);
            // Only the literal prefix is removed, so "attachment; filename=a.pdf" gives "a.pdf",
            // while a quoted name keeps its quotes.
            intent.putExtra("file_name", contentDisposition.replace("attachment; filename=", ""));
            intent.putExtra("file_url", url);
            intent.putExtra("file_size", contentLength);
            activity.startActivity(intent);
        }
    }
}
