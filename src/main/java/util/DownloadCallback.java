/*
 * OkHttp callback that streams a successful response body into the file at filePath, reports
 * progress after each chunk, and finally reports success with the path or an error to a
 * DownloadUtil.DownloadListener. The parent directory is created if missing and any existing file
 * at the path is deleted before writing. An I/O error during the copy or while closing the streams
 * reports onError and deletes the partial file; onError can therefore be called once for the copy
 * and again for the close, while onSuccess is called only when neither failed.
 */
package util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadCallback implements Callback {

    private final DownloadUtil.DownloadListener callback;
    private final String filePath;

    public DownloadCallback(DownloadUtil.DownloadListener callback, String filePath) {
        this.callback = callback;
        this.filePath = filePath;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The request failed before any response, so no file has been touched.
        callback.onError();
        Logger.error(e.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        InputStream in = null;
        FileOutputStream out = null;
        IOException exception = null;

        Logger.log("文件json: " + response.toString());
        // An HTTP error status carries no file: nothing is written, and the error is reported.
        if (!response.isSuccessful()) {
            callback.onError();
            response.close();
            return;
        }

        File file = new File(filePath);
        long contentLength;
        try {
            ResponseBody responseBody = response.body();
            in = responseBody.byteStream();
            contentLength = response.body().contentLength();
            Logger.log("本次下载总大小: " + contentLength);

            File targetDir = file.getParentFile();
            // A failed mkdirs is only logged; opening the output stream then throws
            // FileNotFoundException, an IOException, which is handled by the catch below.
            if (!targetDir.exists()) {
                if (targetDir.mkdirs()) {
                    Logger.log("创建文件夹成功: " + targetDir.getAbsolutePath());
                } else {
                    Logger.log("创建文件夹失败: " + targetDir.getAbsolutePath());
                }
            } else {
                Logger.log("文件夹已存在: " + targetDir.getAbsolutePath());
            }

            if (file.exists()) {
                // A failed delete is only logged, and the stream opened next overwrites the file
                // from its start anyway.
                if (file.delete()) {
                    Logger.log("旧文件删除成功: " + file.getAbsolutePath());
                } else {
                    Logger.log("旧文件删除失败: " + file.getAbsolutePath());
                }
            }

            out = new FileOutputStream(file);
            // Data is copied in chunks of up to 2048 bytes with progress reported after each read,
            // so a 10240-byte body gives at least five progress calls.
            byte[] bytes = new byte[2048];
            long sum = 0;
            int len;
            while ((len = in.read(bytes)) != -1) {
                out.write(bytes, 0, len);
                sum += len;
                // Float division keeps the fraction. For example, 2048 of 10240 bytes gives 20. An
                // unknown length (-1) reports 0.
                int progress = contentLength > 0 ? (int) (sum * 1.0f / contentLength * 100) : 0;
                callback.onProgress(progress, sum);
            }
            out.flush();
        } catch (IOException e) {
            callback.onError();
            exception = e;
            Logger.error(e.getLocalizedMessage());
        } finally {
            // Runs on both paths, so the logged size is what reached disk even after an error.
            Logger.log("文件已下载大小: " + file.length());

            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                exception = e;
                callback.onError();
                Logger.error(e.getLocalizedMessage());
            }

            // Only a download that ended without an I/O error is reported; otherwise the partial file is removed
            if (exception == null) {
                callback.onSuccess(file.getPath());
            } else {
                if (file.delete()) {
                    Logger.log("文件删除成功: " + file.getAbsolutePath());
                }
            }
        }
    }
}
