package util;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Downloads a file with OkHttp; DownloadCallback writes it and reports to the listener on
 * OkHttp's thread.
 */
public final class DownloadUtil {
    private static final OkHttpClient client = new OkHttpClient();

    public interface DownloadListener {
        /** progress in percent of the whole, sum in bytes so far. */
        void onProgress(int progress, long sum);

        void onSuccess(String path);

        void onError();
    }

    public static void download(String url, String filePath, DownloadListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new DownloadCallback(listener, filePath));
    }
}
